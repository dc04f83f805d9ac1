/*
 * Shows one help-centre answer and lets the player rate it. onCreateView reads the question id and
 * wires the back button and the two rating buttons, then bindData fetches the answer. Both the
 * fetch and the rating go through call, which adds the token and id, shows the loading dialog and
 * hands a code 200 reply's data to an Answered callback. showRating switches between the rating
 * buttons and the thanks, using the evaluate value the server returns.
 */
package com.dalnovo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnovo.CSSDK;
import com.dalnovo.inf.JsonReqHandler;
import com.dalnovo.model.NetException;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.http.HttpUtil;
import com.dalnovo.utils.LoadingDialogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * A help-centre answer (argument "id", /QA/view) with "did this help?": ll_notDeal_nice /
 * ll_notDeal_bad send the player's answer (/QA/evaluate, type 1 helped, 2 did not), after which,
 * as for an answer rated before, ll_isDeal shows the thanks.
 */
public class HelpDetialFragment extends BaseFragment {
    /**
     * The question's id comes from the "id" argument set by HelpFragment, and call sends it with
     * each request.
     */
    private String id;
    private View notDeal;
    private View isDeal;
    private TextView dealTxt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getLayoutId(mActivity, "ilong_frag_help_detial"), container, false);
        id = getArguments().getString("id");
        ((TextView) view.findViewById(ResUtil.getId(mActivity, "actionBar_tv_title"))).setText(ResUtil.getStringId(mActivity, "help_detial"));
        view.findViewById(ResUtil.getId(mActivity, "actionBar_rl_msg")).setVisibility(View.GONE);
        view.findViewById(ResUtil.getId(mActivity, "actionBar_iv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the transaction that opened this page, so the hidden main page shows again.
                getFragmentManager().popBackStackImmediate();
            }
        });
        notDeal = view.findViewById(ResUtil.getId(mActivity, "ll_notDeal"));
        isDeal = view.findViewById(ResUtil.getId(mActivity, "ll_isDeal"));
        dealTxt = (TextView) view.findViewById(ResUtil.getId(mActivity, "deal_txt"));
        view.findViewById(ResUtil.getId(mActivity, "ll_notDeal_nice")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evaluate(1);
            }
        });
        view.findViewById(ResUtil.getId(mActivity, "ll_notDeal_bad")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evaluate(2);
            }
        });
        // The rating row stays as inflated until /QA/view answers and showRating sets it.
        bindData(view);
        return view;
    }

    private void bindData(final View view) {
        call("/QA/view", new HashMap<String, Object>(), false, new Answered() {
            @Override
            public void onAnswer(JSONObject data) {
                ((TextView) view.findViewById(ResUtil.getId(mActivity, "tv_help_title"))).setText(data.getString("title"));
                ((TextView) view.findViewById(ResUtil.getId(mActivity, "tv_help_content"))).setText(data.getString("content"));
                // A rating given earlier comes back here, so an answer that was already rated
                // opens on the thanks.
                showRating(data.getIntValue("evaluate"));
            }
        });
    }

    private void evaluate(int type) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        call("/QA/evaluate", params, true, new Answered() {
            @Override
            public void onAnswer(JSONObject data) {
                // The view follows the server's evaluate value, not the type that was sent. After
                // evaluate(2), a reply with evaluate 2 hides ll_notDeal and shows the
                // help_deal_finish_bad thanks.
                showRating(data.getIntValue("evaluate"));
            }
        });
    }

    /** 0: not rated yet, ask; 1 or 2: the thanks for a helpful or unhelpful answer. */
    private void showRating(int type) {
        // Exactly one of the rating buttons and the thanks is visible.
        notDeal.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        isDeal.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
        if (type != 0) {
            // Any non-zero value other than 1 gets the unhelpful thanks.
            dealTxt.setText(ResUtil.getStringId(mActivity, type == 1 ? "help_deal_finish_nice" : "help_deal_finish_bad"));
        }
    }

    /** What a call does with a code 200 reply. */
    private interface Answered {
        void onAnswer(JSONObject data);
    }

    /** Calls path with the token and the question's id; a failure shows network_anomaly. */
    private void call(String path, Map<String, Object> params, boolean post, final Answered answered) {
        // The token and id go into the caller's map, so /QA/evaluate carries type, token and id
        // together.
        params.put("token", CSSDK.getInstance().getToken());
        params.put("id", id);
        String url = CSSDK.getInstance().getApiUrl() + path;
        JsonReqHandler handler = new JsonReqHandler(params, mActivity) {
            @Override
            public void ReqYes(Object reqObject, String content) {
                // The dialog is closed first, so it closes whatever the code is. A code other than
                // 200 shows data_anomaly and leaves the page as it is.
                LoadingDialogHelper.stopProgressDialog();
                JSONObject reply = JSON.parseObject(content);
                if (reply.getIntValue("code") == 200) {
                    answered.onAnswer(reply.getJSONObject("data"));
                } else {
                    Toast.makeText(mActivity, ResUtil.getStringId(mActivity, "data_anomaly"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void ReqNo(Object reqObject, NetException exception) {
                LoadingDialogHelper.stopProgressDialog();
                Toast.makeText(mActivity, ResUtil.getStringId(mActivity, "network_anomaly"), Toast.LENGTH_SHORT).show();
            }
        };
        // The dialog opens before the request, and each handler closes it.
        LoadingDialogHelper.startProgressDialog(mActivity);
        // Only the rating goes by POST; the answer is fetched by GET.
        if (post) {
            HttpUtil.newHttpsIntance(mActivity).httpsPost(mActivity, url, params, handler);
        } else {
            HttpUtil.newHttpsIntance(mActivity).httpsGet(mActivity, url, params, handler);
        }
    }
}
