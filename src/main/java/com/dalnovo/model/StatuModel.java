package com.dalnovo.model;

/**
 * The chat's FAQ data.
 */
public class StatuModel {

    /** One FAQ, a help-centre question: a suggestion has id and title, an answer its content too. */
    public static class Fqa extends QADataModle {
    }
}
