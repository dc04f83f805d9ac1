package com.dalnovo.model.em;

/**
 * The states of a message the player sends: on its way until the server's receipt, then sent, or
 * failed (and sent again by a tap).
 */
public enum MessageSendType {
    SENDING, SUCCESS, FAIL
}
