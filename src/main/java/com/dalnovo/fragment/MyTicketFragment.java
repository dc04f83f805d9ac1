/*
 * Shows the user's tickets from the "/Ticket/lists" endpoint, lets the user narrow them locally by
 * typing in a search box, and opens a progress screen for the tapped row. bindData fetches the
 * list, replaces datas, and switches between three views: the list, the rl_bg background (code
 * 201), and the network-error background (any other code, a parse failure or a failed request).
 * Search builds a separate filtered list for the adapter, so the adapter's rows can differ from
 * datas. A listener registered with CSSDK under "MyTicketFragment" reloads the list when a destroy
 * notice with that name arrives, as MyTicketProgressFragment sends from its onDestroy.
 */
package com.dalnovo.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.dalnovo.CSSDK;
import com.dalnovo.adapter.TicketAdapter;
import com.dalnovo.inf.FragmentListener;
import com.dalnovo.inf.JsonReqHandler;
import com.dalnovo.model.NetException;
import com.dalnovo.model.ReqMyTicketModle;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.http.HttpUtil;
import com.dalnovo.utils.LoadingDialogHelper;
import com.dalnovo.utils.Logd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：我的留言fragment
 */
public class MyTicketFragment extends BaseFragment {

    private ListView lv;
    private TicketAdapter adapter;
    private EditText etSearch;
    private ImageView iv;
    /**
     * Full, unfiltered result of the last successful load; search results go only to the adapter,
     * so clearing the search can restore this list.
     */
    private ArrayList<ReqMyTicketModle.DataBean.ListBean> datas = new ArrayList<>();
    private ScrollView rl;
    private ScrollView rl_nonetWork;
    private ScrollView rl_nosearchresult;
    private Button button;
    private LinearLayout llSearch;
    private Context context;
    private MyTicketFragment instance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The key must match the name checked in mFragmentListener; each onCreateView call
        // registers the listener again.
        CSSDK.getInstance().addListener("MyTicketFragment", mFragmentListener);
        context = mActivity;

        View view = inflater.inflate(ResUtil.getLayoutId(context, "ilong_frag_main_myticket"), container, false);

        initView(view);
        // Runs after initView because the request callbacks use the views and the adapter that
        // initView assigns.
        bindData();

