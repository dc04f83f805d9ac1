package com.dalnovo.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalnovo.model.TicketForm;

/**
 * A row of the question form; it keeps the form row it shows.
 */
public class TicketHolder extends RecyclerView.ViewHolder {
    protected TicketForm data;

    public TicketHolder(View itemView) {
        super(itemView);
    }

    public void setData(TicketForm data) {
        this.data = data;
    }
}
