package com.dalnovo.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnovo.CSSDK;
import com.dalnovo.db.LyCsDbHelper;
import com.dalnovo.db.op.LyDBManager;
import com.dalnovo.model.MessageModel;
import com.dalnovo.model.em.MessageFromType;
import com.dalnovo.model.em.MessageSendType;
import com.dalnovo.utils.Logd;
import com.dalnovo.utils.MsgHelper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the chat connection of the signed-in player: CSSDK's chat URL with the player's token,
 * made again a second after it drops. Messages are JSON both ways (MessageModel; the server's
 * receipt of a sent message is {"ack": msgId}). Every message is stored in the SDK's database;
 * the chat screen gets them while it is open, even when covered, and while it is not, agent
 * messages count as unread (MsgHelper: the game's and the action bars' badges).
 */
public class WebSocketService extends Service {
    private static final String TAG = "WebSocketService";

    /** The chat screen while it is open. */
    public interface ChatListener {
        void onMessage(MessageModel message);

        /** A sent message's new state; msgId null: every message still sending. */
        void onSendStatu(String msgId, MessageSendType statu);
    }

    private static WebSocketService instance;
    private static ChatListener chatListener;
    private static int unread;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ScheduledExecutorService reconnect = Executors.newSingleThreadScheduledExecutor();
    private volatile WebSocketClient client;
    private volatile boolean stopped;

    public static void actionStart(Context context) {
        context.startService(new Intent(context, WebSocketService.class));
    }

    public static void actionStop(Context context) {
        context.stopService(new Intent(context, WebSocketService.class));
    }

    /** The chat screen opens (its unread messages are read), or closes (null). */
    public static void setChatListener(ChatListener listener) {
        chatListener = listener;
        if (listener != null) {
            unread = 0;
            MsgHelper.getInstance().setCount(0);
        }
    }

    /** Sends a message or a request as JSON; false when the chat is not connected. */
    public static boolean send(Object message) {
        WebSocketClient client = instance == null ? null : instance.client;
        if (client == null) {
            return false;
        }
        try {
            client.send(JSON.toJSONString(message));
            return true;
        } catch (WebsocketNotConnectedException e) {
            return false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LyDBManager.initLyDB(new LyCsDbHelper(this));
        connectChat();
    }

    /** Synchronized with onDestroy, so a reconnection under way can't outlive the service. */
    private synchronized void connectChat() {
        String token = CSSDK.getInstance().getToken();
        if (stopped || token == null) {
            return;
        }
        client = new WebSocketClient(URI.create(CSSDK.getInstance(this).getChatUrl() + "/?token=" + token)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                Logd.i(TAG, "connected");
            }

            @Override
            public void onMessage(final String text) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        receive(JSON.parseObject(text));
                    }
                });
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                if (code != CloseFrame.NEVER_CONNECTED) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            failSending();
                        }
                    });
                }
                // a refused token is not tried again
                if (!stopped && code != CloseFrame.POLICY_VALIDATION) {
                    reconnect.schedule(new Runnable() {
                        @Override
                        public void run() {
                            connectChat();
                        }
                    }, 1, TimeUnit.SECONDS);
                }
            }

            @Override
            public void onError(Exception ex) {
                Logd.e(TAG, String.valueOf(ex));
            }
        };
        client.connect();
    }

    /** On the main thread: a receipt, or a message to store and show, or count while the chat is closed. */
    private void receive(JSONObject json) {
        String uid = CSSDK.getInstance().getUid();
        String ack = json.getString("ack");
        if (ack != null) {
            LyDBManager.setStatu(uid, ack, MessageSendType.SUCCESS);
            if (chatListener != null) {
                chatListener.onSendStatu(ack, MessageSendType.SUCCESS);
            }
            return;
        }
        MessageModel message = MessageModel.parse(json);
        LyDBManager.save(uid, message);
        if (chatListener != null) {
            chatListener.onMessage(message);
        } else if (message.getMessageType() == MessageFromType.SERVICE) {
            MsgHelper.getInstance().setCount(++unread);
        }
    }

    /** The connection is gone: messages still waiting for the server's receipt have failed. */
    private void failSending() {
        LyDBManager.setStatu(CSSDK.getInstance().getUid(), null, MessageSendType.FAIL);
        if (chatListener != null) {
            chatListener.onSendStatu(null, MessageSendType.FAIL);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (this) {
            stopped = true;
            if (client != null) {
                client.close();
            }
        }
        reconnect.shutdownNow();
        if (instance == this) {
            instance = null;
        }
        unread = 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
