package com.dalnovo.model;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.dalnovo.model.em.MessageFromType;

/**
 * A chat row as the chat socket and the SDK's database carry it (JSON: messageType, msgId, time,
 * content and the fields of its kind). Queue notices and notes are plain MessageModels.
 */
public class MessageModel {
    private MessageFromType messageType;
    private String msgId;
    private String content;
    private long time;
    private long dbId;

    /** The row of the JSON's messageType. */
    public static MessageModel parse(JSONObject json) {
        switch (MessageFromType.valueOf(json.getString("messageType"))) {
            case MYSELF:
            case SERVICE:
                return json.toJavaObject(ChatMessageModel.class);
            case FQA:
                return json.toJavaObject(FqaModel.class);
            case FQA_REPLY:
            case FQA_REPLY_NORESULT:
                return json.toJavaObject(SysReplyModel.class);
            default:
                return json.toJavaObject(MessageModel.class);
        }
    }

    public MessageFromType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageFromType messageType) {
        this.messageType = messageType;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /** The database row (its _id), which orders the history. */
    @JSONField(serialize = false)
    public long getDbId() {
        return dbId;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }
}
