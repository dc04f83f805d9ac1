package com.dalnovo.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalnovo.tool.ResUtil;

/**
 * One entry of a question's progress (item_myticket_progress): its heading, the question and its
 * time, the player's text, and the agent's reply when there is one.
 */
public class ProgressHolder extends RecyclerView.ViewHolder {
    public TextView theme;
    public TextView title;
    public TextView timeMain;
    public View lineMain;
    public TextView textUser;
    public TextView timeUser;
    public TextView textReply;
    public TextView timeReply;
    public View lineReply;
    public View lineDotGray;

    /**
     * Each view is found by its name through ResUtil and is null when the layout lacks it. The
     * adapter fills the public fields directly: a heading group (theme, title, time and its line),
     * a gray dot line, the player's text and time, and the reply's line, text and time.
     */
    public ProgressHolder(View v) {
        super(v);
        lineMain = v.findViewById(ResUtil.getId(v.getContext(), "iong_progress_main"));
        theme = (TextView) v.findViewById(ResUtil.getId(v.getContext(), "question_iv"));
        title = (TextView) v.findViewById(ResUtil.getId(v.getContext(), "question_title"));
        timeMain = (TextView) v.findViewById(ResUtil.getId(v.getContext(), "qusetion_tm1"));
        lineDotGray = v.findViewById(ResUtil.getId(v.getContext(), "ilong_line_dot_gray"));
        textUser = (TextView) v.findViewById(ResUtil.getId(v.getContext(), "qusetion_success"));
        timeUser = (TextView) v.findViewById(ResUtil.getId(v.getContext(), "qusetion_tm2"));
        lineReply = v.findViewById(ResUtil.getId(v.getContext(), "ilong_line_reply"));
        textReply = (TextView) v.findViewById(ResUtil.getId(v.getContext(), "qusetion_reply"));
        timeReply = (TextView) v.findViewById(ResUtil.getId(v.getContext(), "qusetion_tm3"));
    }
}
