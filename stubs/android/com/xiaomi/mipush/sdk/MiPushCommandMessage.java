package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Stand-in for MiPush's command result (outside code, not served): which command ran, its result
 * code (0 = done) and its argument (the registration id, or the reason it failed).
 */
public class MiPushCommandMessage implements Serializable {
    public static final String KEY = "key_command";
    public static final String COMMAND_REGISTER = "register";

    private final String command;
    private final long resultCode;
    private final String argument;

    public MiPushCommandMessage(String command, long resultCode, String argument) {
        this.command = command;
        this.resultCode = resultCode;
        this.argument = argument;
    }

    public String getCommand() {
        return command;
    }

    @Override
    public String toString() {
        return "command=" + command + ", resultCode=" + resultCode + ", argument=" + argument;
    }
}
