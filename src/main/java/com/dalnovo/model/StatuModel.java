package com.dalnovo.model;

/**
 * The chat's FAQ data.
 */
public class StatuModel {

    /** One FAQ: a suggestion has id and title, an answer its content too. */
    public static class Fqa {
        private String id;
        private String title;
        private String content;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
