/*
 * ChatAdapter rows come from two sources: LyDBManager pages read per uid, and messages that
 * WebSocketService pushes through onMessage. Every message the player writes gets a random msgId
 * and a send status. Each status change is saved to the database and shown in its row. The
 * server's receipt then reaches onSendStatu, which matches rows by msgId. A local picture is first
 * uploaded to /Chat/uploadImg, then sent by the returned URL. FAQ taps and solved or unsolved
 * replies are sent as small JSON action objects over the same socket.
 */
package com.dalnovo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnovo.CSSDK;
import com.dalnovo.adapter.ChatAdapter;
import com.dalnovo.db.LyCsDbHelper;
import com.dalnovo.db.op.LyDBManager;
import com.dalnovo.inf.ChatItemChildOnclickListener;
import com.dalnovo.inf.FqaItemOnclick;
import com.dalnovo.inf.JsonReqHandler;
import com.dalnovo.inf.Lighthouse;
import com.dalnovo.inf.ReplyOnclick;
import com.dalnovo.model.ChatMessageModel;
import com.dalnovo.model.MessageModel;
import com.dalnovo.model.NetException;
import com.dalnovo.model.StatuModel;
import com.dalnovo.model.em.MessageFromType;
import com.dalnovo.model.em.MessageSendType;
import com.dalnovo.service.WebSocketService;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.Tool;
import com.dalnovo.tool.http.HttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The online chat with customer service: WebSocketService's messages in a ChatAdapter (the newest
 * page of the SDK's database when it opens, older pages by pull-down), text and pictures (uploaded,
 * then sent by URL) to send, a failed message sent again by a tap, FAQ suggestions and answers,
 * the transfer to a human agent, and a new session that clears the screen.
 */
