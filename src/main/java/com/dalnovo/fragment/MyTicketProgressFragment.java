/*
 * Loads the progress entries of one ticket, whose serial arrives in the "id" argument, from
 * "/Ticket/progress" and shows them in a RecyclerView. The fragment is the adapter's click
 * listener: "ll_notDeal_nice" shows the evaluation view, "ll_notDeal_bad" opens
 * TicketDetialFragment to add a follow-up, and any view tagged with a progress entry opens
 * MyTicketDetialFragment. The parsed response is kept in mainData and shared with the adapter. It
 * reloads on a "MyTicketProgressFragment" destroy notice and, when destroyed, sends
 * "MyTicketFragment" so the ticket list reloads.
 */
package com.dalnovo.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalnovo.CSSDK;
import com.dalnovo.adapter.TicketProgressAdapter;
import com.dalnovo.inf.FragmentListener;
import com.dalnovo.inf.JsonReqHandler;
import com.dalnovo.model.NetException;
import com.dalnovo.model.TicketDetialFirstModle;
import com.dalnovo.model.TicketModle;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.http.HttpUtil;
import com.dalnovo.utils.LoadingDialogHelper;
import com.dalnovo.utils.Logd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：留言进度fragment
 */
public class MyTicketProgressFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "MyTicketProgress";

    private Context mContext;
    private String mSerial = "";
    /**
     * The adapter holds this same list object, so it is updated in place and the adapter is
     * notified rather than the field being replaced.
     */
    private List<TicketDetialFirstModle.DataBean.ProgressBean> mList = new ArrayList<>();

    private TicketProgressAdapter mAdapter;

    /**
     * Null until the first successful load; addTicket reads its first progress entry.
     */
    TicketDetialFirstModle mainData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The key must match the name checked in mFragmentListener.
        CSSDK.getInstance().addListener("MyTicketProgressFragment", mFragmentListener);
        mContext = mActivity;
        View view = inflater.inflate(ResUtil.getLayoutId(mContext, "ilong_frag_myticket_progress"), container, false);
        // Arguments are required: a fragment created without a Bundle would throw here;
        // MyTicketFragment puts the ticket serial under "id".
        mSerial = getArguments().getString("id");
        initView(view);

        // The saved state is only logged; the progress is requested in both cases.
        if (savedInstanceState != null) {
            Logd.e(TAG, "savedInstanceState != null");
        } else {
            Logd.e(TAG, "savedInstanceState == null");
        }
        getTicketPregress();
        return view;
    }

    private void initView(View view) {

        TextView mTitle = (TextView) view.findViewById(ResUtil.getId(mContext, "actionBar_tv_title"));
        mTitle.setText(getResources().getString(ResUtil.getStringId(mContext, "ilong_ticket_progress_title")));

        ImageView mback = (ImageView) view.findViewById(ResUtil.getId(mContext, "actionBar_iv_back"));
        mback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the transaction that added this fragment, bringing back the hidden screen
                // beneath it.
                getFragmentManager().popBackStackImmediate();
            }
        });

        View mMsg = view.findViewById(ResUtil.getId(mContext, "actionBar_rl_msg"));
        mMsg.setVisibility(View.GONE);

        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(ResUtil.getId(mContext, "recycler_ticket_progress"));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The fragment itself is passed as the listener, so the adapter's clicks arrive in onClick
        // below.
        mAdapter = new TicketProgressAdapter(mActivity, mList, this);
        mRecyclerView.setAdapter(mAdapter);

    }

    // 获取该单据进度
    private void getTicketPregress() {

        String url = CSSDK.getInstance().getApiUrl() + "/Ticket/progress";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", CSSDK.getInstance().getToken());
        Logd.i(CSSDK.getInstance().getToken());
        params.put("id", mSerial);

        Logd.i("getTicketPregress, ticketId: " + mSerial);

        LoadingDialogHelper.startProgressDialog(mActivity);
        HttpUtil.newHttpsIntance(mActivity).httpsGet(mActivity, url, params, new JsonReqHandler(params, mActivity) {
            @Override
            public void ReqYes(Object reqObject, String response) {
                try {
                    Logd.i(response);
                    int code = JSON.parseObject(response).getIntValue("code");
                    if (code == 200) {

                        TicketDetialFirstModle ticketModle = JSON.parseObject(response, TicketDetialFirstModle.class);

                        mainData = ticketModle;
                        // The adapter reads the whole model; showEvaluate is set when a score
                        // exists and is never set back to false here.
                        mAdapter.mainData = mainData;
                        String score = mainData.getData().getScore();
                        if (score != null && score.length() > 0) {
                            mAdapter.showEvaluate = true;
                        }
                        // Clearing and refilling keeps the list object shared with the adapter.
                        mList.clear();
                        mList.addAll(ticketModle.getData().getProgress());
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // On any other code only a log is written and the list keeps its previous
                        // entries.
                        Logd.e("ImJsonHttpResponseHandler", "/Ticket/progress  error");
                    }
                } catch (Exception e) {
                    Logd.i(e.toString());
                    e.printStackTrace();
                } finally {
                    LoadingDialogHelper.stopProgressDialog();
                }

            }

            @Override
            public void ReqNo(Object reqObject, NetException exception) {
                // A failed request only stops the dialog; no error view is shown.
                LoadingDialogHelper.stopProgressDialog();
            }

        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The tag is logged through toString below, so every view routed here needs a non-null tag
        // or the method throws before any branch runs.
        Object tag = v.getTag();
        int idAgree = ResUtil.getId(mActivity, "ll_notDeal_nice");
        int idRefuse = ResUtil.getId(mActivity, "ll_notDeal_bad");

        Logd.e(TAG, tag.toString() + ", " + id + ", " + idAgree + ", " + idRefuse);

        // The id checks and the tag check are independent, so one click can trigger both a branch
        // here and the detail navigation below.
        if (id == idRefuse) {
            //追加
            addTicket();
        } else if (id == idAgree) {
            //满意，则直接显示评价界面
            mAdapter.showEvaluate = true;
            mAdapter.notifyDataSetChanged();
        }

        if (tag instanceof TicketDetialFirstModle.DataBean.ProgressBean) {
            //跳转详情
            TicketDetialFirstModle.DataBean.ProgressBean pb = (TicketDetialFirstModle.DataBean.ProgressBean) tag;
            toDetail(pb.getSerial());
        }
    }

    private void toDetail(String serial) {
        String fragTag = MyTicketDetialFragment.class.getName();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ts = fm.beginTransaction();
        Fragment fragment = new MyTicketDetialFragment();
        ts.add(ResUtil.getId(mActivity, "fl_view"), fragment, fragTag);
        Bundle bundle = new Bundle();
        bundle.putString("id", serial);
        fragment.setArguments(bundle);
        // Like the list's item click, this hides MainFragment.instance and adds a back stack entry
        // that undoes it.
        ts.show(fragment).hide(MainFragment.instance).addToBackStack(null).commit();
    }

    // 追加单子
    private void addTicket() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ts = fm.beginTransaction();
        Bundle bundle = new Bundle();

        // An existing TicketDetialFragment found by its class-name tag is reused; a new one is
        // added to fl_view only if none exists.
        Fragment fragment = fm.findFragmentByTag(TicketDetialFragment.class.getName());
        if (fragment == null) {
            fragment = new TicketDetialFragment();
            ts.add(ResUtil.getId(mActivity, "fl_view"), fragment, TicketDetialFragment.class.getName());
        }
        ts.hide(this);

        TicketModle tm = new TicketModle();
        tm.setId("0");  // 追加的单据ID设置为0

        // 将第一个进度节点的编号写到父ID上
        tm.setPid(mainData.getData().getProgress().get(0).getSerial());

        // Passed with the model to TicketDetialFragment through the "data" argument.
        tm.isAdd = true;

        bundle.putSerializable("data", tm);
        fragment.setArguments(bundle);
        // The back stack entry is named after the TicketDetialFragment class.
        ts.hide(this).show(fragment).addToBackStack(TicketDetialFragment.class.getName()).commit();
    }

    private FragmentListener mFragmentListener = new FragmentListener() {
        @Override
        public void onDestroy(String name) {
            if (name.equals("MyTicketProgressFragment")) {
                getTicketPregress();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // MyTicketFragment's listener reloads its list when it receives this name.
        CSSDK.getInstance().notifyDestroy("MyTicketFragment");
    }
}
