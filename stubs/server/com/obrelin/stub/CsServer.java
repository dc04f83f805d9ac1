/*
 * Each HTTP request goes to serve, which parses it into a Request and looks its path up among the
 * open endpoints, then among the token-guarded ones, whose token must map to a Player. The query
 * string is read before the URL-encoded or multipart body, so a body value replaces a query value
 * of the same name. An unknown path gets an empty 404, and a thrown exception becomes a code-500
 * JSON reply. Every other reply goes out with HTTP 200, as raw bytes or as JSON. Signing in keeps
 * one Player per game and uid and issues a new token each time, while earlier tokens still name
 * that player.
 */
package com.obrelin.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the customer-service server (it can't be had here): one small in-memory program,
 * seeded from cs-seed.json, serving the SDK's calls (/Controller/action, token parameter,
 * {"code":200,"data":...}) on 127.0.0.1, the chat socket beside it, and operator endpoints that
 * stand in for the agents' console.
 * Run: mvn -B test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.obrelin.stub.CsServer
 */
public class CsServer {
    public static final int HTTP_PORT = 18080;
    public static final int CHAT_PORT = 18081;

    /** A signed-in player: who they are and what they have done. */
    public static class Player {
        public String uid;
        public String gameId;
        public String language;
        public final Map<String, Object> state = new ConcurrentHashMap<>();
    }

    /** One request: its path, its parameters (query, form or multipart text) and uploaded files. */
    public static class Request {
        public String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public Player player;

        public String get(String name) {
            return params.get(name);
        }
    }

    /** An endpoint: returns the reply object written as JSON, or raw bytes. */
    public interface Api {
        Object handle(Request request) throws Exception;
    }

    private final HttpServer http;
    private final Map<String, Api> apis = new ConcurrentHashMap<>();
    private final Map<String, Api> openApis = new ConcurrentHashMap<>();
    final Map<String, Player> tokens = new ConcurrentHashMap<>();
    final Map<String, Player> players = new ConcurrentHashMap<>();
    public JSONObject seed;
    public final int httpPort;
    public final HelpApi help;
    public final TicketApi tickets;
    public final MyTicketApi myTickets;
    /** Every question sent, in the order sent; serials count up from 1001. */
    public final List<Question> questions = new CopyOnWriteArrayList<>();
    public final ChatSocket chat;

    public CsServer(int httpPort, int chatPort) throws IOException {
        this.httpPort = httpPort;
        seed = JSON.parseObject(readAll(CsServer.class.getResourceAsStream("/cs-seed.json")));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::serve);
        registerOpen("/User/getToken", this::getToken);
        help = new HelpApi(this);
        tickets = new TicketApi(this);
        myTickets = new MyTicketApi(this);
        chat = new ChatSocket(this, chatPort);
    }

    public CsServer start() {
        http.start();
        chat.start();
        return this;
    }

    public void stop() throws InterruptedException {
        http.stop(0);
        chat.stop();
    }

    /** An endpoint that needs a valid token: request.player is the token's player. */
    public void register(String path, Api api) {
        apis.put(path, api);
    }

    /** An endpoint without a token (sign-in, operator console, pictures). */
    public void registerOpen(String path, Api api) {
        openApis.put(path, api);
    }

    public static Map<String, Object> ok(Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", 200);
        reply.put("data", data);
        return reply;
    }

    public static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        return reply;
    }

    public synchronized String nextSerial() {
        return String.valueOf(1001 + questions.size());
    }

    public Player playerByToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** The player of a game's account, for the operator endpoints. */
    public Player player(String gameId, String uid) {
        return players.get(gameId + "/" + uid);
    }

    /** Sign-in: the app must be known, the game one of its games, the sign md5(appid+game_id+uid+key). */
    private Object getToken(Request r) throws Exception {
        JSONObject app = seed.getJSONObject("apps").getJSONObject(String.valueOf(r.get("appid")));
        String uid = r.get("uid");
        if (app == null || uid == null || uid.isEmpty() || !app.getJSONArray("games").contains(r.get("game_id"))) {
            return fail(401, "unknown app, game or account");
        }
        if (!md5(r.get("appid") + r.get("game_id") + uid + app.getString("key")).equals(r.get("sign"))) {
            return fail(403, "bad sign");
        }
        Player player = players.computeIfAbsent(r.get("game_id") + "/" + uid, k -> new Player());
        player.uid = uid;
        player.gameId = r.get("game_id");
        player.language = r.get("language");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, player);
        Map<String, Object> data = new HashMap<>();
        data.put("token", token);
        return ok(data);
    }

    private void serve(HttpExchange ex) throws IOException {
        Object reply;
        try {
            Request r = parse(ex);
            Api api = openApis.get(r.path);
            if (api == null && (api = apis.get(r.path)) != null) {
                r.player = playerByToken(r.get("token"));
                if (r.player == null) {
                    api = q -> fail(401, "invalid token");
                }
            }
            reply = api == null ? null : api.handle(r);
        } catch (Exception e) {
            e.printStackTrace();
            reply = fail(500, String.valueOf(e));
        }
        if (reply == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] body = reply instanceof byte[] ? (byte[]) reply : JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Request parse(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.path = ex.getRequestURI().getPath();
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readBytes(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), r);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Each part: headers, a blank line, its bytes up to CRLF--boundary; a part with a filename is a file. */
    private static void parseMultipart(byte[] body, String boundary, Request r) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int headStart = start + delimiter.length() + 2;
            int headEnd = text.indexOf("\r\n\r\n", headStart);
            int next = text.indexOf("\r\n" + delimiter, headEnd);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = text.substring(headStart, headEnd);
            String name = attribute(head, "name");
            String filename = attribute(head, "filename");
            byte[] value = text.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            if (filename != null) {
                r.files.put(name, value);
            } else {
                r.params.put(name, new String(value, StandardCharsets.UTF_8));
            }
            start = next + 2;
        }
    }

    private static String attribute(String head, String name) {
        int at = head.indexOf(" " + name + "=\"");
        if (at < 0) {
            return null;
        }
        int from = at + name.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String readAll(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    public static void main(String[] args) throws Exception {
        new CsServer(HTTP_PORT, CHAT_PORT).start();
        System.out.println("customer-service stub server: http://127.0.0.1:" + HTTP_PORT + "  chat ws://127.0.0.1:" + CHAT_PORT);
    }
}
