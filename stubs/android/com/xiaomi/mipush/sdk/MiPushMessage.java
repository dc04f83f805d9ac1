package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Stand-in for a MiPush message (outside code, not served): its content and whether it is a
 * pass-through message (for the app) rather than a notification (shown to the user).
 */
public class MiPushMessage implements Serializable {
    public static final String KEY = "key_message";

    private final String content;
    private final boolean passThrough;

    public MiPushMessage(String content, boolean passThrough) {
        this.content = content;
        this.passThrough = passThrough;
    }

    public boolean isPassThrough() {
        return passThrough;
    }

    @Override
    public String toString() {
        return (passThrough ? "pass-through: " : "notification: ") + content;
    }
}
