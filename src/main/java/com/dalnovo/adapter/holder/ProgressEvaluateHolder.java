/*
 * Each instance is tied to the TicketDetialFirstModle it was built with. The constructor wires the
 * star bar, the reason grid and the send button. checkData runs on each bind: it shows the stored
 * evaluation when a score exists, and otherwise loads the reasons, at most until one load has
 * filled the list. submit checks the choice and posts it. On code 200 it writes the score back
 * into the model and switches to the evaluation view.
 */
package com.dalnovo.adapter.holder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalnovo.CSSDK;
import com.dalnovo.adapter.EvaluateAdapter;
import com.dalnovo.control.EvaluateGridLayoutManager;
import com.dalnovo.inf.JsonReqHandler;
import com.dalnovo.model.NetException;
import com.dalnovo.model.ReqFeedbackModel;
import com.dalnovo.model.TicketDetialFirstModle;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.http.HttpUtil;
import com.dalnovo.utils.LoadingDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The evaluation row under a question's progress (ilong_ticket_evaluate): the existing evaluation
 * when the question has a score, else the star form, with the rules of MyTicketDetialFragment:
 * 0 or 1 star needs a reason from /Config/getConfig; sent to /Ticket/feedback, then shown.
 */
public class ProgressEvaluateHolder extends RecyclerView.ViewHolder {
    /**
     * Replaced on each checkData; submit reads the question id from it.
     */
    private TicketDetialFirstModle mainData;
    private final Activity activity;
    private final View llEva;
    private final View llNotEva;
    private final TextView tvEvDes;
    private final TextView tvMyEva;
    private final TextView tvMyEvaReason;
    private final RatingBar ratingBar;
    private final RecyclerView reEvaluate;
    private final EvaluateAdapter evAdapter;
    /**
     * The same list object is given to EvaluateAdapter and is filled in place, so the adapter sees
     * the loaded reasons.
     */
    private final List<ReqFeedbackModel.DataBean.Feedback> reasons = new ArrayList<>();

