/*
 * Binds a list of ticket detail models to question rows, one row per model, and inflates
 * item_rv_question for each holder.
 */
package com.dalnovo.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalnovo.adapter.holder.QuestionViewHolder;
import com.dalnovo.model.TicketDetialFirstModle;
import com.dalnovo.tool.ResUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row shows fields taken from getData() of its TicketDetialFirstModle item; the title is
 * the question's first entry.
 */
public class QuestionRecyclerAdapter extends RecyclerView.Adapter<QuestionViewHolder> {

	private List<TicketDetialFirstModle> data = new ArrayList<>();
	private Context activity;

	/**
	 * The given list is kept by reference, not copied, so later changes to it show up once the
	 * adapter is notified.
	 */
	public QuestionRecyclerAdapter(Activity activity,List<TicketDetialFirstModle> mList) {
		this.activity = activity;
		this.data = mList;

	}

	@Override
	public void onBindViewHolder(QuestionViewHolder holder, final int position) {

		// The first progress entry supplies the title, so a model whose progress list is empty
		// throws here.
		holder.title.setText(data.get(position).getData().getProgress().get(0).getDetail());
		holder.success.setText(data.get(position).getData().getScore());
		holder.reply.setText(data.get(position).getData().getId());
		
		holder.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
	}
	
	@Override
	public QuestionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view =View.inflate(activity, ResUtil.getLayoutId(activity, "item_rv_question"), null);
		return new QuestionViewHolder(view);
	}
	
	@Override
	public int getItemCount() {
		// A null list counts as empty instead of throwing.
		return (data == null) ? 0 : data.size();
	}
	
	
}
