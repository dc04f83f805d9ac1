/*
 * Shows a row of FAQ suggestions with its time. The row's own list gets its layout manager once.
 * Each bind builds a new FqaListAdapter from the FqaModel's list and its lit flag, and passes it
 * the FAQ tap and reply callbacks. setReplyOnclickListener must run before refreshData, or the
 * adapter receives a null reply callback.
 */
package com.dalnovo.adapter.holder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnovo.adapter.FqaListAdapter;
import com.dalnovo.inf.FqaItemOnclick;
import com.dalnovo.inf.ReplyOnclick;
import com.dalnovo.model.FqaModel;

/**
 * FAQ suggestions (ilong_chat_fqa) in a FqaListAdapter; they can be tapped while the row is lit.
 */
public class FqaHolder extends BaseHolder {
    private final RecyclerView list;
    private final TextView time;
    private final FqaItemOnclick fqaItemOnclick;
    private ReplyOnclick replyOnclick;

    public FqaHolder(int layoutId, ViewGroup parent, int viewType, FqaItemOnclick fqaItemOnclick) {
        super(layoutId, parent);
        this.fqaItemOnclick = fqaItemOnclick;
        list = find("ilong_chat_fqa_list");
        // The layout manager is set once here, while a new adapter is built at every bind.
        list.setLayoutManager(new LinearLayoutManager(parent.getContext()));
        time = find("ilong_chat_fqa_time");
    }

    public void setReplyOnclickListener(ReplyOnclick replyOnclick) {
        this.replyOnclick = replyOnclick;
    }

    @Override
    public void refreshData(Object data, int position) {
        FqaModel model = (FqaModel) data;
        showTime(time, model.getTime());
        // The lit flag is read at bind time, so a row unlit later only changes once it is bound
        // again.
        list.setAdapter(new FqaListAdapter(model.getList(), itemView.getContext(), model.hasLight(), false,
                fqaItemOnclick, replyOnclick));
    }
}
