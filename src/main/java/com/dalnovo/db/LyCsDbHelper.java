package com.dalnovo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's database: the chat history.
 */
public class LyCsDbHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "ly_cs.db";
    public static final String TABLE_MESSAGE = "chat_message";

    public LyCsDbHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // body: the message's JSON (MessageModel); send_statu: a MessageSendType name, for own messages
        db.execSQL("CREATE TABLE " + TABLE_MESSAGE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, msg_id TEXT,"
                + " body TEXT, send_statu TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE);
        onCreate(db);
    }
}
