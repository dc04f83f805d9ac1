/*
 * Keeps one shared instance for the whole process. It holds the application context, the signed-in
 * uid and token, the cached device facts, the unread-count listener and named FragmentListeners.
 * getInstance(Context) or getDevice must run before anything that reads resources, because both
 * URL getters use the stored context. The sign-in getToken posts the device facts and the game
 * fields to /User/getToken; on code 200 it stores the token and then starts WebSocketService.
 * switchAccount, logout and onDestroy all reverse that through one shared session-ending path.
 */
package com.dalnovo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnovo.activity.CustomerActivity;
import com.dalnovo.inf.FragmentListener;
import com.dalnovo.inf.JsonReqHandler;
import com.dalnovo.inf.QACallback;
import com.dalnovo.inf.UnReadMsgListener;
import com.dalnovo.model.NetException;
import com.dalnovo.service.WebSocketService;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.http.HttpUtil;
import com.dalnovo.utils.Logd;
import com.dalnovo.utils.MsgHelper;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * The customer-service SDK's entry: signs the player in (the token every later call sends), opens
 * the customer-service screens and ends the session.
 */
public class CSSDK {
    /**
     * Created lazily by the synchronized getInstance, so every caller in the process shares this
     * one object.
     */
    private static CSSDK instance;
    /**
     * Null until getInstance(Context) or getDevice runs; getApiUrl, getChatUrl and the sign-in all
     * read it, so one of those must be called first.
     */
    private Context context;
    /**
     * Null before a successful sign-in and again after endSession; the chat screens send it with
     * their HTTP requests.
     */
    private String token;
    private String uid;
    /**
     * Filled by getDevice; the sign-in reuses it, so the device facts are only gathered the first
     * time.
     */
    private Map<String, Object> device;
    private UnReadMsgListener unReadMsgListener;
    /**
     * Keyed by name, so adding a listener under an existing name replaces the earlier one;
     * endSession empties it.
     */
    private final Map<String, FragmentListener> listeners = new HashMap<>();

    public static synchronized CSSDK getInstance() {
        if (instance == null) {
            instance = new CSSDK();
        }
        return instance;
    }

    public static CSSDK getInstance(Context context) {
        CSSDK sdk = getInstance();
        // Only the application context is kept, so the long-lived singleton never holds on to the
        // Activity passed in.
        sdk.context = context.getApplicationContext();
        return sdk;
    }

    /** The server's base URL, the cs_api_url setting. */
    public String getApiUrl() {
        // The resource id is looked up by its name at run time through ResUtil, not through a
        // generated R field.
        return context.getString(ResUtil.getStringId(context, "cs_api_url"));
    }

    /** The chat socket's URL, the cs_chat_url setting. */
    public String getChatUrl() {
        return context.getString(ResUtil.getStringId(context, "cs_chat_url"));
    }

    public String getToken() {
        return token;
    }

    /** The signed-in account, whose chat history the SDK's database keeps. */
    public String getUid() {
        return uid;
    }

    public UnReadMsgListener getUnReadMsgListener() {
        return unReadMsgListener;
    }

    /** The device facts sent with the sign-in. */
    public Map<String, Object> getDevice(Context context) {
        this.context = context.getApplicationContext();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        device = new HashMap<>();
        // ANDROID_ID from Settings.Secure serves as the device id.
        device.put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        device.put("model", Build.MODEL);
        device.put("os_version", Build.VERSION.RELEASE);
        // Width then height in pixels, for example "1080x1920".
        device.put("resolution", dm.widthPixels + "x" + dm.heightPixels);
        return device;
    }