    public ProgressEvaluateHolder(View v, TicketDetialFirstModle mainData) {
        super(v);
        this.mainData = mainData;
        // The view's context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) v.getContext();
        llEva = v.findViewById(ResUtil.getId(activity, "ll_eva"));
        llNotEva = v.findViewById(ResUtil.getId(activity, "ll_noteva"));
        tvEvDes = (TextView) v.findViewById(ResUtil.getId(activity, "ilong_evaluate_describe"));
        tvMyEva = (TextView) v.findViewById(ResUtil.getId(activity, "myeva"));
        tvMyEvaReason = (TextView) v.findViewById(ResUtil.getId(activity, "myeva_reason"));
        ratingBar = (RatingBar) v.findViewById(ResUtil.getId(activity, "ilong_evaluate_rb"));
        reEvaluate = (RecyclerView) v.findViewById(ResUtil.getId(activity, "ilong_evaluate_list"));
        evAdapter = new EvaluateAdapter(activity, reasons);
        reEvaluate.setLayoutManager(new EvaluateGridLayoutManager(activity, 6, 3));
        reEvaluate.setAdapter(evAdapter);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                // The rating is truncated: 1.5 stars becomes 1, which gives the "worse" text and
                // shows the reason grid.
                tvEvDes.setText(level((int) rating));
                reEvaluate.setVisibility((int) rating <= 1 ? View.VISIBLE : View.GONE);
            }
        });
        // Set after the listener is attached, so the form starts at 3 stars with its text shown
        // and the reason grid hidden.
        ratingBar.setRating(3);
        v.findViewById(ResUtil.getId(activity, "ilong_evaluate_send")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    public void checkData(TicketDetialFirstModle mainData) {
        this.mainData = mainData;
        // The score must be numeric, or parseInt throws NumberFormatException.
        String score = mainData.getData().getScore();
        if (!TextUtils.isEmpty(score)) {
            // A stored evaluation shows no reason text.
            showEvaluation(level(Integer.parseInt(score)), "");
        } else if (reasons.isEmpty()) {
            loadReasons();
        }
    }

    /** The text of a score: 0-1 star, 2 or 3 stars. */
    private String level(int score) {
        // 0 or 1 gives evaluate_worse, 2 gives evaluate_good, and 3 or more gives
        // evaluate_exellent; for example, 5 also reads as evaluate_exellent.
        String name = score <= 1 ? "evaluate_worse" : score == 2 ? "evaluate_good" : "evaluate_exellent";
        return activity.getString(ResUtil.getStringId(activity, name));
    }

    private void showEvaluation(String level, String reasonText) {
        tvMyEva.setText(level);
        tvMyEvaReason.setText(reasonText);
        llEva.setVisibility(View.VISIBLE);
        llNotEva.setVisibility(View.GONE);
    }

    private void loadReasons() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", CSSDK.getInstance().getToken());
        HttpUtil.newHttpsIntance(activity).httpsPost(activity, CSSDK.getInstance().getApiUrl() + "/Config/getConfig", params,
                new JsonReqHandler(params, activity) {
                    @Override
                    public void ReqYes(Object reqObject, String content) {
                        ReqFeedbackModel model = JSON.parseObject(content, ReqFeedbackModel.class);
                        // The code is compared as the string "200"; any other reply leaves the
                        // reasons unchanged.
                        if ("200".equals(model.getCode())) {
                            reasons.clear();
                            reasons.addAll(model.getData().getFeedback());
                            evAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void ReqNo(Object reqObject, NetException exception) {
                        // A failed load is only logged, and the grid stays empty.
                        exception.printStackTrace();
                    }
                });
    }

    private void submit() {
        final int score = (int) ratingBar.getRating();
        final List<String> selected = evAdapter.getSeletedFeed();
        // With 0 or 1 star, at least one reason must be chosen; nothing is sent otherwise.
        if (score <= 1 && selected.isEmpty()) {
            Toast.makeText(activity, ResUtil.getStringId(activity, "evaluate_choice"), Toast.LENGTH_LONG).show();
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", CSSDK.getInstance().getToken());
        params.put("id", mainData.getData().getId());
        params.put("score", score);
        // The chosen reason ids are joined with commas, for example "3,7"; for 2 or more stars an
        // empty string is sent.
        params.put("feedback", score <= 1 ? TextUtils.join(",", selected) : "");
        // Both callbacks close this dialog, whether the request succeeds or fails.
        LoadingDialogHelper.startProgressDialog(activity);
        HttpUtil.newHttpsIntance(activity).httpsPost(activity, CSSDK.getInstance().getApiUrl() + "/Ticket/feedback", params,
                new JsonReqHandler(params, activity) {
                    @Override
                    public void ReqYes(Object reqObject, String content) {
                        LoadingDialogHelper.stopProgressDialog();
                        if (JSON.parseObject(content).getIntValue("code") != 200) {
                            Toast.makeText(activity, ResUtil.getStringId(activity, "data_anomaly"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Each matching reason's name is appended with a leading space, so reasons
                        // "A" and "B" give " A B"; with 2 or more stars the text stays empty.
                        String reasonText = "";
                        for (ReqFeedbackModel.DataBean.Feedback reason : reasons) {
                            if (score <= 1 && selected.contains(reason.getId())) {
                                reasonText += " " + reason.getName();
                            }
                        }
                        // kept, so the row shows the evaluation when it is bound again
                        mainData.getData().setScore(String.valueOf(score));
                        showEvaluation(level(score), reasonText);
                        Toast.makeText(activity, ResUtil.getStringId(activity, "evaluate_success"), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void ReqNo(Object reqObject, NetException exception) {
                        LoadingDialogHelper.stopProgressDialog();
                        Toast.makeText(activity, ResUtil.getStringId(activity, "network_anomaly"), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
