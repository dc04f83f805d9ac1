package com.dalnovo.model;

import java.io.Serializable;

/**
 * The question category a new question is asked in: id (level 2), pid (level 1, or for a
 * follow-up the question it joins, with isAdd set) and the category's text.
 */
public class TicketModle implements Serializable {
    private String id;
    private String pid;
    private String quest_id_text;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getQuest_id_text() {
        return quest_id_text;
    }

    public void setQuest_id_text(String quest_id_text) {
        this.quest_id_text = quest_id_text;
    }
    public boolean isAdd;
}