        return view;
    }

    private void initView(View v) {
        lv = (ListView) v.findViewById(ResUtil.getId(context, "lv"));
        iv = (ImageView) v.findViewById(ResUtil.getId(context, "iv_del"));
        rl = (ScrollView) v.findViewById(ResUtil.getId(context, "rl_bg"));
        rl_nonetWork = (ScrollView) v.findViewById(ResUtil.getId(context, "rl_bg_nonetwork"));
        rl_nosearchresult = (ScrollView) v.findViewById(ResUtil.getId(context, "rl_bg_nosearchresult"));
        etSearch = (EditText) v.findViewById(ResUtil.getId(context, "et"));
        llSearch = (LinearLayout) v.findViewById(ResUtil.getId(context, "ll_search"));
        button = (Button) v.findViewById(ResUtil.getId(context, "btn"));

        adapter = new TicketAdapter(mActivity, datas);
        lv.setAdapter(adapter);
        // The box cannot take focus from a touch until the search row or the box itself is tapped
        // and focusable-in-touch-mode is switched back on.
        etSearch.setFocusableInTouchMode(false);

        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setFocusableInTouchMode(true);
                etSearch.requestFocus();
            }
        });

        //清除文本
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText("");
            }
        });

        //搜索框的焦点
        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                etSearch.setFocusableInTouchMode(true);
                // Once the box is in use, its content moves to the left instead of keeping the
                // layout's own gravity.
                llSearch.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                etSearch.requestFocus();

            }
        });

        //搜索框
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                Logd.i("" + s);
                Logd.i("" + count);
                // Empty text restores the full list and hides the no-result view; any other text
                // is filtered through searchList.
                if (s.length() == 0) {
                    adapter.setDatas(datas);
                    rl_nosearchresult.setVisibility(View.GONE);
                } else {
                    String key = etSearch.getText().toString();
                    if (!TextUtils.isEmpty(key)) {
                        searchList(key);
                    } else {
                        adapter.setDatas(datas);
                        rl_nosearchresult.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //listView点击事件
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String fragTag = MyTicketProgressFragment.class.getName();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ts = fm.beginTransaction();
                Fragment fragment = new MyTicketProgressFragment();
                ts.add(ResUtil.getId(context, "fl_view"), fragment, fragTag);
                Bundle bundle = new Bundle();
                // The position indexes the adapter's current rows, not datas, because a search may
                // have narrowed them: with 2 of 10 tickets shown, position 1 is the second
                // filtered ticket.
                bundle.putString("id", adapter.getDatas().get(position).getSerial());
                fragment.setArguments(bundle);
                // The progress fragment is added over fl_view, MainFragment.instance is hidden,
                // and the back stack entry lets Back undo both.
                ts.show(fragment).hide(MainFragment.instance).addToBackStack(null).commit();
                // commit() only schedules the transaction, so the logged count may not include it
                // yet.
                int fragCount = mActivity.getFragmentManager().getBackStackEntryCount();
                Logd.i("数量1：" + fragCount);
            }
        });

        // The retry button reruns the whole load, including the loading dialog.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindData();
            }
        });

    }

    //模糊搜索
    private void searchList(String key) {
        Logd.i("搜索");
        List<ReqMyTicketModle.DataBean.ListBean> searchData = new ArrayList<>();
        // The key is split into one-character strings, so "ab1" becomes {"a", "b", "1"}; hasStr
        // decides from these pieces whether a ticket matches.
        char[] tempKeys = key.toCharArray();
        String keys[] = new String[tempKeys.length];
        for (int i = 0; i < tempKeys.length; i++) {
            keys[i] = "" + tempKeys[i];
        }
        for (ReqMyTicketModle.DataBean.ListBean bean : datas) {
            if (bean.hasStr(keys)) {
                searchData.add(bean);
            }
        }
        Logd.i("" + searchData.size());
        adapter.setDatas(searchData);
        // With no match the list has zero rows and the no-result background is shown over it.
        if (searchData.size() > 0) {
            rl_nosearchresult.setVisibility(View.GONE);
        } else {
            rl_nosearchresult.setVisibility(View.VISIBLE);
        }
    }

    //加载我的留言数据
    private void bindData() {
        instance = this;
        // Only the first page is requested, with a page size of 100; no further pages are fetched.
        String url = CSSDK.getInstance().getApiUrl() + "/Ticket/lists";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", CSSDK.getInstance().getToken());
        params.put("page", 1);
        params.put("size", 100);
        // The dialog is stopped in the finally block of ReqYes or in ReqNo, whichever callback
        // runs.
        LoadingDialogHelper.startProgressDialog(mActivity);
        HttpUtil.newHttpsIntance(mActivity).httpsGet(mActivity, url, params, new JsonReqHandler(params, mActivity) {

            @Override
            public void ReqYes(Object reqObject, String content) {
                Logd.i(content);
                try {
                    // Only the status code is read first; the full model is parsed only when it is
                    // 200.
                    int code = JSON.parseObject(content).getIntValue("code");
                    if (code == 200) {
                        // A missing data or list node, or a list that is not an ArrayList, throws
                        // here and is handled by the catch below.
                        ReqMyTicketModle ticketModle = JSON.parseObject(content, ReqMyTicketModle.class);
                        Logd.i(ticketModle.toString());
                        rl_nonetWork.setVisibility(View.GONE);
                        // The field is replaced rather than refilled, so the adapter gets the new
                        // list through setDatas; item clicks index into the adapter's rows.
                        datas = (ArrayList<ReqMyTicketModle.DataBean.ListBean>) ticketModle.getData().getList();
                        Logd.i("" + ticketModle.getData());
                        rl.setVisibility(View.GONE);
                        lv.setVisibility(View.VISIBLE);
                        // The full list is set even if search text is still in the box; the filter
                        // is applied again only on the next text change.
                        adapter.setDatas(datas);

                    } else if (code == 201) {
                        // Code 201 shows the rl_bg background instead of the list and hides the
                        // error view.
                        rl_nonetWork.setVisibility(View.GONE);
                        rl.setVisibility(View.VISIBLE);
                        lv.setVisibility(View.GONE);
                    } else {
                        rl_nonetWork.setVisibility(View.VISIBLE);
                        rl.setVisibility(View.GONE);
                        lv.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure shows the same error view as an unexpected code or a failed
                    // request.
                    rl_nonetWork.setVisibility(View.VISIBLE);
                    rl.setVisibility(View.GONE);
                    lv.setVisibility(View.GONE);
                } finally {
                    LoadingDialogHelper.stopProgressDialog();
                }
            }

            @Override
            public void ReqNo(Object reqObject, NetException exception) {
                LoadingDialogHelper.stopProgressDialog();
                Logd.d("MX", "222222222");
                rl_nonetWork.setVisibility(View.VISIBLE);
                rl.setVisibility(View.GONE);
                lv.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Only the name "MyTicketFragment" triggers a reload; notices for other names are ignored.
     */
    private FragmentListener mFragmentListener = new FragmentListener() {
        @Override
        public void onDestroy(String name) {
            if (name.equals("MyTicketFragment")) {
                bindData();
            }
        }
    };

}
