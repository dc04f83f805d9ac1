package com.obrelin.stub;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The help centre's endpoints: FAQ categories, their questions, search, answers and
 * "did this help?". The FAQ is the seed's "faq" section (categories, each with its questions);
 * each player's "did this help?" answers (1 helped, 2 did not) are kept in Player.state.
 */
public class HelpApi {
    private final CsServer server;

    HelpApi(CsServer server) {
        this.server = server;
        server.register("/QA/getCategory", this::getCategory);
        server.register("/QA/getList", this::getList);
        server.register("/QA/QASearch", this::search);
        server.register("/QA/view", this::view);
        server.register("/QA/evaluate", this::evaluate);
    }

    private List<JSONObject> categories() {
        return server.seed.getJSONArray("faq").toJavaList(JSONObject.class);
    }

    /** Every FAQ question, of every category; the chat searches them too. */
    List<JSONObject> questions() {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject category : categories()) {
            all.addAll(category.getJSONArray("questions").toJavaList(JSONObject.class));
        }
        return all;
    }

    JSONObject question(String id) {
        for (JSONObject q : questions()) {
            if (q.getString("id").equals(id)) {
                return q;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Integer> ratings(CsServer.Player player) {
        return (Map<String, Integer>) player.state.computeIfAbsent("faqRatings", k -> new ConcurrentHashMap<String, Integer>());
    }

    /** The categories: id and name. */
    private Object getCategory(CsServer.Request r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JSONObject category : categories()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", category.getString("id"));
            item.put("name", category.getString("name"));
            list.add(item);
        }
        return CsServer.ok(list);
    }

    /** The questions of category "id". */
    private Object getList(CsServer.Request r) {
        for (JSONObject category : categories()) {
            if (category.getString("id").equals(r.get("id"))) {
                return CsServer.ok(category.getJSONArray("questions"));
            }
        }
        return CsServer.fail(404, "no such category");
    }

    /** The questions of every category whose title or answer holds the keyword, in any case. */
    private Object search(CsServer.Request r) {
        String keyword = r.get("keyword") == null ? "" : r.get("keyword").trim().toLowerCase();
        if (keyword.isEmpty()) {
            return CsServer.fail(400, "no keyword");
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject q : questions()) {
            if ((q.getString("title") + "\n" + q.getString("content")).toLowerCase().contains(keyword)) {
                found.add(q);
            }
        }
        return CsServer.ok(found);
    }

    /** Question "id" with its answer and this player's rating ("evaluate": 0 none, 1 helped, 2 did not). */
    private Object view(CsServer.Request r) {
        JSONObject q = question(r.get("id"));
        if (q == null) {
            return CsServer.fail(404, "no such question");
        }
        Map<String, Object> data = new LinkedHashMap<>(q);
        data.put("evaluate", ratings(r.player).getOrDefault(q.getString("id"), 0));
        return CsServer.ok(data);
    }

    /** Keeps the player's "did this help?" for question "id": type 1 helped, 2 did not. */
    private Object evaluate(CsServer.Request r) {
        JSONObject q = question(r.get("id"));
        String type = r.get("type");
        if (q == null || !("1".equals(type) || "2".equals(type))) {
            return CsServer.fail(400, "unknown question or type");
        }
        ratings(r.player).put(q.getString("id"), Integer.valueOf(type));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", q.getString("id"));
        data.put("evaluate", Integer.valueOf(type));
        return CsServer.ok(data);
    }
}
