package com.dalnovo.model;

/**
 * A failed server call: the HTTP client's error code and its message.
 */
public class NetException extends Exception {
    private final int code;

    public NetException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
