package com.dangle.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the Dangle channel's sign-in and billing SDK (outside code, not served). The real
 * SDK shows the channel's sign-in and payment screens; this one signs the device's channel
 * account in at once (one uid per install, a new token per sign-in), resumes a session from a
 * token it issued, and its billing answers unpaid unless a test's own call sets it otherwise.
 */
public class DangleSdk {

    public interface LoginListener {
        void onSuccess(String uid, String token);

        void onFailed(String msg);
    }

    public interface PayListener {
        void onPaid(String orderId);

        void onFailed(String orderId, String msg);
    }

    public interface ExitListener {
        void onExit();
    }

    private static SharedPreferences prefs;
    /** The signed-in account, null when signed out. */
    private static String session;
    private static boolean billingPays;

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("dangle_sdk", Context.MODE_PRIVATE);
        session = null;
    }

    public static void login(LoginListener listener) {
        if (prefs == null) {
            listener.onFailed("sdk not initialised");
            return;
        }
        String uid = getLastUid();
        if (uid == null) {
            uid = "dl" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        prefs.edit().putString("uid", uid).putString("token", token).apply();
        session = uid;
        listener.onSuccess(uid, token);
    }

    /** Signs in again with a token this SDK issued and has not revoked. */
    public static void resume(String uid, String token, LoginListener listener) {
        if (prefs != null && uid.equals(getLastUid()) && token.equals(prefs.getString("token", null))) {
            session = uid;
            listener.onSuccess(uid, token);
        } else {
            listener.onFailed("token expired");
        }
    }

    /** The account last signed in on this device, null if none. */
    public static String getLastUid() {
        return prefs == null ? null : prefs.getString("uid", null);
    }

    /** Ends the session and revokes its token. */
    public static void logout() {
        session = null;
        if (prefs != null) {
            prefs.edit().remove("token").apply();
        }
    }

    public static void pay(String orderId, int amount, PayListener listener) {
        if (session == null) {
            listener.onFailed(orderId, "not signed in");
        } else if (amount <= 0) {
            listener.onFailed(orderId, "bad amount");
        } else if (billingPays) {
            listener.onPaid(orderId);
        } else {
            listener.onFailed(orderId, "unpaid");
        }
    }

    /** Only a test calls this: whether billing answers paid. */
    public static void setBillingPays(boolean pays) {
        billingPays = pays;
    }

    /** The channel's exit prompt, answered yes. */
    public static void exit(ExitListener listener) {
        session = null;
        listener.onExit();
    }
}
