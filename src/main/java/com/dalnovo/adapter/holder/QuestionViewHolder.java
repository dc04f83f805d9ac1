/*
 * Finds the four views of a question row once, when the holder is made, so binding a row only sets
 * their text and image.
 */
package com.dalnovo.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnovo.tool.ResUtil;

/**
 * A row of QuestionRecyclerAdapter (item_rv_question).
 */
public class QuestionViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView success;
    public TextView reply;
    public ImageView iv;

    /**
     * Each view is found by name through ResUtil, and a name that is not in the row's layout
     * leaves its field null.
     */
    public QuestionViewHolder(View v) {
        super(v);
        title = (TextView) v.findViewById(ResUtil.getId(v.getContext(), "question_title"));
        success = (TextView) v.findViewById(ResUtil.getId(v.getContext(), "qusetion_success"));
        reply = (TextView) v.findViewById(ResUtil.getId(v.getContext(), "qusetion_reply"));
        iv = (ImageView) v.findViewById(ResUtil.getId(v.getContext(), "question_iv"));
    }
}
