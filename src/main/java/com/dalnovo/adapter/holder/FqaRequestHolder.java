/*
 * Binds a MessageModel's content and time into the two text views that the constructor finds by
 * name in the layout.
 */
package com.dalnovo.adapter.holder;

import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnovo.model.MessageModel;

/**
 * The queue notice of a transfer to a human agent (ilong_chat_fqa_request).
 */
public class FqaRequestHolder extends BaseHolder {
    private final TextView content;
    private final TextView time;

    public FqaRequestHolder(int layoutId, ViewGroup parent, int viewType) {
        super(layoutId, parent);
        content = find("ilong_chat_request_context");
        time = find("ilong_chat_request_time");
    }

    @Override
    public void refreshData(Object data, int position) {
        MessageModel message = (MessageModel) data;
        content.setText(message.getContent());
        showTime(time, message.getTime());
    }
}
