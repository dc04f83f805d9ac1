package com.dalnovo.adapter.holder;

import android.view.ViewGroup;

/**
 * No FAQ found for a typed question (ilong_chat_reply_noresult): while lit, its button
 * (ilong_chat_reply_negative) asks for a human agent.
 */
public class SysReplyNoSearchResultHolder extends SysReplyHolder {

    public SysReplyNoSearchResultHolder(int layoutId, ViewGroup parent, int viewType) {
        super(layoutId, parent, viewType);
    }
}