    /**
     * Signs the player in. The request is signed with the app key (md5 of appid, gameId, uid and
     * key); on success the token is kept and the chat connection starts.
     */
    public void getToken(String appid, String gameId, String uid, String platform, String appkey, String serverId,
                         String roleName, String roleId, String roleLevel, String language, final QACallback callback) {
        // Stored before the request is sent, so getUid already returns this account even if the
        // sign-in fails.
        this.uid = uid;
        // A copy of the device map, so the sign-in fields put below never end up in the cached
        // device facts.
        Map<String, Object> params = new HashMap<>(device != null ? device : getDevice(context));
        params.put("appid", appid);
        params.put("game_id", gameId);
        params.put("uid", uid);
        params.put("platform", platform);
        params.put("server_id", serverId);
        params.put("role_name", roleName);
        params.put("role_id", roleId);
        params.put("role_level", roleLevel);
        params.put("language", language);
        // The fields are joined with no separator before hashing: appid "a", gameId "g", uid "u"
        // and key "k" hash the string "agu" plus "k". The key itself is never put in params.
        params.put("sign", md5(appid + gameId + uid + appkey));
        HttpUtil.newHttpsIntance(context).httpsPost(context, getApiUrl() + "/User/getToken", params, new JsonReqHandler(params, null) {
            @Override
            public void ReqYes(Object reqObject, String content) {
                JSONObject reply = JSON.parseObject(content);
                // Any code other than 200 reports the server's msg through onFail and leaves the
                // stored token as it was.
                if (reply.getIntValue("code") == 200) {
                    token = reply.getJSONObject("data").getString("token");
                    // The token is stored before the chat service starts, and the caller hears of
                    // success only after both steps.
                    WebSocketService.actionStart(context);
                    callback.onSuccess(token);
                } else {
                    callback.onFail(reply.getString("msg"));
                }
            }

            @Override
            public void ReqNo(Object reqObject, NetException exception) {
                Logd.e("CSSDK", "getToken: " + exception.getMessage());
                callback.onFail(exception.getMessage());
            }
        });
    }

    public void addListener(String name, FragmentListener listener) {
        listeners.put(name, listener);
    }

    /**
     * Calls onDestroy only on the listener registered under this name; an unknown name does
     * nothing.
     */
    public void notifyDestroy(String name) {
        FragmentListener listener = listeners.get(name);
        if (listener != null) {
            listener.onDestroy(name);
        }
    }

    /** Opens customer service; listener hears the unread message count, the current one at once. */
    public static void showCustomer(Activity activity, UnReadMsgListener listener) {
        CSSDK sdk = getInstance(activity);
        // Each call replaces the previous listener. The listener hears MsgHelper's current count
        // before the screen even opens.
        sdk.unReadMsgListener = listener;
        if (listener != null) {
            listener.updateMsgNum(MsgHelper.getInstance().getCount());
        }
        activity.startActivity(new Intent(activity, CustomerActivity.class));
    }

    public static void switchAccount(Context context) {
        // switchAccount, logout and onDestroy all end the session in the same way.
        endSession(context);
    }

    public static void logout(Context context) {
        endSession(context);
    }

    public static void onDestroy(Context context) {
        endSession(context);
    }

    /** Ends the player's session: the token, the chat connection, the open screens and listeners. */
    private static void endSession(Context context) {
        CSSDK sdk = getInstance(context);
        // The token, the listener and the fragment listeners are dropped before the socket stops,
        // so nothing from the old session is reused.
        sdk.token = null;
        sdk.unReadMsgListener = null;
        sdk.listeners.clear();
        WebSocketService.actionStop(context);
        // The unread count goes back to 0, so the next showCustomer reports 0 at once.
        MsgHelper.getInstance().setCount(0);
        // Finishes the customer screen only if its static instance field shows that one is open.
        if (CustomerActivity.instance != null) {
            CustomerActivity.instance.finish();
        }
    }

    /**
     * Returns 32 lowercase hex digits. BigInteger(1, …) reads the digest as a positive number, and
     * %032x restores leading zeros, so a digest starting with byte 0x0a still begins with "0a".
     */
    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // A missing MD5 algorithm or UTF-8 charset is rethrown as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