public class ChatActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        ChatItemChildOnclickListener, FqaItemOnclick, ReplyOnclick, WebSocketService.ChatListener {
    /**
     * The number of stored messages read per pull-down.
     */
    private static final int PAGE = 10;
    /**
     * The request code that onActivityResult receives after the picture picker.
     */
    private static final int PICK_PICTURE = 1;
    private ChatAdapter adapter;
    private RecyclerView list;
    private SwipeRefreshLayout swipe;
    private EditText input;
    /**
     * Taken from CSSDK when the screen opens; every database load and save here is keyed by it.
     */
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(this, "ilong_ac_chat"));
        // The database must be ready before the first onRefresh below reads from it.
        LyDBManager.initLyDB(new LyCsDbHelper(this));
        uid = CSSDK.getInstance().getUid();
        ((TextView) view("actionBar_tv_title")).setText(ResUtil.getStringId(this, "online_question"));
        // The unread-message area of the action bar is hidden on this screen.
        view("actionBar_rl_msg").setVisibility(View.GONE);
        // These four buttons go to onClick. The send button is the branch that matches no other
        // id.
        for (String id : new String[]{"actionBar_iv_back", "ilong_ac_send_message_bt", "ilong_ac_send_picture_bt",
                "ilong_newsession_creat_bt"}) {
            view(id).setOnClickListener(this);
        }
        input = view("ilong_ac_send_message_et");
        swipe = view("ilong_ac_swipe_ly");
        swipe.setOnRefreshListener(this);
        list = view("ilong_ac_message_list");
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChatAdapter(this, this, this);
        adapter.setFqaItemOnclick(this);
        list.setAdapter(adapter);
        // With the adapter still empty, the load is bounded by Long.MAX_VALUE, which gives the
        // newest page; toBottom then shows its last row.
        onRefresh();
        toBottom();
        // Registered after the adapter exists, so pushed messages always have a list to land in.
        WebSocketService.setChatListener(this);
    }

    /**
     * The cast is unchecked: a wrong target type fails with ClassCastException at the caller's
     * assignment.
     */
    private <T extends View> T view(String name) {
        return (T) findViewById(ResUtil.getId(this, name));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the service stops calling into this screen once it is destroyed.
        WebSocketService.setChatListener(null);
    }

    @Override
    public void onClick(View v) {
        // Read for every click, but only the final send branch uses it.
        String text = input.getText().toString();
        if (v.getId() == ResUtil.getId(this, "actionBar_iv_back")) {
            finish();
        } else if (v.getId() == ResUtil.getId(this, "ilong_ac_send_picture_bt")) {
            startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), PICK_PICTURE);
        } else if (v.getId() == ResUtil.getId(this, "ilong_newsession_creat_bt")) {
            // The screen is cleared even when the "new" action cannot be sent, because send's
            // result is ignored here.
            adapter.clearData();
            WebSocketService.send(action("new"));
        } else if (text.trim().isEmpty()) {
            toast(text.isEmpty() ? "no_empty" : "no_only");
        } else {
            input.setText("");
            add(text, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null when the picker was cancelled, returned no data, or the URI could not be turned
        // into a path; only a real path becomes an image message.
        String path = resultCode == RESULT_OK && data != null ? Tool.uriToURL(this, data.getData()) : null;
        if (path != null) {
            add(path, true);
        }
    }

    /** Loads the page of stored messages before the top row. */
    @Override
    public void onRefresh() {
        ArrayList<Object> rows = adapter.getDatas();
        // The top row's database id bounds the next page. The first row must therefore be a
        // MessageModel, and an empty list starts from Long.MAX_VALUE.
        long before = rows.isEmpty() ? Long.MAX_VALUE : ((MessageModel) rows.get(0)).getDbId();
        adapter.addDatas(LyDBManager.load(uid, before, PAGE));
        // The database read above finishes before this line runs, so the spinner stops right after
        // the rows are added.
        swipe.setRefreshing(false);
    }

    private void toBottom() {
        list.scrollToPosition(adapter.getItemCount() - 1);
    }

    private void toast(String name) {
        Toast.makeText(this, ResUtil.getStringId(this, name), Toast.LENGTH_SHORT).show();
    }

    /** Adds the player's own text or picture at the bottom and sends it. */
    private void add(String content, boolean image) {
        ChatMessageModel message = new ChatMessageModel();
        message.setMessageType(MessageFromType.MYSELF);
        // A random id that onSendStatu later matches against the server's receipt.
        message.setMsgId(UUID.randomUUID().toString());
        message.setContent(content);
        message.setImage(image);
        // Milliseconds, which BaseHolder.showTime formats.
        message.setTime(System.currentTimeMillis());
        adapter.addDatas(message);
        toBottom();
        send(message);
    }

    /** A picture still on the device is uploaded first; the server's receipt makes a message sent. */
    private void send(ChatMessageModel message) {
        // Trace for a picked picture: the content is "/sdcard/x.jpg", so this branch uploads it.
        // The upload then sets the content to an "http" URL and calls send again, and that second
        // call takes the socket branch.
        if (message.isImage() && !message.getContent().startsWith("http")) {
            setStatu(message, MessageSendType.SENDING);
            upload(message);
        } else {
            // A false result from WebSocketService.send marks the message FAIL at once; true
            // leaves it SENDING until the receipt arrives.
            setStatu(message, WebSocketService.send(message) ? MessageSendType.SENDING : MessageSendType.FAIL);
        }
    }

    private void setStatu(ChatMessageModel message, MessageSendType statu) {
        message.setSendStatu(statu);
        // Each status is stored for this uid, so a row reloaded from the database shows its last
        // state.
        LyDBManager.save(uid, message);
        // After a new session has cleared the adapter, the message is no longer there (index -1),
        // and only the database is updated.
        int position = adapter.getDatas().indexOf(message);
        if (position >= 0) {
            adapter.upLoadStatu(position, statu);
        }
    }

    private void upload(final ChatMessageModel message) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", CSSDK.getInstance().getToken());
        // The picture goes to the server as the file at the picked local path.
        params.put("pic", new File(message.getContent()));
        HttpUtil.newHttpsIntance(this).httpsPost(this, CSSDK.getInstance().getApiUrl() + "/Chat/uploadImg", params,
                new JsonReqHandler(params, this) {
                    @Override
                    public void ReqYes(Object reqObject, String content) {
                        JSONObject reply = JSON.parseObject(content);
                        if (reply.getIntValue("code") == 200) {
                            // The server URL replaces the local path, so the next send call sends
                            // the message over the socket.
                            message.setContent(reply.getJSONObject("data").getString("url"));
                            send(message);
                        } else {
                            // A reply with a code other than 200 takes the same failure path as a
                            // network error.
                            ReqNo(reqObject, new NetException(reply.getIntValue("code"), reply.getString("msg")));
                        }
                    }

                    @Override
                    public void ReqNo(Object reqObject, NetException exception) {
                        setStatu(message, MessageSendType.FAIL);
                        toast("image_upfail");
                    }
                });
    }

    /**
     * For example, action("faq").fluentPut("id", 7) builds {"action":"faq","id":7}.
     */
    private static JSONObject action(String name) {
        JSONObject action = new JSONObject();
        action.put("action", name);
        return action;
    }

    @Override
    public void onResendClick(int position) {
        // The tapped row must be a ChatMessageModel. A picture that was never uploaded goes
        // through the upload again.
        send((ChatMessageModel) adapter.getDatas().get(position));
    }

    @Override
    public void fqaOnclick(StatuModel.Fqa fqa, int position) {
        // When the socket cannot send, the player only sees a toast; no row is added.
        if (!WebSocketService.send(action("faq").fluentPut("id", fqa.getId()))) {
            toast("network_anomaly");
        }
    }

    @Override
    public void replySolve(boolean solved, String id) {
        if (WebSocketService.send(action("solve").fluentPut("solved", solved).fluentPut("id", id))) {
            // Rows are unlit only after the answer was sent, so on failure the suggestions stay
            // tappable.
            adapter.clearLight();
        } else {
            toast("network_anomaly");
        }
    }

    @Override
    public void onMessage(MessageModel message) {
        // Incoming rows that can be lit are lit, which makes their FAQ suggestions tappable.
        if (message instanceof Lighthouse) {
            ((Lighthouse) message).setLight(true);
        }
        adapter.addDatas(message);
        toBottom();
    }

    @Override
    public void onSendStatu(String msgId, MessageSendType statu) {
        ArrayList<Object> rows = adapter.getDatas();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof ChatMessageModel) {
                ChatMessageModel row = (ChatMessageModel) rows.get(i);
                // A null msgId updates every row still SENDING; otherwise only the row with that
                // id changes. This path updates the adapter only, not the database.
                if (msgId == null ? row.getSendStatu() == MessageSendType.SENDING : msgId.equals(row.getMsgId())) {
                    adapter.upLoadStatu(i, statu);
                }
            }
        }
    }
}
