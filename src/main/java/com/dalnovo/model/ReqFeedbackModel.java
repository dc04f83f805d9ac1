/*
 * The reply is nested in three levels: the top holds code and data, DataBean holds the list of
 * reasons, and each Feedback pairs an id with the name shown for it.
 */
package com.dalnovo.model;

import java.util.List;

/**
 * Reply of /Config/getConfig: the reasons a player can give for a poor evaluation.
 */
public class ReqFeedbackModel {
    /**
     * code is a String here, unlike the int code of the other replies, so it must be compared as
     * text.
     */
    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * This list stays null until it is set, so check it before iterating.
         */
        private List<Feedback> feedback;

        public List<Feedback> getFeedback() {
            return feedback;
        }

        public void setFeedback(List<Feedback> feedback) {
            this.feedback = feedback;
        }

        public static class Feedback {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
