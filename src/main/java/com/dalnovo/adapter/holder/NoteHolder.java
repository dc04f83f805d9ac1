/*
 * Shows a MessageModel's content in a single text view, without a time.
 */
package com.dalnovo.adapter.holder;

import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnovo.model.MessageModel;

/**
 * A note of the server in the chat (ilong_chat_note).
 */
public class NoteHolder extends BaseHolder {
    private final TextView text;

    public NoteHolder(int layoutId, ViewGroup parent, int viewType) {
        super(layoutId, parent);
        text = find("chat_note_text");
    }

    @Override
    public void refreshData(Object data, int position) {
        text.setText(((MessageModel) data).getContent());
    }
}
