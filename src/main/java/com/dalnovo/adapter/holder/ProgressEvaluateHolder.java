package com.dalnovo.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalnovo.model.TicketDetialFirstModle;

/**
 * The evaluation row under a question's progress (ilong_ticket_evaluate).
 */
public class ProgressEvaluateHolder extends RecyclerView.ViewHolder {
    private TicketDetialFirstModle mainData;

    public ProgressEvaluateHolder(View v, TicketDetialFirstModle mainData) {
        super(v);
        this.mainData = mainData;
    }

    public void checkData(TicketDetialFirstModle mainData) {
        this.mainData = mainData; // TODO issue 7
    }
}
