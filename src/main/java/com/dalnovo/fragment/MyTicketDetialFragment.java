/*
 * Shows one support ticket's details, loaded by the id in the fragment arguments, and lets the
 * user rate the ticket once it is done. onCreateView loads the rating labels and wires the views
 * through initView and initEva, then bindData requests /Ticket/view. Its callback fills the header
 * through dealSubTitle, which for statuses "0" and "2" calls getEVString to load the feedback
 * reasons from /Config/getConfig into the shared evaluateDatas list. The rating bar and send
 * button lead to submitEva, which builds the request and hands it to doSubmit to post
 * /Ticket/feedback. Success swaps the rating form for the submitted-rating panel.
 */
package com.dalnovo.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnovo.CSSDK;
import com.dalnovo.adapter.EvaluateAdapter;
import com.dalnovo.adapter.TicketImgRecyclerAdapter;
import com.dalnovo.control.EvaluateGridLayoutManager;
import com.dalnovo.inf.JsonReqHandler;
import com.dalnovo.model.NetException;
import com.dalnovo.model.ReqFeedbackModel;
import com.dalnovo.model.TicketDetialModle;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.http.HttpUtil;
import com.dalnovo.utils.LoadingDialogHelper;
import com.dalnovo.utils.Logd;
import com.dalnovo.utils.MsgHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.activity.ImagePagerActivity;

/**
 * Uses BaseFragment's mActivity as its context and overrides onMsgReceived to show a message-count
 * badge.
 */
public class MyTicketDetialFragment extends BaseFragment {

    /**
     * 工单状态值，未处理
     */
    public static final String STATUE_CODE_NOTDEAL = "0";
    /**
     * 工单状态值，处理中
     */
    public static final String STATUE_CODE_DEALING = "1";
    /**
     * 工单状态值，处理完成
     */
    public static final String STATUE_CODE_FINISHED = "2";
    /**
     * 工单内容
     */
    private TextView tvMyContent;
    /**
     * 处理结果
     */
    private TextView tvResponse;
    /**
     * 联系方式
     */
    private TextView tvContact;
    /**
     * 配图
     */
    private List<String> imgUrls = new ArrayList<String>();
    /**
     * Grid of the ticket's pictures, five per row, hidden when the ticket has none.
     */
    private RecyclerView recycler;
    /**
     * Built over imgUrls itself, so filling that list in bindData fills what the adapter shows.
     */
    private TicketImgRecyclerAdapter adapter;
    /**
     * 点评满意度
     */
    private TextView tvEvDes;
    /**
     * 星星评分view
     */
    private RatingBar ratingBar;
    /**
     * Lists the feedback reasons in evaluateDatas; its getSeletedFeed() gives the ids the user
     * picked, which submitEva and doSubmit both read.
     */
    private EvaluateAdapter evAdapter;

    /**
     * Uses six spans per row: full rows hold three reasons of two spans each, and a short last row
     * shares its six spans evenly.
     */
    GridLayoutManager reGridLayoutManager;

    /**
     * Reason list; the rating listener shows it for ratings 0 and 1 and hides it for 2 and 3.
     */
    private RecyclerView reEvaluate;
    /**
     * 已经填写过评价的view
     */
    private LinearLayout llEva;
    /**
     * 没有填写过评价的view
     */
    private LinearLayout llNotEva;
    /**
     * 评价满意度描述 满意、不满意、非常满意
     */
    public String EVALUATE_LEVEL_1;
    /**
     * Set from string resources in onCreateView; a score of 1, 2 or 3 maps to LEVEL_1, LEVEL_2 or
     * LEVEL_3 in both bindData and the rating listener.
     */
    public String EVALUATE_LEVEL_2;
    public String EVALUATE_LEVEL_3;
    /**
     * 评价意见
     */
    private ArrayList<ReqFeedbackModel.DataBean.Feedback> evaluateDatas = new ArrayList<ReqFeedbackModel.DataBean.Feedback>();

