package com.obrelin.stub;

import static com.obrelin.stub.CsServer.fail;
import static com.obrelin.stub.CsServer.ok;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Asking a question: the categories (/Ticket/getClass), a category's form (/Ticket/form), pictures
 * (/Ticket/uploadImg, served back by the open /Ticket/pic) and sending (/Ticket/apply), which
 * stores the question in server.questions. Categories and forms are the seed's "ticketClasses".
 */
public class TicketApi {
    private final CsServer server;
    /** Uploaded pictures by name. */
    private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();

    TicketApi(CsServer server) {
        this.server = server;
        server.register("/Ticket/getClass", this::classes);
        server.register("/Ticket/form", r -> ok(form(r.player, r.get("id"), r.get("pid"))));
        server.register("/Ticket/uploadImg", this::uploadImg);
        server.registerOpen("/Ticket/pic", r -> pictures.get(r.get("name")));
        server.register("/Ticket/apply", this::apply);
    }

    /** Level-1 categories (id, name), each with its level-2 ones (id, pid, name). */
    private Object classes(CsServer.Request r) {
        JSONArray list = new JSONArray();
        for (Object o : server.seed.getJSONArray("ticketClasses")) {
            JSONObject lv1 = (JSONObject) o;
            JSONArray children = new JSONArray();
            for (Object c : lv1.getJSONArray("children")) {
                JSONObject lv2 = category(((JSONObject) c).getString("id"));
                lv2.remove("form");
                children.add(lv2);
            }
            list.add(new JSONObject().fluentPut("id", lv1.get("id")).fluentPut("name", lv1.get("name")).fluentPut("children", children));
        }
        return ok(list);
    }

    /** A copy of the level-2 category's seed entry with its level-1 id as "pid", or null. */
    private JSONObject category(String id) {
        for (Object o : server.seed.getJSONArray("ticketClasses")) {
            for (Object c : ((JSONObject) o).getJSONArray("children")) {
                if (((JSONObject) c).getString("id").equals(id)) {
                    return ((JSONObject) ((JSONObject) c).clone()).fluentPut("pid", ((JSONObject) o).get("id"));
                }
            }
        }
        return null;
    }

    /** The player's question with this serial, or null. */
    private Question question(CsServer.Player player, String serial) {
        for (Question q : server.questions) {
            if (q.player == player && q.serial.equals(serial)) {
                return q;
            }
        }
        return null;
    }

    /**
     * The form's rows: the level-2 category's; for a follow-up (id "0", pid the serial it joins)
     * the joined question's detail and pictures rows. Empty for an unknown category or question.
     */
    private List<Object> form(CsServer.Player player, String id, String pid) {
        Question joined = "0".equals(id) ? question(player, pid) : null;
        JSONObject category = category(joined != null ? joined.classLv2 : id);
        List<Object> rows = new ArrayList<>();
        for (Object row : category == null ? new JSONArray() : category.getJSONArray("form")) {
            String rowId = ((JSONObject) row).getString("id");
            if (joined == null || rowId.equals("detail") || rowId.equals("pictures")) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Keeps a JPEG or PNG sent as "pic"; answers the URL it is served at. */
    private Object uploadImg(CsServer.Request r) {
        byte[] pic = r.files.get("pic");
        boolean jpeg = pic != null && pic.length > 3 && (pic[0] & 0xff) == 0xff && (pic[1] & 0xff) == 0xd8;
        boolean png = pic != null && pic.length > 3 && (pic[0] & 0xff) == 0x89 && pic[1] == 'P' && pic[2] == 'N' && pic[3] == 'G';
        if (!jpeg && !png) {
            return fail(400, "not a jpg or png picture");
        }
        String name = UUID.randomUUID() + (jpeg ? ".jpg" : ".png");
        pictures.put(name, pic);
        return ok(picUrl(name));
    }

    private String picUrl(String name) {
        return "http://127.0.0.1:" + server.httpPort + "/Ticket/pic?name=" + name;
    }

    /**
     * Stores a question: every required row of its form answered (contact and pictures at the top
     * level, the others in the "content" JSON), every picture one uploaded here. A follow-up (pid)
     * must join one of the player's questions and takes its category.
     */
    private Object apply(CsServer.Request r) {
        String pid = r.params.getOrDefault("pid", "");
        Question joined = question(r.player, pid);
        if (!pid.isEmpty() && joined == null) {
            return fail(404, "no such question");
        }
        String classLv2 = joined != null ? joined.classLv2 : r.get("quest_class_lv2");
        JSONObject category = category(classLv2);
        JSONObject content = JSON.parseObject(r.get("content"));
        if (category == null || content == null) {
            return fail(400, "unknown category or no content");
        }
        for (Object o : form(r.player, joined != null ? "0" : classLv2, pid)) {
            JSONObject row = (JSONObject) o;
            String id = row.getString("id");
            String value = id.equals("contact") || id.equals("pictures") ? r.get(id) : content.getString(id);
            if ("1".equals(row.getString("must")) && (value == null || value.trim().isEmpty())) {
                return fail(400, row.getString("label") + " is required");
            }
        }
        Question q = new Question();
        for (String url : r.params.getOrDefault("pictures", "").split(",")) {
            if (!url.isEmpty()) {
                if (!url.startsWith(picUrl("")) || !pictures.containsKey(url.substring(picUrl("").length()))) {
                    return fail(400, "unknown picture " + url);
                }
                q.pictures.add(url);
            }
        }
        q.pid = pid;
        q.player = r.player;
        q.classLv1 = category.getString("pid");
        q.classLv2 = classLv2;
        q.classText = category.getString("name");
        q.content = r.get("content");
        q.contact = r.params.getOrDefault("contact", "");
        q.createTime = System.currentTimeMillis() / 1000;
        synchronized (server) {
            q.serial = server.nextSerial();
            server.questions.add(q);
        }
        return ok(q.serial);
    }
}
