/*
 * Shows a keyword search screen for questions and answers. The user types a term and presses send
 * or enter. The trimmed text and a token go to the QASearch endpoint, and the parsed result list
 * replaces the list adapter's data. The screen then shows either the result list or a no-results
 * layout. Tapping a row adds a detail fragment on top and hides this one. The `datas` field must
 * stay the same list the adapter shows, because row clicks index into it.
 */
package com.dalnovo.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalnovo.CSSDK;
import com.dalnovo.adapter.QAListadapter;
import com.dalnovo.inf.JsonReqHandler;
import com.dalnovo.model.NetException;
import com.dalnovo.model.QADataModle;
import com.dalnovo.model.ReqQADataModle;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.http.HttpUtil;
import com.dalnovo.utils.LoadingDialogHelper;
import com.dalnovo.utils.Logd;
import com.dalnovo.utils.SoftKeyboard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索问题的fragment
 */
public class SearchHelpFragment extends BaseFragment {
    public static final String TAG = "SearchFragment";
    private Context context;
    /**
     * Holds this fragment so the anonymous listeners can hide it, since `this` inside them is the
     * listener.
     */
    private SearchHelpFragment instance;
    private LinearLayout mainLayout;
    private ImageView ivClear;
    private EditText etContent;
    private TextView tvBack; //返回
    private ListView lv;
    private QAListadapter adapter;
    /**
     * Layout shown in place of the list when a search returns nothing or the server reports an
     * error.
     */
    private RelativeLayout rl;
    SoftKeyboard softKeyboard;
    /**
     * Backs the adapter and is read by row clicks, so it must stay in step with what the adapter
     * shows.
     */
    private List<QADataModle> datas;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Resource ids below are resolved from name strings through ResUtil with this context, not
        // from R constants.
        context= mActivity;
        View view = inflater.inflate(ResUtil.getLayoutId(context,"ilong_frag_search"), container, false);
        initView(view);
        return view;
    }

    /**
     * 视图初始化
     */
    private void initView(View view) {
        instance = this;
        mainLayout = (LinearLayout) view.findViewById(ResUtil.getId(context,"ll_search"));
        ivClear = (ImageView) view.findViewById(ResUtil.getId(context,"iv_clear"));
        etContent = (EditText) view.findViewById(ResUtil.getId(context,"et_search"));
        tvBack = (TextView) view.findViewById(ResUtil.getId(context,"tv_cancel"));
        lv = (ListView) view.findViewById(ResUtil.getId(context,"lv"));
        rl = (RelativeLayout) view.findViewById(ResUtil.getId(context,"rl_bg"));
        datas = new ArrayList<QADataModle>();
        adapter = new QAListadapter(mActivity, datas);
        // Focuses the field and opens the keyboard at once; the try block keeps a keyboard failure
        // from stopping the rest of the setup, so the adapter and listeners are still attached.
        etContent.requestFocus();
        try {
            InputMethodManager im = (InputMethodManager) mActivity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            softKeyboard = new SoftKeyboard(mainLayout, im);
            softKeyboard.unRegisterSoftKeyboardCallback();
            softKeyboard.openSoftKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
        lv.setAdapter(adapter);

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etContent.clearFocus();
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);

                // Hides the keyboard first, then pops the back stack down to and including the
                // entry named after this class, closing the search screen.
                getFragmentManager().popBackStackImmediate(SearchHelpFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

            }
        });
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etContent.setText("");
            }
        });
        etContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // `&&` binds tighter than `||`, so this fires on the send action or on a non-null
                // ENTER key event. The event is null for plain IME actions.
                if (actionId == EditorInfo.IME_ACTION_SEND || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    searchList();
                }
                // Returning false leaves the event unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });
        //itemclick
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                etContent.clearFocus();
                softKeyboard.closeSoftKeyboard();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ts = fm.beginTransaction();
                Bundle bundle = new Bundle();
                HelpDetialFragment fragment = new HelpDetialFragment();
                // Uses add plus hide instead of replace, so this fragment's view and current
                // results survive. The back stack entry then restores it when the detail is
                // popped.
                ts.add(ResUtil.getId(context,"fl_view"), fragment, HelpDetialFragment.class.getName());
                // `position` indexes `datas`, which is valid only because `datas` is the list last
                // passed to the adapter.
                bundle.putString("id", datas.get(position).getId());
                fragment.setArguments(bundle);
                ts.show(fragment);
                ts.hide(instance);
                ts.addToBackStack(HelpDetialFragment.class.getName());
                ts.commit();
            }
        });
    }

    /**
     * 提交查询
     */
    private void searchList() {
        // Empty or whitespace-only input sends no request and leaves the current results on
        // screen.
        String searchContext = etContent.getText().toString().trim();
        if (!TextUtils.isEmpty(searchContext)) {
            String url = CSSDK.getInstance().getApiUrl() + "/QA/QASearch";//拼接问题搜索地址
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("token", CSSDK.getInstance().getToken());
            params.put("keyword", searchContext);
            // The progress dialog is stopped on every callback path: success, server error and
            // network failure.
            LoadingDialogHelper.startProgressDialog(mActivity);
            HttpUtil.newHttpsIntance(mActivity).httpsGet(mActivity, url, params, new JsonReqHandler(params, mActivity) {
                @Override
                public void ReqYes(Object reqObject, String content) {
                    Logd.i(content);
                    ReqQADataModle qatModel = JSON.parseObject(content, ReqQADataModle.class);
                    // Only code 200 counts as success. For example, a response with code 500 shows
                    // the no-results layout and leaves the old list data in the adapter.
                    if (qatModel.getCode() == 200) {
                        // Reassigns the field and the adapter together so later row clicks index
                        // the same list the user sees.
                        datas = qatModel.getData();//问题和答案的实体类
                        adapter.setDatas(datas);
                        Logd.i("搜索到的结果条数:" + datas.size());
                        // An empty result list swaps the list for the no-results layout; any rows
                        // swap them back.
                        if (datas.size() == 0) {
                            lv.setVisibility(View.GONE);
                            rl.setVisibility(View.VISIBLE);
                        } else {
                            lv.setVisibility(View.VISIBLE);
                            rl.setVisibility(View.GONE);//取消本无数据view
                        }
                    } else {
                        //这里是服务器数据的错误
                        lv.setVisibility(View.GONE);
                        rl.setVisibility(View.VISIBLE);
                    }
                    LoadingDialogHelper.stopProgressDialog();
                }
                @Override

                public void ReqNo(Object reqObject, NetException exception) {
                    // On a network failure the list and layout visibility are left unchanged and
                    // only a short toast is shown.
                    exception.printStackTrace();
                    LoadingDialogHelper.stopProgressDialog();
                    Toast.makeText(mActivity, ResUtil.getStringId(context,"network_anomaly"), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Also runs when the detail fragment hides this one, so the keyboard does not stay open over
     * the detail screen.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        Logd.i(hidden + "");
        if (hidden) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
        }
    }
}
