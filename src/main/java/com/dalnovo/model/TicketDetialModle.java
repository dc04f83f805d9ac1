/*
 * Holds one question as plain strings and string lists with getters and setters, and no logic. The
 * fields are the category text, creation time, status as value and as text, content, contact,
 * response, pictures, score and feedback.
 */
package com.dalnovo.model;

import java.util.List;

/**
 * One question as /Ticket/view gives it; content is JSON text whose "detail" is the question.
 */
public class TicketDetialModle {
    private String quest_class_lv2_text;
    private String create_time;
    private String status_text;
    /**
     * status is a String here, unlike the int status of TicketDetialFirstModle.
     */
    private String status;
    /**
     * content is not parsed here; a reader must parse it as JSON and read its detail key to get
     * the question's text.
     */
    private String content;
    private String contact;
    private String response;
    /**
     * pictures and feedback stay null until they are set, so check a list before iterating it.
     */
    private List<String> pictures;
    /**
     * score is text, as in the progress reply, so convert it before comparing it as a number.
     */
    private String score;
    private List<String> feedback;

    public String getQuest_class_lv2_text() {
        return quest_class_lv2_text;
    }

    public void setQuest_class_lv2_text(String quest_class_lv2_text) {
        this.quest_class_lv2_text = quest_class_lv2_text;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getStatus_text() {
        return status_text;
    }

    public void setStatus_text(String status_text) {
        this.status_text = status_text;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public List<String> getFeedback() {
        return feedback;
    }

    public void setFeedback(List<String> feedback) {
        this.feedback = feedback;
    }
}
