/*
 * Lists ticket progress entries followed by one extra footer row, which is either an agree/refuse
 * bar or an evaluation view depending on showEvaluate. Progress rows format second-based
 * timestamps and show the first flow entry as the user's message and the second, if any, as the
 * reply, switching the timeline dot drawable to match. Both footer kinds read mainData, so it must
 * be set before the footer is created or bound. All clicks go to the single listener passed in,
 * and the tags set on the views tell the sources apart.
 */
package com.dalnovo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnovo.adapter.holder.ProgressEvaluateHolder;
import com.dalnovo.adapter.holder.ProgressHolder;
import com.dalnovo.adapter.holder.ProgressSubmitHolder;
import com.dalnovo.model.TicketDetialFirstModle;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.utils.Logd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TicketProgressAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<TicketDetialFirstModle.DataBean.ProgressBean> mList = new ArrayList<>();
    private View.OnClickListener mListener;
    public TicketDetialFirstModle mainData;
    /**
     * Read each time getItemViewType runs, so it must be set before the footer row is laid out.
     */
    public boolean showEvaluate = false;

    /**
     * Drawable ids for the timeline dot, resolved once in the constructor: the first is used when
     * a reply exists, the second when it does not.
     */
    int backLine = 0, backNoLine = 0;

    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_END = 1;
    private static final int TYPE_EVALUATE = 2;



    @Override
    public int getItemCount() {
        // One row per entry plus the footer; 3 entries give 4 rows, while a null or empty list
        // gives 0 rows and no footer.
        return mList == null || mList.size() == 0 ? 0 :mList.size()+1;
    }



    public TicketProgressAdapter(Context mContext, List<TicketDetialFirstModle.DataBean.ProgressBean> mList,View.OnClickListener listener) {
        this.mContext = mContext;
        this.mList = mList;
        this.mListener = listener;
        backLine = ResUtil.getDrawableId(mContext,"iong_dot_gray_line_9");
        backNoLine = ResUtil.getDrawableId(mContext,"iong_dot_gray_blank");
    }


    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // The position just past the last entry is the footer.
        if (position == mList.size()) {
            if (showEvaluate){
                type = TYPE_EVALUATE;
            }else{
                type = TYPE_END;
            }

        } else {
            type = TYPE_NORMAL;
        }
        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ProgressSubmitHolder) {
            ProgressSubmitHolder mHolder = (ProgressSubmitHolder) holder;
            int sta = mainData.getData().getStatus();
            // Status 0 or 1 hides the agree/refuse bar; any other status shows it.
            if (sta == 1||sta==0) {
                mHolder.viewMain.setVisibility(View.GONE);
            } else {
                mHolder.viewMain.setVisibility(View.VISIBLE);
            }

            mHolder.viewAgree.setOnClickListener(mListener);
            // The shared listener tells the buttons apart by these string tags, while progress
            // rows are tagged with their ProgressBean.
            mHolder.viewAgree.setTag("viewAgree");
            mHolder.viewRefuse.setOnClickListener(mListener);
            mHolder.viewRefuse.setTag("viewRefuse");

        }else if (holder instanceof ProgressHolder){
            TicketDetialFirstModle.DataBean.ProgressBean data = mList.get(position);
            ProgressHolder mHolder = (ProgressHolder) holder;
            // Formats in the device's default time zone.
            SimpleDateFormat gmtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            // Only the first entry gets the "first" heading; later ones get the "again" heading.
            if (position == 0) {
                mHolder.theme.setText(ResUtil.getStringId(mContext,"ilong_ticket_progress_first"));
            } else {
                mHolder.theme.setText(ResUtil.getStringId(mContext,"ilong_ticket_progress_again"));
            }
            // Reset to visible because a recycled holder may have been hidden by the no-reply
            // branch below.
            mHolder.lineReply.setVisibility(View.VISIBLE);
            mHolder.title.setText(data.getDetail());

            // times are in seconds
            mHolder.timeMain.setText(gmtFormat.format(Long.parseLong(data.getCreate_time()) * 1000));

            mHolder.lineMain.setOnClickListener(mListener);
            mHolder.lineMain.setTag(data);
            // Each entry must have at least one flow item, or get(0) throws.
            TicketDetialFirstModle.DataBean.ProgressBean.FlowBean flowUser = data.getFlow().get(0);
            Logd.e("flowUser", "flowUser: " + flowUser.toString());
            mHolder.textUser.setText(flowUser.getResponse());
            mHolder.timeUser.setText(gmtFormat.format(Long.parseLong(flowUser.getTime()) * 1000));

            TicketDetialFirstModle.DataBean.ProgressBean.FlowBean flowReply = null;
            // A second flow item, when present, is shown as the reply.
            if (data.getFlow().size()>1){
                 flowReply = data.getFlow().get(1);
            }

            if (flowReply == null) {
                mHolder.lineReply.setVisibility(View.GONE);
                // Without a reply the dot drawable has no line continuing below it.
                mHolder.lineDotGray.setBackgroundResource(backNoLine);
            } else {
                mHolder.lineDotGray.setBackgroundResource(backLine);
                mHolder.textReply.setText(flowReply.getResponse());
                mHolder.timeReply.setText(gmtFormat.format(Long.parseLong(flowReply.getTime()) * 1000));
            }
        }else if(holder instanceof ProgressEvaluateHolder){
            ProgressEvaluateHolder ph = (ProgressEvaluateHolder) holder;
            ph.checkData(mainData);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_END){
            View view = LayoutInflater.from(mContext).inflate(ResUtil.getLayoutId(mContext,"item_myticket_progress_bar"), parent, false);
            holder = new ProgressSubmitHolder(view);
        }else if (viewType == TYPE_NORMAL){
            View view = LayoutInflater.from(mContext).inflate(ResUtil.getLayoutId(mContext,"item_myticket_progress"), parent, false);
            holder = new ProgressHolder(view);
        }else if (viewType == TYPE_EVALUATE){
            View view = LayoutInflater.from(mContext).inflate(ResUtil.getLayoutId(mContext,"ilong_ticket_evaluate"), parent, false);
            // The evaluation holder receives mainData at creation and again through checkData on
            // each bind.
            holder = new ProgressEvaluateHolder(view,mainData);

        }
        return holder;
    }
}
