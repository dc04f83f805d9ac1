package com.dalnovo.inf;

/**
 * Told the number of agent messages the player has not read yet.
 */
public interface UnReadMsgListener {
    void updateMsgNum(int count);
}
