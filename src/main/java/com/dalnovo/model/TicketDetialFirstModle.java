/*
 * The progress reply is nested in four levels. The top keeps code and data. DataBean holds the
 * question's status as an int, its score as a String, its id and the list of entries. Each
 * ProgressBean holds an entry's serial, detail text, creation time and flow, and each FlowBean
 * holds one response with its time. FlowBean is the only class here that overrides toString.
 */
package com.dalnovo.model;

import java.util.List;

/**
 * Reply of /Ticket/progress: a question's status and evaluation, and its entries (the question
 * and its follow-ups), each with its flow: the player's text, then the agent's reply.
 */
public class TicketDetialFirstModle {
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
        /**
         * status is an int here but a String in the question list and in /Ticket/view, so values
         * from those replies need converting before they are compared.
         */
        private int status;
        private String score;
        private String id;
        private List<ProgressBean> progress;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public List<ProgressBean> getProgress() {
            return progress;
        }

        public void setProgress(List<ProgressBean> progress) {
            this.progress = progress;
        }

        public static class ProgressBean {
            /**
             * serial names the entry, as the field of the same name does in ReqMyTicketModle's
             * list.
             */
            private String serial;
            private String detail;
            private String create_time;
            private List<FlowBean> flow;

            public String getSerial() {
                return serial;
            }

            public void setSerial(String serial) {
                this.serial = serial;
            }

            public String getDetail() {
                return detail;
            }

            public void setDetail(String detail) {
                this.detail = detail;
            }

            public String getCreate_time() {
                return create_time;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public List<FlowBean> getFlow() {
                return flow;
            }

            public void setFlow(List<FlowBean> flow) {
                this.flow = flow;
            }

            public static class FlowBean {
                private String response;
                /**
                 * time is kept as the server's text and is not parsed here.
                 */
                private String time;

                public String getResponse() {
                    return response;
                }

                public void setResponse(String response) {
                    this.response = response;
                }

                public String getTime() {
                    return time;
                }

                public void setTime(String time) {
                    this.time = time;
                }

                @Override
                public String toString() {
                    // String concatenation prints a null field as the word null: response "ok"
                    // with no time gives FlowBean{response=ok, time=null}.
                    return "FlowBean{response=" + response + ", time=" + time + "}";
                }
            }
        }
    }
}
