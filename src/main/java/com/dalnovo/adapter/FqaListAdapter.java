/*
 * Lists FQA titles as numbered rows inside one FQA chat item and passes row taps on. Two flags
 * fixed at construction choose the mode. Without haslight every row is gray, plain and not
 * clickable. With isNoAfqs each row shows a fixed prompt instead of a title, and a tap reports an
 * unsolved reply. Otherwise a tap passes the chosen entry and its position to fqaItemOnclick.
 */
package com.dalnovo.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnovo.inf.FqaItemOnclick;
import com.dalnovo.inf.ReplyOnclick;
import com.dalnovo.model.StatuModel;
import com.dalnovo.tool.ResUtil;

import java.util.ArrayList;

/**
 * fqa 列表数据Adapter
 */
public class FqaListAdapter extends RecyclerView.Adapter<FqaListAdapter.FaqListHolder> {
    private ArrayList<StatuModel.Fqa> datas;
    private Context context;
    private boolean haslight = false;
    private boolean isNoAfqs = false;

    /**
     * The Boolean flags are unboxed here, so passing null throws NullPointerException.
     */
    public FqaListAdapter(ArrayList<StatuModel.Fqa> datas, Context context, Boolean haslight, Boolean isNoAfqs,FqaItemOnclick fqaItemOnclick,ReplyOnclick replyOnclick) {
        this.datas = datas;
        this.context = context;
        this.fqaItemOnclick = fqaItemOnclick;
        this.haslight = haslight;
        this.isNoAfqs = isNoAfqs;
        this.replyOnclick=replyOnclick;
    }

    private  FqaItemOnclick fqaItemOnclick;
    private ReplyOnclick replyOnclick;

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onBindViewHolder(FaqListHolder viewholder, int position) {
        if (!haslight) {
            int colorId = ResUtil.getColorId(context, "ilong_customer_gary");
            int color = context.getResources().getColor(colorId);
            viewholder.content.setTextColor(color);
            // Setting the paint flags to anti-aliasing alone drops any other text flags, such as
            // underline, from the row.
            viewholder.content.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            viewholder.content.setOnClickListener(null);
        }
        if (isNoAfqs) {
            viewholder.content.setText(ResUtil.getStringId(context, "im_nofaqstohumanCustomer"));
        } else {
            // Titles are numbered from 1 and padded with spaces; for example, position 0 with
            // title "Login" reads "  1、 Login     ".
            viewholder.content.setText("  " + (position + 1) + "、 " + datas.get(position).getTitle() + "     ");
        }
    }

    @Override
    public FaqListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int itemViewId = ResUtil.getLayoutId(context, "ilong_chat_fqa_item");
        View itemView = LayoutInflater.from(context).inflate(itemViewId, null);
        return new FaqListHolder(itemView);
    }

    public class FaqListHolder extends RecyclerView.ViewHolder {
        private TextView content;

        public FaqListHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(ResUtil.getId(itemView.getContext(), "ilong_chat_fqa_content"));
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole list is refreshed before the callback runs. getPosition gives the
                    // row's current adapter position.
                    notifyDataSetChanged();
                    if (isNoAfqs) {
                        replyOnclick.replySolve(false,"0");
                    } else {
                        fqaItemOnclick.fqaOnclick(datas.get(getPosition()), getPosition());
                    }
                }
            });
        }
    }

}
