/*
 * The reply holds an int code and a DataBean whose list has one ListBean per question. Each
 * ListBean keeps the question's serial, category text, creation time, and its status both as a
 * value and as a shown text. hasStr is the only logic: it matches a question against search keys
 * without a server call.
 */
package com.dalnovo.model;

import java.util.List;

/**
 * Reply of /Ticket/lists: the player's questions.
 */
public class ReqMyTicketModle {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {
            private String serial;
            private String quest_class_lv2_text;
            private String create_time;
            private String status;
            private String status_text;

            /**
             * The local search rule: true when the question's category or status text holds
             * every one of the keys.
             */
            public boolean hasStr(String[] keys) {
                // The two texts are joined with a space, so a key matches in either text, or
                // across the join only if the key holds that space.
                String text = quest_class_lv2_text + " " + status_text;
                // Example: category "Payment" and status text "Open" give "Payment Open", so keys
                // {"Pay", "Open"} pass both checks and return true, while {"Pay", "Closed"} fails
                // on the second key. An empty keys array skips the loop and returns true, so every
                // question matches.
                for (String key : keys) {
                    // contains is case-sensitive, so the key "pay" does not match "Payment".
                    if (!text.contains(key)) {
                        return false;
                    }
                }
                return true;
            }

            public String getSerial() {
                return serial;
            }

            public void setSerial(String serial) {
                this.serial = serial;
            }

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

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getStatus_text() {
                return status_text;
            }

            public void setStatus_text(String status_text) {
                this.status_text = status_text;
            }
        }
    }
}
