package com.dalnovo.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.dalnovo.model.em.MessageSendType;

/**
 * A message of the player (MYSELF) or of an agent (SERVICE): text, or a picture's URL (a path on
 * the device until it is uploaded); the player's own ones have a send state.
 */
public class ChatMessageModel extends MessageModel {
    private boolean image;
    private MessageSendType sendStatu;

    public boolean isImage() {
        return image;
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    @JSONField(serialize = false)
    public MessageSendType getSendStatu() {
        return sendStatu;
    }

    public void setSendStatu(MessageSendType sendStatu) {
        this.sendStatu = sendStatu;
    }
}
