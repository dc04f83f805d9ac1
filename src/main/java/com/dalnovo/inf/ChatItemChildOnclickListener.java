package com.dalnovo.inf;

/**
 * A tap on a chat row's failed mark: the message at position is sent again.
 */
public interface ChatItemChildOnclickListener {
    void onResendClick(int position);
}
