/*
 * Shows feedback options as text rows that can be toggled, and records which ones the user picks.
 * The selection is kept as option ids in seletedEva, apart from the option list, so it survives
 * row recycling; getSeletedFeed reads it back.
 */
package com.dalnovo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnovo.model.ReqFeedbackModel;
import com.dalnovo.tool.ResUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价选项Adapter
 */
public class EvaluateAdapter extends RecyclerView.Adapter<EvaluateAdapter.EvaluateViewHolder> {

    private Context context;
    private List<ReqFeedbackModel.DataBean.Feedback> datas;
    /**
     * Ids of the picked options. An id is added when its row turns selected and removed when the
     * row turns off.
     */
    private List<String> seletedEva=new ArrayList<>();

    public EvaluateAdapter(Context context, List<ReqFeedbackModel.DataBean.Feedback> datas) {
        this.context = context;
        this.datas = datas;
    }

    public List<ReqFeedbackModel.DataBean.Feedback> getDatas() {
        return datas;
    }

    /**
     * Replaces the option list only. No change notification is sent here, and selected ids are
     * kept even if their options are gone.
     */
    public void setDatas(List<ReqFeedbackModel.DataBean.Feedback> datas) {
        this.datas = datas;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onBindViewHolder(final EvaluateViewHolder viewHolder, final int position) {
        viewHolder.content_tv.setText(datas.get(position).getName());
        // A recycled row shows the selection of the option it now holds.
        viewHolder.content_tv.setSelected(seletedEva.contains(datas.get(position).getId()));
        viewHolder.content_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's selected state is flipped first, and the new state decides whether
                // the id is added or removed. The option is found through the position captured
                // when the row was bound.
                v.setSelected(!v.isSelected());
                try {
                    if (v.isSelected()) {
                        seletedEva.add(datas.get(position).getId());
                    } else {
                        seletedEva.remove(datas.get(position).getId());
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    public List<String> getSeletedFeed() {
        return seletedEva;
    }

    @Override
    public EvaluateAdapter.EvaluateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int mainViewID = ResUtil.getLayoutId(context, "ilong_evaluate_item");
        View mainView = LayoutInflater.from(context).inflate(mainViewID, null);
        return new EvaluateViewHolder(mainView);
    }

    public class EvaluateViewHolder extends RecyclerView.ViewHolder {
        private TextView content_tv;

        public EvaluateViewHolder(View itemView) {
            super(itemView);
            content_tv = (TextView) itemView.findViewById(ResUtil.getId(context, "ilong_evaluate_item_content"));
        }
    }

}