    /**
     * Section holding the handling result, visible only when the status is finished.
     */
    private LinearLayout llResult;

    private Context context;
    /**
     * Ticket id from the fragment arguments, sent with both the view and the feedback requests.
     */
    private String id;
    private static final String TAG = "MyTicketDetialFragment";
    /**
     * Badge for the message count, updated by onMsgReceived.
     */
    private TextView msgNumb;
    /**
     * Static handle to the live fragment, set in initView and cleared in onDestroy.
     */
    public static MyTicketDetialFragment instance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host activity is needed as context before any ResUtil lookup below, so the fragment
        // must already be attached.
        this.context = this.mActivity;
        View view = inflater.inflate(ResUtil.getLayoutId(context,
                "ilong_frag_myticket_detial"), container, false);
        // If the fragment was created without arguments, getArguments() returns null and this line
        // throws.
        id = getArguments().getString("id");
        // The labels must be loaded before initView, because initEva shows LEVEL_3 as the starting
        // description.
        EVALUATE_LEVEL_1 = context.getResources().getString(
                ResUtil.getStringId(context, "evaluate_worse"));
        EVALUATE_LEVEL_2 = context.getResources().getString(
                ResUtil.getStringId(context, "evaluate_good"));
        EVALUATE_LEVEL_3 = context.getResources().getString(
                ResUtil.getStringId(context, "evaluate_exellent"));
        msgNumb = (TextView) view.findViewById(ResUtil.getId(context, "actionBar_tv_msgNumb"));
        // Registers for message-count updates, which arrive in onMsgReceived.
        MsgHelper.getInstance().addMsgReceiver(this);
        // initView must come before bindData, since the request callback writes into the views and
        // layout fields that initView assigns.
        initView(view);
        bindData(view, id);
        return view;
    }

    /**
     * 初始化头部
     *
     * @param v
     */
    private void dealTitle(View v) {
        TextView title = (TextView) v.findViewById(ResUtil.getId(context,
                "actionBar_tv_title"));
        ImageView ivBack = (ImageView) v.findViewById(ResUtil.getId(context,
                "actionBar_iv_back"));
        title.setText(ResUtil.getStringId(context, "myticket_detial"));
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The count is only logged; popBackStackImmediate removes the top back-stack entry
                // at once.
                int fragCount = mActivity.getFragmentManager().getBackStackEntryCount();
                Logd.i("回退之前数量：" + fragCount);
                getFragmentManager().popBackStackImmediate();
            }
        });
        // Hides the message area of the header on this screen.
        v.findViewById(ResUtil.getId(context, "actionBar_rl_msg")).setVisibility(View.GONE);
    }

    /**
     * 初始化title
     *
     * @param v
     * @param quest         工单类型
     * @param time          创建时间
     * @param statusString  工单状态
     * @param status
     */
    private void dealSubTitle(View v, String quest, String time, String statusString, String status) {
        TextView quest_class_lv2_text = (TextView) v.findViewById(ResUtil.getId(context, "tv_ticket"));

        TextView create_time = (TextView) v.findViewById(ResUtil.getId(context, "tv_time"));
        TextView status_text = (TextView) v.findViewById(ResUtil.getId(context, "tv_dealResult"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The create time is seconds since the epoch as a string, so it is scaled to milliseconds:
        // "1500000000" becomes 1500000000000 and is formatted in the device's time zone. A
        // non-numeric value throws, and bindData's catch then skips every field set after this
        // call.
        String timeString = format.format(Long.parseLong(time) * 1000);
        quest_class_lv2_text.setText(quest);
        create_time.setText(timeString);
        status_text.setText(statusString);

        /**
         * setTextColor
         */
        if (status.equals(STATUE_CODE_NOTDEAL)) {
            status_text.setTextColor(getResources().getColor(
                    ResUtil.getColorId(context, "colorNotDeal")));
            // Unhandled tickets show no result and no submitted rating, but still load the reason
            // list for the rating form.
            llResult.setVisibility(View.GONE);
            llEva.setVisibility(View.GONE);
            getEVString();
        } else if (status.equals(STATUE_CODE_DEALING)) {
            status_text.setTextColor(getResources().getColor(
                    ResUtil.getColorId(context, "colorIsDealing")));
            llResult.setVisibility(View.GONE);
        } else if (status.equals(STATUE_CODE_FINISHED)) {
            status_text.setTextColor(getResources().getColor(
                    ResUtil.getColorId(context, "colorFinish")));
            llResult.setVisibility(View.VISIBLE);
            llEva.setVisibility(View.GONE);
            getEVString();
        }

    }

    /**
     * 初始化界面View
     *
     * @param v
     */
    private void initView(View v) {
        // Publishes this fragment through the static field. It is overwritten each time a view is
        // created, and cleared when this fragment is destroyed.
        instance = this;
        tvContact = (TextView) v.findViewById(ResUtil.getId(context, "tv_contact"));
        tvMyContent = (TextView) v.findViewById(ResUtil.getId(context, "tv_mycontent"));
        tvResponse = (TextView) v.findViewById(ResUtil.getId(context, "tv_response"));
        llResult = (LinearLayout) v.findViewById(ResUtil.getId(context,
                "ll_result"));
        recycler = (RecyclerView) v.findViewById(ResUtil.getId(context, "rv_img"));
        // The same list object is handed to the adapter, setData and the image pager.
        adapter = new TicketImgRecyclerAdapter(mActivity, imgUrls, false);
        GridLayoutManager mgr = new GridLayoutManager(mActivity, 5, GridLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(mgr);
        recycler.setAdapter(adapter);
        // Only image taps do anything; the text and delete callbacks are left empty.
        adapter.setOnItemClickLitener(new TicketImgRecyclerAdapter.OnItemClickLitener() {

            @Override
            public void onTextClick(String text) {
            }

            @Override
            public void onImageClick(String url) {
                MyTicketDetialFragment.this.imageOnClik(url);
            }

            @Override
            public void onDelCick(String url) {
            }
        });
        initEva(v);

        dealTitle(v);
    }

    /**
     * 初始化满意度评价界面
     *
     * @param v
     */
    private void initEva(View v) {
        llEva = (LinearLayout) v.findViewById(ResUtil.getId(context, "ll_eva"));
        llNotEva = (LinearLayout) v.findViewById(ResUtil.getId(context,
                "ll_noteva"));
        tvEvDes = (TextView) v.findViewById(ResUtil.getId(context,
                "ilong_evaluate_describe"));
        ratingBar = (RatingBar) v.findViewById(ResUtil.getId(context,
                "ilong_evaluate_rb"));
        reEvaluate = (RecyclerView) v.findViewById(ResUtil.getId(context,
                "ilong_evaluate_list"));
        evAdapter = new EvaluateAdapter(mActivity, evaluateDatas);
        tvMyEva = (TextView) v.findViewById(ResUtil.getId(context, "myeva"));
        tvMyEvaReason = (TextView) v.findViewById(ResUtil.getId(context,
                "myeva_reason"));
        // Together with the span lookup, this sets the six-spans-per-row layout of the reason
        // list.
        reGridLayoutManager = new EvaluateGridLayoutManager(mActivity,6, 3);

        reGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the evaluateDatas field at layout time, so it follows the list that
                // getEVString puts there. Example: 7 reasons give rowNum 2 and remainder 1, so
                // positions 0–5 span 2 and position 6 spans all 6; 2 reasons give rowNum 0, so
                // each spans 3; 6 reasons give remainder 0, so all span 2.
                int rowNum = evaluateDatas.size()/3;
                int rowLastRemainder = evaluateDatas.size()%3;
                if((rowNum <= 0 || (rowNum > 0 && (position >= (evaluateDatas.size()-rowLastRemainder))))
                        && rowLastRemainder != 0){
                    //共6格，最后一排不足3个时平分整排
                    return 6/rowLastRemainder;
                }else{
                    return 2;
                }
            }
        });
        reEvaluate.setLayoutManager(reGridLayoutManager);
        reEvaluate.setAdapter(evAdapter);
        // The default of three stars is set before the listener is attached, so the listener does
        // not run for it.
        tvEvDes.setText(EVALUATE_LEVEL_3);
        ratingBar.setRating(3);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                // The rating is truncated, so 1.5 counts as 1. Ratings 0 and 1 share LEVEL_1 and
                // show the reason list; any other value changes nothing.
                if ((int) rating == 0) {
                    tvEvDes.setText(EVALUATE_LEVEL_1);
                    reEvaluate.setVisibility(View.VISIBLE);
                } else if ((int) rating == 1) {
                    tvEvDes.setText(EVALUATE_LEVEL_1);
                    reEvaluate.setVisibility(View.VISIBLE);
                } else if ((int) rating == 2) {
                    tvEvDes.setText(EVALUATE_LEVEL_2);
                    reEvaluate.setVisibility(View.GONE);
                } else if ((int) rating == 3) {
                    tvEvDes.setText(EVALUATE_LEVEL_3);
                    reEvaluate.setVisibility(View.GONE);
                }

            }
        });
        v.findViewById(
                ResUtil.getId(context, "ilong_evaluate_send")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 提交评论意见
                submitEva();
            }
        });
    }

    /**
     * 实际点评方法
     *
     * @param params 请求参数
     */
    private void doSubmit(String url, Map<String, Object> params, String feedback) {
        // Writes the comma-joined reason ids into the caller's map; this is an empty string for
        // ratings above 1.
        params.put("feedback", feedback);
        Logd.d("doSubmit", "params=" + params.toString());
        // The progress dialog opened here is closed in each callback branch below.
        LoadingDialogHelper.startProgressDialog(mActivity);
        HttpUtil.newHttpsIntance(mActivity).httpsPost(mActivity, url,
                params, new JsonReqHandler(params, mActivity) {

                    @Override
                    public void ReqYes(Object reqObject, String content) {
                        Logd.i("" + reqObject);
                        JSONObject obj = JSON.parseObject(content);
                        int code = obj.getIntValue("code");
                        // Only code 200 switches to the submitted view. Any other code leaves the
                        // form as it is and closes the progress dialog.
                        if (code == 200) {
                            llEva.setVisibility(View.VISIBLE);
                            // Copies the label that the rating bar currently shows into the
                            // submitted panel.
                            tvMyEva.setText(tvEvDes.getText());
                            // For low ratings, the picked ids are turned back into names by
                            // matching them against evaluateDatas, in the order they were picked.
                            // Example: ids "3" and "5" named "Slow" and "Rude" give " Slow Rude".
                            if (ratingBar.getRating() == 1 || ratingBar.getRating() == 0f) {
                                String myEvaFeed = "";
                                for (String seletedId : evAdapter.getSeletedFeed()) {
                                    for (ReqFeedbackModel.DataBean.Feedback feedback : evaluateDatas) {
                                        if (feedback.getId().equals(seletedId)) {
                                            myEvaFeed += (" " + feedback.getName());
                                        }
                                    }
                                }
                                tvMyEvaReason.setText(myEvaFeed);
                            } else {
                                // Ratings 2 and 3 have no reasons, so that line is hidden.
                                tvMyEvaReason.setVisibility(View.GONE);
                            }
                            llEva.setVisibility(View.VISIBLE);
                            llNotEva.setVisibility(View.GONE);
                            LoadingDialogHelper.stopProgressDialog();
                            Toast.makeText(context, ResUtil.getStringId(context, "evaluate_success"), Toast.LENGTH_SHORT).show();
                        } else {
                            LoadingDialogHelper.stopProgressDialog();
                        }
                    }

                    @Override
                    public void ReqNo(Object reqObject, NetException exception) {
                        // On network failure the form stays as it was and a toast is shown, so the
                        // user can send again.
                        exception.printStackTrace();
                        LoadingDialogHelper.stopProgressDialog();
                        Toast.makeText(context, ResUtil.getStringId(context, "network_anomaly"), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 提交评论意见
     */
    private void submitEva() {
        // The float rating is cast down when sent, so 2.5 is sent as 2.
        float score = ratingBar.getRating();
        String userSubmitScoreUrl = CSSDK.getInstance().getApiUrl() + "/Ticket/feedback";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", CSSDK.getInstance().getToken());
        params.put("id", id);
        params.put("score", (int) score);
        String feedback = "";
        // Ratings 0 and 1 need at least one picked reason; if none is picked, a toast is shown and
        // no request is made. Picked ids "4" and "7" become the feedback "4,7".
        if (score == 1f || score == 0f) {
            if (evAdapter.getSeletedFeed() == null || evAdapter.getSeletedFeed().size() == 0) {
                Toast.makeText(context, ResUtil.getStringId(context, "evaluate_choice"), Toast.LENGTH_LONG).show();
                return;
            }
            for (String seletedId : evAdapter.getSeletedFeed()) {
                if (feedback.equals("")) {
                    feedback = seletedId;
                } else {
                    feedback = feedback + "," + seletedId;
                }
            }
        }
        // Logged on every path that reaches the submit.
        Logd.e("submitEva", "score isnot 1 ....");
        doSubmit(userSubmitScoreUrl, params, feedback);
    }

    /**
     * 请求数据显示界面
     *
     * @param v
     * @param id
     */
    private void bindData(final View v, String id) {
        // Fetches the ticket with the SDK token and this fragment's id.
        String url = CSSDK.getInstance().getApiUrl() + "/Ticket/view";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", CSSDK.getInstance().getToken());
        params.put("id", id);
        LoadingDialogHelper.startProgressDialog(mActivity);
        HttpUtil.newHttpsIntance(mActivity).httpsGet(mActivity, url,
                params, new JsonReqHandler(params, mActivity) {
                    @Override
                    public void ReqYes(Object reqObject, String content) {
                        try {
                            Logd.i(content);
                            JSONObject obj = JSON.parseObject(content);
                            // The payload sits under "data" and is parsed a second time into the
                            // ticket model.
                            String data = obj.getString("data");
                            TicketDetialModle ticket = JSON.parseObject(data, TicketDetialModle.class);
                            Logd.i(ticket.toString());
                            // 加载数据
                            dealSubTitle(v, ticket.getQuest_class_lv2_text(),
                                    ticket.getCreate_time(), ticket.getStatus_text(), ticket.getStatus());
                            // 工单内容
                            String myTickentContentString = JSON
                                    .parseObject(ticket.getContent())
                                    .getString("detail");
                            tvMyContent.setText(myTickentContentString);

                            tvContact.setText(ticket.getContact());
                            tvResponse.setText(ticket.getResponse());
                            for (String string : ticket.getPictures()) {
                                imgUrls.add(string.startsWith("http") ? string : "https:" + string);
                            }
                            if (imgUrls.size() != 0) {
                                recycler.setVisibility(View.VISIBLE);
                                // imgUrls is the same list the adapter was built with, and
                                // imageOnClik passes it to the pager.
                                adapter.setData(imgUrls);
                            } else {
                                recycler.setVisibility(View.GONE);
                            }
                            // Same value as STATUE_CODE_FINISHED.
                            if (ticket.getStatus().equals("2")) {
                                // 处理完成时显示已有评价
                                Logd.i("评价：" + ticket.getScore());
                                // An empty score means the ticket has not been rated, so the form
                                // stays. A score other than "1" to "3" shows an empty label.
                                if (!ticket.getScore().equals("")) {
                                    String myEvaString = "";
                                    if (ticket.getScore().equals("1")) {
                                        myEvaString = EVALUATE_LEVEL_1;
                                    } else if (ticket.getScore().equals("2")) {
                                        myEvaString = EVALUATE_LEVEL_2;
                                    } else if (ticket.getScore().equals("3")) {
                                        myEvaString = EVALUATE_LEVEL_3;
                                    }
                                    tvMyEva.setText(myEvaString);
                                    String feedback = "";
                                    if (ticket.getFeedback() != null) {
                                        // The server returns reason names, joined here with a
                                        // leading space before each.
                                        for (String reasonString : ticket.getFeedback()) {
                                            feedback = feedback + " " + reasonString;
                                        }
                                    }
                                    tvMyEvaReason.setText(feedback);
                                    llEva.setVisibility(View.VISIBLE);
                                    llNotEva.setVisibility(View.GONE);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            LoadingDialogHelper.stopProgressDialog();
                        }
                    }

                    @Override
                    public void ReqNo(Object reqObject, NetException exception) {
                        // Failure only closes the dialog; no message is shown.
                        LoadingDialogHelper.stopProgressDialog();
                    }
                });
    }

    /**
     * 获取底下评论实际内容
     */
    public void getEVString() {
        // Posts the token and parses the whole reply as ReqFeedbackModel.
        String userGetConfig = CSSDK.getInstance().getApiUrl() + "/Config/getConfig";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", CSSDK.getInstance().getToken());
        LoadingDialogHelper.startProgressDialog(mActivity);
        HttpUtil.newHttpsIntance(mActivity).httpsPost(mActivity, userGetConfig, params,
                new JsonReqHandler(params, mActivity) {
                    @Override
                    public void ReqYes(Object reqObject, String content) {
                        ReqFeedbackModel feedbackModel = JSON.parseObject(content, ReqFeedbackModel.class);
                        Logd.i("----------" + content);
                        // The reply code is compared as the string "200".
                        if (feedbackModel.getCode().equals("200")) {
                            try {
                                // Replaces the field, so the span lookup and doSubmit's name
                                // matching read the new list. The cast throws if the list is not
                                // an ArrayList; that is caught below and the old list stays.
                                evaluateDatas = (ArrayList<ReqFeedbackModel.DataBean.Feedback>) feedbackModel.getData().getFeedback();
                                evAdapter.setDatas(evaluateDatas);
                                evAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                LoadingDialogHelper.stopProgressDialog();
                            }
                        } else {
                            LoadingDialogHelper.stopProgressDialog();
                        }
                    }

                    @Override
                    public void ReqNo(Object reqObject, NetException exception) {
                        exception.printStackTrace();
                        LoadingDialogHelper.stopProgressDialog();
                    }
                });

    }

    @Override
    public void onMsgReceived(Object object) {
        super.onMsgReceived(object);
        // Shows the count as text, and hides the badge when it is "0".
        msgNumb.setText(String.valueOf(object));
        if (String.valueOf(object).equals("0")) {
            msgNumb.setVisibility(View.GONE);
        } else {
            msgNumb.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getKey() {
        // Key is the fully qualified class name.
        return getClass().getName();
    }

    private TextView tvMyEva;
    private TextView tvMyEvaReason;

    /**
     * Opens the pager over every ticket picture, starting at the tapped one.
     */
    public void imageOnClik(String imgUrl) {
        Intent intent = new Intent(this.mActivity, ImagePagerActivity.class);
        // imgUrls is created as an ArrayList, so this cast holds and the list can go into the
        // Intent.
        intent.putExtra("image_urls", (ArrayList<String>) imgUrls);
        // With repeated URLs the last match wins: in [a, b, a], tapping a opens index 2.
        int index = imgUrls.lastIndexOf(imgUrl);
        Logd.e(TAG, index + "---");
        intent.putExtra("image_index", index);
        context.startActivity(intent);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only clears the static handle if no newer instance has replaced it.
        if (instance == this) {
            instance = null;
        }
        // Reports this destruction to CSSDK under the fixed name passed here.
        CSSDK.getInstance().notifyDestroy("MyTicketProgressFragment");
        Logd.e(TAG, "MyTicketDetail onDestroy calling....");
    }
}
