package com.obrelin.fxbp.dl.impl;

import android.app.Activity;

import com.dangle.sdk.DangleSdk;
import com.obrelin.fxbp.impl.Platform;
import com.obrelin.fxbp.impl.PlatformBase;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * The Dangle channel's Platform: sign-in, session resume, logout, billing and exit through the
 * channel's SDK. Every result reaches Unity as a message to the object named in init, with a JSON
 * payload; a login result carries the "id" and "access_token" that CommonMainActivity.setToken
 * reads back. What the channel SDK does not offer keeps PlatformBase's defaults.
 */
public class Dangle extends PlatformBase {
    /** The one login channel this platform offers: the Dangle account. */
    private static final int CHANNEL_DANGLE = 1;

    private final Activity activity;
    private String objectName;

    private final DangleSdk.LoginListener loginListener = new DangleSdk.LoginListener() {
        @Override
        public void onSuccess(String uid, String token) {
            send("onLoginSuccess", json("id", uid, "access_token", token, "channel", CHANNEL_DANGLE));
        }

        @Override
        public void onFailed(String msg) {
            send("onLoginFailed", json("msg", msg));
        }
    };

    public Dangle(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void init(String objectName) {
        this.objectName = objectName;
        DangleSdk.init(activity);
    }

    @Override
    public int[] getSupportChannelTypes() {
        return new int[]{CHANNEL_DANGLE};
    }

    @Override
    public int getLastLoginChannelId() {
        return DangleSdk.getLastUid() != null ? CHANNEL_DANGLE : 0;
    }

    @Override
    public void login(Platform.LoginParam param) {
        if (param.ChannelId != CHANNEL_DANGLE) {
            loginListener.onFailed("unsupported channel " + param.ChannelId);
            return;
        }
        DangleSdk.login(loginListener);
    }

    @Override
    public void setToken(int channelId, String userid, String token) {
        DangleSdk.resume(userid, token, loginListener);
    }

    @Override
    public void logout() {
        DangleSdk.logout();
        send("onLogout", "");
    }

    @Override
    public void pay(Platform.PayInfo info) {
        DangleSdk.pay(info.app_order_id, info.amount, new DangleSdk.PayListener() {
            @Override
            public void onPaid(String orderId) {
                send("onPaySuccess", json("app_order_id", orderId));
            }

            @Override
            public void onFailed(String orderId, String msg) {
                send("onPayFailed", json("app_order_id", orderId, "msg", msg));
            }
        });
    }

    @Override
    public void exit() {
        DangleSdk.exit(new DangleSdk.ExitListener() {
            @Override
            public void onExit() {
                send("onExit", "");
            }
        });
    }

    private void send(String method, String message) {
        UnityPlayer.UnitySendMessage(objectName, method, message);
    }

    /** A JSON object of key, value pairs. */
    private static String json(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
