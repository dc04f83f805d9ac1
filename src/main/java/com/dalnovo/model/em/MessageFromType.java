package com.dalnovo.model.em;

/**
 * Where a chat row comes from; ChatAdapter uses the ordinals as view types, and the chat's JSON
 * names them in "messageType".
 */
public enum MessageFromType {
    MYSELF, SERVICE, FQA, FQA_REPLY, FQA_REPLY_NORESULT, REQUEST, NOTE
}
