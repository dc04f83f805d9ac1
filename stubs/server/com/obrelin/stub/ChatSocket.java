package com.obrelin.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The chat socket (ws://127.0.0.1:port/?token=…, JSON both ways, rows as {messageType, msgId,
 * time, …}) and the chat's HTTP endpoints. A player's message is receipted ({"ack": msgId}); until
 * the player asks for a human agent, a typed question is searched in the seed's "faq" section
 * and answered with suggestions (FQA, list of {id, title}) or no result (FQA_REPLY_NORESULT).
 * {"action":"faq","id"} gets that FAQ's answer (FQA_REPLY, fqa), {"action":"solve","solved","id"}
 * a note (NOTE) or, not solved, a place in the human agents' queue (REQUEST);
 * {"action":"new"} starts over. /Operator/chat stands in for the agents' console: its text or
 * picture reaches the player's socket (SERVICE) and takes them off the queue.
 */
public class ChatSocket {
    private final CsServer server;
    private final int port;
    private WebSocketServer socket;
    /** The open socket of each connected player. */
    public final Map<CsServer.Player, WebSocket> online = new ConcurrentHashMap<>();
    /** Players waiting for a human agent, first come first served. */
    public final List<CsServer.Player> queue = new CopyOnWriteArrayList<>();
    private final List<byte[]> pictures = new CopyOnWriteArrayList<>();

    ChatSocket(CsServer server, int port) {
        this.server = server;
        this.port = port;
        server.register("/Chat/uploadImg", this::uploadImg);
        server.registerOpen("/Chat/img", r -> pictures.get(Integer.parseInt(r.get("id"))));
        server.registerOpen("/Operator/chat", this::operatorChat);
    }

    /** A new server each time (one can be started only once), on a reused address: a test can restart it at once. */
    public void start() {
        final CountDownLatch started = new CountDownLatch(1);
        socket = new WebSocketServer(new InetSocketAddress("127.0.0.1", port)) {
            @Override
            public void onStart() {
                started.countDown();
            }

            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                String path = handshake.getResourceDescriptor();
                int at = path.indexOf("token=");
                CsServer.Player player = server.playerByToken(at < 0 ? null : path.substring(at + 6));
                if (player == null) {
                    conn.close(CloseFrame.POLICY_VALIDATION, "invalid token");
                    return;
                }
                conn.setAttachment(player);
                online.put(player, conn);
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                if (conn.getAttachment() != null) {
                    online.remove(conn.<CsServer.Player>getAttachment(), conn);
                }
            }

            @Override
            public void onMessage(WebSocket conn, String text) {
                receive(conn.getAttachment(), JSON.parseObject(text));
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                ex.printStackTrace();
            }
        };
        socket.setReuseAddr(true);
        socket.start();
        try {
            started.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void stop() throws InterruptedException {
        socket.stop();
    }

    private void receive(CsServer.Player player, JSONObject m) {
        String action = m.getString("action");
        if (action == null) { // the player's text or picture
            send(player, Collections.singletonMap("ack", m.getString("msgId")));
            if (!player.state.containsKey("chatHuman") && !m.getBooleanValue("image")) {
                search(player, m.getString("content"));
            }
        } else if ("faq".equals(action)) {
            JSONObject fqa = server.help.question(m.getString("id"));
            send(player, fqa == null ? row("FQA_REPLY_NORESULT", "content", m.getString("id")) : row("FQA_REPLY", "fqa", fqa));
        } else if ("solve".equals(action) && m.getBooleanValue("solved")) {
            send(player, row("NOTE", "content", say(player, "感谢您的反馈", "Thank you for your feedback", "感謝您的回饋")));
        } else if ("solve".equals(action)) {
            player.state.put("chatHuman", true);
            if (!queue.contains(player)) {
                queue.add(player);
            }
            int ahead = queue.indexOf(player);
            send(player, row("REQUEST", "content", say(player, "已为您转接人工客服，您前面还有" + ahead + "位玩家",
                    "You are being transferred to an agent. Players ahead of you: " + ahead,
                    "已為您轉接人工客服，您前面還有" + ahead + "位玩家")));
        } else if ("new".equals(action)) {
            queue.remove(player);
            player.state.remove("chatHuman");
        }
    }

    /** Questions whose title or content holds a word (2 letters or more) of the text. */
    private void search(CsServer.Player player, String text) {
        JSONArray found = new JSONArray();
        for (JSONObject q : server.help.questions()) {
            String in = (q.getString("title") + " " + q.getString("content")).toLowerCase();
            for (String word : text.toLowerCase().split("[\\s\\p{Punct}，。？！、]+")) {
                if (word.length() > 1 && in.contains(word)) {
                    found.add(new JSONObject().fluentPut("id", q.getString("id")).fluentPut("title", q.getString("title")));
                    break;
                }
            }
        }
        send(player, found.isEmpty() ? row("FQA_REPLY_NORESULT", "content", text) : row("FQA", "list", found));
    }

    private static String say(CsServer.Player player, String zhCN, String en, String zhTW) {
        return "en".equals(player.language) ? en : "zh-TW".equals(player.language) ? zhTW : zhCN;
    }

    private static Map<String, Object> row(String type, String key, Object value) {
        Map<String, Object> row = new HashMap<>();
        row.put("messageType", type);
        row.put("msgId", UUID.randomUUID().toString());
        row.put("time", System.currentTimeMillis());
        row.put(key, value);
        return row;
    }

    private boolean send(CsServer.Player player, Object message) {
        WebSocket conn = player == null ? null : online.get(player);
        if (conn == null) {
            return false;
        }
        conn.send(JSON.toJSONString(message));
        return true;
    }

    /** The agents' console: game_id and uid name the player, text or image (a URL) the agent's message. */
    private Object operatorChat(CsServer.Request r) {
        CsServer.Player player = server.player(r.get("game_id"), r.get("uid"));
        String image = r.get("image");
        Map<String, Object> row = row("SERVICE", "content", image != null ? image : r.get("text"));
        row.put("image", image != null);
        if (!send(player, row)) {
            return CsServer.fail(404, "player not online");
        }
        queue.remove(player);
        return CsServer.ok(row.get("msgId"));
    }

    /** A chat picture ("pic"), served back at the URL returned. */
    private synchronized Object uploadImg(CsServer.Request r) {
        byte[] pic = r.files.get("pic");
        if (pic == null || pic.length == 0) {
            return CsServer.fail(400, "no picture");
        }
        pictures.add(pic);
        return CsServer.ok(Collections.singletonMap("url",
                "http://127.0.0.1:" + server.httpPort + "/Chat/img?id=" + (pictures.size() - 1)));
    }
}
