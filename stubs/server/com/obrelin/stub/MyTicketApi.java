package com.obrelin.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The player's questions: list, detail, progress, evaluation and its reasons; the operator's reply.
 * Status texts and reasons come from the seed's "my_questions" section, in the player's language.
 */
public class MyTicketApi {
    private final CsServer server;

    MyTicketApi(CsServer server) {
        this.server = server;
        server.register("/Ticket/lists", this::lists);
        server.register("/Ticket/view", this::view);
        server.register("/Ticket/progress", this::progress);
        server.register("/Ticket/feedback", this::feedback);
        server.register("/Config/getConfig", this::config);
        server.registerOpen("/Operator/reply", this::reply);
    }

    /** The player's questions that are not follow-ups, newest first, one page. */
    private Object lists(CsServer.Request r) {
        List<Question> mine = new ArrayList<>();
        for (Question q : server.questions) {
            if (q.player == r.player && q.pid.isEmpty()) {
                mine.add(q);
            }
        }
        if (mine.isEmpty()) {
            return CsServer.fail(201, "no questions");
        }
        mine.sort(Comparator.comparingLong((Question q) -> q.createTime).thenComparing(q -> q.serial).reversed());
        int size = Integer.parseInt(r.params.getOrDefault("size", "10"));
        int from = Math.min(mine.size(), (Integer.parseInt(r.params.getOrDefault("page", "1")) - 1) * size);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Question q : mine.subList(from, Math.min(mine.size(), from + size))) {
            Map<String, Object> row = new HashMap<>();
            row.put("serial", q.serial);
            row.put("quest_class_lv2_text", q.classText);
            row.put("create_time", String.valueOf(q.createTime));
            row.put("status", q.status);
            row.put("status_text", statusText(q, r.player));
            list.add(row);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("list", list);
        data.put("total", mine.size());
        return CsServer.ok(data);
    }

    private Object view(CsServer.Request r) {
        Question q = mine(r);
        if (q == null) {
            return CsServer.fail(404, "no such question");
        }
        Map<String, Object> data = new HashMap<>();
        data.put("quest_class_lv2_text", q.classText);
        data.put("create_time", String.valueOf(q.createTime));
        data.put("status", q.status);
        data.put("status_text", statusText(q, r.player));
        data.put("content", q.content);
        data.put("contact", q.contact);
        data.put("response", q.response);
        data.put("pictures", q.pictures);
        data.put("score", q.score);
        List<String> names = new ArrayList<>();
        for (Object reason : reasons(r.player)) {
            if (q.feedback.contains(((JSONObject) reason).getString("id"))) {
                names.add(((JSONObject) reason).getString("name"));
            }
        }
        data.put("feedback", names);
        return CsServer.ok(data);
    }

    /** A question and its follow-ups, each with the player's text and the agent's reply. */
    private Object progress(CsServer.Request r) {
        Question q = mine(r);
        if (q == null) {
            return CsServer.fail(404, "no such question");
        }
        List<Question> entries = new ArrayList<>();
        entries.add(q);
        for (Question f : server.questions) {
            if (f.pid.equals(q.serial)) {
                entries.add(f);
            }
        }
        List<Map<String, Object>> progress = new ArrayList<>();
        for (Question e : entries) {
            String detail = JSON.parseObject(e.content).getString("detail");
            List<Map<String, Object>> flow = new ArrayList<>();
            flow.add(flow(detail, e.createTime));
            if (!e.response.isEmpty()) {
                flow.add(flow(e.response, e.responseTime));
            }
            Map<String, Object> entry = new HashMap<>();
            entry.put("serial", e.serial);
            entry.put("detail", detail);
            entry.put("create_time", String.valueOf(e.createTime));
            entry.put("flow", flow);
            progress.add(entry);
        }
        Map<String, Object> data = new HashMap<>();
        // the newest entry decides: a follow-up not yet answered keeps the question open
        data.put("status", Integer.parseInt(entries.get(entries.size() - 1).status));
        data.put("score", q.score);
        data.put("id", q.serial);
        data.put("progress", progress);
        return CsServer.ok(data);
    }

    private static Map<String, Object> flow(String response, long time) {
        Map<String, Object> flow = new HashMap<>();
        flow.put("response", response);
        flow.put("time", String.valueOf(time));
        return flow;
    }

    /** The player's evaluation: score 0-3; 0 or 1 star needs at least one known reason id. */
    private Object feedback(CsServer.Request r) {
        Question q = mine(r);
        if (q == null) {
            return CsServer.fail(404, "no such question");
        }
        int score = Integer.parseInt(r.params.getOrDefault("score", "-1"));
        List<String> sent = Arrays.asList(r.params.getOrDefault("feedback", "").split(","));
        List<String> ids = new ArrayList<>();
        for (Object reason : reasons(r.player)) {
            String id = ((JSONObject) reason).getString("id");
            if (sent.contains(id)) {
                ids.add(id);
            }
        }
        if (score < 0 || score > 3 || (score <= 1 && ids.isEmpty())) {
            return CsServer.fail(400, "bad score or reasons");
        }
        q.score = String.valueOf(score);
        q.feedback.clear();
        q.feedback.addAll(ids);
        return CsServer.ok(null);
    }

    private Object config(CsServer.Request r) {
        Map<String, Object> data = new HashMap<>();
        data.put("feedback", reasons(r.player));
        return CsServer.ok(data);
    }

    /** The agents' console: an agent's reply to a question and its new status (default finished). */
    private Object reply(CsServer.Request r) {
        for (Question q : server.questions) {
            if (q.serial.equals(r.get("serial"))) {
                q.response = r.params.getOrDefault("response", "");
                q.responseTime = System.currentTimeMillis() / 1000;
                q.status = r.params.getOrDefault("status", "2");
                return CsServer.ok(null);
            }
        }
        return CsServer.fail(404, "no such question");
    }

    /** The question "id" names, if it is the player's. */
    private Question mine(CsServer.Request r) {
        for (Question q : server.questions) {
            if (q.serial.equals(r.get("id")) && q.player == r.player) {
                return q;
            }
        }
        return null;
    }

    private JSONObject section(CsServer.Player player) {
        JSONObject texts = server.seed.getJSONObject("my_questions");
        return texts.containsKey(player.language) ? texts.getJSONObject(player.language) : texts.getJSONObject("zh-CN");
    }

    private JSONArray reasons(CsServer.Player player) {
        return section(player).getJSONArray("feedback");
    }

    private String statusText(Question q, CsServer.Player player) {
        return section(player).getJSONArray("status").getString(Integer.parseInt(q.status));
    }
}
