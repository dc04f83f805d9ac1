package com.dalnovo.db.op;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.dalnovo.db.LyCsDbHelper;
import com.dalnovo.model.ChatMessageModel;
import com.dalnovo.model.MessageModel;
import com.dalnovo.model.em.MessageSendType;

import java.util.ArrayList;

/**
 * The SDK's access to its database: each player's chat history (uid: the signed-in account).
 */
public class LyDBManager {
    private static LyCsDbHelper helper;

    /** The newest helper is kept (each screen passes its own); the one it replaces is closed. */
    public static synchronized void initLyDB(LyCsDbHelper dbHelper) {
        if (helper != null && helper != dbHelper) {
            helper.close();
        }
        helper = dbHelper;
    }

    /** Stores a message, or updates the stored one with its msg_id; a new row's _id becomes its dbId. */
    public static void save(String uid, MessageModel message) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("msg_id", message.getMsgId());
        values.put("body", JSON.toJSONString(message));
        if (message instanceof ChatMessageModel && ((ChatMessageModel) message).getSendStatu() != null) {
            values.put("send_statu", ((ChatMessageModel) message).getSendStatu().name());
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.update(LyCsDbHelper.TABLE_MESSAGE, values, "uid=? AND msg_id=?", new String[]{uid, message.getMsgId()}) == 0) {
            message.setDbId(db.insert(LyCsDbHelper.TABLE_MESSAGE, null, values));
        }
    }

    /** Sets the send state of one message, or (msgId null) of every message still sending. */
    public static void setStatu(String uid, String msgId, MessageSendType statu) {
        ContentValues values = new ContentValues();
        values.put("send_statu", statu.name());
        helper.getWritableDatabase().update(LyCsDbHelper.TABLE_MESSAGE, values,
                msgId == null ? "uid=? AND send_statu=?" : "uid=? AND msg_id=?",
                new String[]{uid, msgId == null ? MessageSendType.SENDING.name() : msgId});
    }

    /** The count newest messages stored before row before (a dbId), oldest first. */
    public static ArrayList<Object> load(String uid, long before, int count) {
        ArrayList<Object> messages = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query(LyCsDbHelper.TABLE_MESSAGE,
                new String[]{"_id", "body", "send_statu"}, "uid=? AND _id<?", new String[]{uid, String.valueOf(before)},
                null, null, "_id DESC", String.valueOf(count));
        while (cursor.moveToNext()) {
            MessageModel message = MessageModel.parse(JSON.parseObject(cursor.getString(1)));
            message.setDbId(cursor.getLong(0));
            if (!cursor.isNull(2)) {
                ((ChatMessageModel) message).setSendStatu(MessageSendType.valueOf(cursor.getString(2)));
            }
            messages.add(0, message);
        }
        cursor.close();
        return messages;
    }
}
