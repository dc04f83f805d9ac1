/*
 * Starts CommonMainActivity under Robolectric and checks what it sends to Unity, together with
 * SDKMark's device helpers, the pay and user-info parsing, the crash handler and the HTTP helpers.
 * Messages land in the static UnityPlayer.messages as arrays whose second element is the method
 * and third the payload. setUp starts a fresh stub server and clears those messages, then each
 * test calls start to build the activity. sent returns the newest payload for a method, logged
 * searches Robolectric's captured log by tag, and reply turns an asynchronous HttpClient callback
 * into a string by idling the main looper until it arrives.
 */
package com.obrelin.fxbp.impl;

import static com.dalnovo.TestServer.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dalnovo.CSSDK;
import com.dalnovo.TestServer;
import com.game.unity.tool.SDKMark;
import com.obrelin.fxbp.dl.impl.Dangle;
import com.obrelin.stub.CsServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The Unity bridge started as CommonMainActivity, its platform, tools and push. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    /**
     * The permission the activity asks for when it starts.
     */
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
    /**
     * Kept so a test can drive later lifecycle steps, such as pause.
     */
    private ActivityController<CommonMainActivity> controller;
    private CommonMainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // The list is static and shared by every test, so it is emptied before each one.
        UnityPlayer.messages.clear();
    }

    /**
     * setup runs create, start and resume, so the messages sent on resume are already recorded;
     * each call builds a new activity and replaces both fields.
     */
    private CommonMainActivity start() {
        controller = Robolectric.buildActivity(CommonMainActivity.class).setup();
        return activity = controller.get();
    }

    /** The last message Unity got for method, or null. */
    private static String sent(String method) {
        // Reads under the list's own lock and scans from the end, so after two onPayFailed sends
        // the second payload is returned.
        synchronized (UnityPlayer.messages) {
            for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
                if (UnityPlayer.messages.get(i)[1].equals(method)) {
                    return UnityPlayer.messages.get(i)[2];
                }
            }
        }
        return null;
    }

    private static boolean logged(String tag, String text) {
        // Matches a substring of each message, so callers can pass only part of a line.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    private JSONObject login() throws Exception {
        // Logs in on the first channel that doGetSupportChannelTypes reports; parsing fails if no
        // onLoginSuccess was sent.
        activity.doLogin(activity.doGetSupportChannelTypes()[0], false);
        return new JSONObject(sent("onLoginSuccess"));
    }

    @Test
    public void startAsksLocationThenSendsImeiAndLoadsDangle() {
        start();
        // On start the activity requests coarse location and holds the device id back until the
        // answer.
        assertEquals(COARSE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(sent("onReceivedImei"));
        shadowOf(activity.getApplication()).grantPermissions(COARSE);
        // Result 0 is PackageManager.PERMISSION_GRANTED; only after it does onReceivedImei carry
        // SDKMark's id, and the platform become a Dangle.
        activity.onRequestPermissionsResult(1100, new String[]{COARSE}, new int[]{0});
        assertEquals(SDKMark.getImei(), sent("onReceivedImei"));
        assertTrue(activity.platform instanceof Dangle);
        // Without the MIUI version property, no XMPush registration is logged.
        assertFalse(logged("XMPush", "register"));
        // granted already: no request, the id goes out at once
        UnityPlayer.messages.clear();
        start();
        assertNotNull(sent("onReceivedImei"));
    }

    @Test
    public void miuiRegistersThePushWithMiPushWhoseReceiverHearsIt() {
        // With this property set, idling the looper lets the XMPush register result be logged.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        start();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(logged("XMPush", "onReceiveRegisterResult command=register, resultCode=0"));
    }

    @Test
    public void bridgeForwardsLoginPayAndLogout() throws Exception {
        start();
        TestServer.signIn(activity, "player1");
        // The last login channel id is 0 before doLogin and 1 after it.
        assertEquals(0, activity.doGetLastLoginChannelId());
        JSONObject user = login();
        assertEquals(32, user.getString("access_token").length());
        assertEquals(1, activity.doGetLastLoginChannelId());
        // Amount 600 fails with msg unpaid, unlike 6.00 below.
        activity.doPay("{\"app_order_id\":\"o1\",\"amount\":\"600\"}");
        assertEquals("unpaid", new JSONObject(sent("onPayFailed")).getString("msg"));
        activity.doPay("{\"app_order_id\":\"o2\",\"amount\":\"6.00\"}"); // parsing stops: amount 0
        assertEquals("bad amount", new JSONObject(sent("onPayFailed")).getString("msg"));
        // Logout clears the SDK token and, like exit, sends an empty payload.
        activity.doLogout("");
        assertNull(CSSDK.getInstance().getToken());
        assertEquals("", sent("onLogout"));
        activity.doExit("");
        assertEquals("", sent("onExit"));
    }

    @Test
    public void setTokenNeedsIdAndTokenAndResumesOnlyALiveSession() throws Exception {
        start();
        JSONObject user = login();
        String saved = user.toString();
        UnityPlayer.messages.clear();
        // A payload with only an id and one that is not JSON are both ignored, with no message to
        // Unity.
        activity.setToken(1, "{\"id\":\"" + user.getString("id") + "\"}");
        activity.setToken(1, "not json");
        assertTrue(UnityPlayer.messages.isEmpty());
        // The saved login payload resumes the session and comes back as onLoginSuccess; after
        // logout the same payload gives onLoginFailed with token expired.
        activity.setToken(1, saved);
        assertEquals(user.toString(), sent("onLoginSuccess"));
        activity.doLogout("");
        activity.setToken(1, saved);
        assertEquals("token expired", new JSONObject(sent("onLoginFailed")).getString("msg"));
    }

    @Test
    public void setUserInfoBindsPushToRoleId() {
        start();
        // role_id r1001 is the account XGPush binds; unparsable input logs a failed binding
        // instead.
        activity.setUserInfo("{\"role_id\":\"r1001\",\"role_name\":\"\",\"friend_list\":[\"a\",\"b\"]}");
        assertTrue(logged("XGPush", "BindAccount Success! r1001"));
        activity.setUserInfo("no json");
        assertTrue(logged("XGPush", "BindAccount Failed!"));
        // parseFrom puts a default in place of an empty role_name and keeps friend_list as an
        // array; on bad JSON it still returns an object, with its fields null.
        Platform.UserInfo u = Platform.UserInfo.parseFrom("{\"role_name\":\"\",\"friend_list\":[\"a\",\"b\"]}");
        assertEquals("未起名", u.role_name);
        assertEquals("b", u.friend_list[1]);
        assertNull(Platform.UserInfo.parseFrom("no json").role_id);
    }

    @Test
    public void payInfoParsing() {
        Platform.PayInfo p = Platform.PayInfo.parseFrom("{\"app_order_id\":\"o1\",\"amount\":\"6.00\",\"product_id\":\"p\"}");
        assertEquals("o1", p.app_order_id);
        assertNull(p.product_id);
        // Without channel_cfg the field is "0"; order_time digits are read as year, month, day,
        // hour, minute and second in the default zone, and the calendar's month 0 matches the 01
        // in the string.
        p = Platform.PayInfo.parseFrom("{\"amount\":\"600\",\"order_time\":\"20240102030405\"}");
        assertEquals("0", p.channel_cfg);
        assertEquals(new java.util.GregorianCalendar(2024, 0, 2, 3, 4, 5).getTimeInMillis(), p.getTimeStamp());
    }

    @Test
    public void lifecycleReachesUnity() {
        start();
        // Resume runs during setup, so onResumeActive is already sent; pausing makes onPauseActive
        // the newest message.
        assertNotNull(sent("onResumeActive"));
        controller.pause();
        assertEquals("onPauseActive", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[1]);
    }

    @Test
    public void imeiFallsBackFromStoredToAndroidIdToRandom() {
        start();
        // A non-zero ANDROID_ID becomes the id and is stored.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals("a1b2c3d4", SDKMark.getImei());
        // The all-zero ANDROID_ID set next does not replace the stored id.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0000000000000000");
        assertEquals("a1b2c3d4", SDKMark.getImei()); // stored
        // With the stored key cleared, the zero ANDROID_ID is passed over for a random
        // 16-character id of lower-case letters and digits, which is then stored.
        SDKMark.saveData(activity, "key_imei_local_unity", "");
        String random = SDKMark.getImei();
        assertTrue(random.matches("[a-z0-9]{16}"));
        assertEquals(random, SDKMark.getData(activity, "key_imei_local_unity"));
        // With READ_PHONE_STATE granted, the telephony device id wins over the stored one.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("861234567890123");
        assertEquals("861234567890123", SDKMark.getImei());
    }

    @Test
    public void networkNeedsPhonePermissionThenNamesTheType() {
        start();
        android.net.ConnectivityManager cm = activity.getSystemService(android.net.ConnectivityManager.class);
        // Without READ_PHONE_STATE the type is unknown; with it, a connected mobile UMTS network
        // is named 3g, and no active network gives the string null.
        assertEquals("unknown", SDKMark.getNetwork());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(null,
                android.net.ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true,
                android.net.NetworkInfo.State.CONNECTED));
        assertEquals("3g", SDKMark.getNetwork());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("null", SDKMark.getNetwork());
    }

    @Test
    public void getMarkReadsTheApkEntry() throws Exception {
        start();
        // Writes a zip with one META-INF entry and points the package's sourceDir at it; getMark
        // returns that entry's text.
        File apk = new File(activity.getFilesDir(), "base.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/9d0b011a75f9"));
            zip.write("channel-7".getBytes("UTF-8"));
        }
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.sourceDir = apk.getPath();
        assertEquals("channel-7", SDKMark.getMark(activity));
    }

    /** The geocoder's answer: a Shanghai address at the asked point. */
    @Implements(Geocoder.class)
    public static class AddressBook {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // The locale and names are fixed, and the asked coordinates are echoed back so the lbs
            // field can be checked.
            Address a = new Address(Locale.CHINA);
            a.setCountryName("中国");
            a.setLocality("上海");
            a.setLatitude(lat);
            a.setLongitude(lng);
            return Collections.singletonList(a);
        }
    }

    @Test
    @Config(shadows = AddressBook.class)
    public void locationReachesUnity() throws Exception {
        start();
        // Without the location permission, the call logs setLocation onFail under tag.
        SDKMark.androidGetlocation(activity);
        waitFor(() -> logged("tag", "setLocation onFail"));
        shadowOf(activity.getApplication()).grantPermissions(COARSE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2);
        here.setLongitude(121.5);
        // The shadow location manager serves this last GPS fix; Unity gets it as receiveLoaction,
        // with the city from AddressBook and lbs as latitude,longitude.
        shadowOf(activity.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        SDKMark.androidGetlocation(activity);
        waitFor(() -> sent("receiveLoaction") != null);
        JSONObject json = new JSONObject(sent("receiveLoaction"));
        assertEquals("上海", json.getString("city"));
        assertEquals("31.2,121.5", json.getString("lbs"));
    }

    @Test
    public void crashIsLoggedAndHandedOn() throws Exception {
        // A recording handler is installed before start, so the one the activity installs hands
        // crashes on to it; finally restores the earlier handler for other tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handedOn = {null};
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        try {
            start();
            RuntimeException crash = new RuntimeException("boom");
            // Calling the installed default handler directly stands for a crash without ending the
            // test thread; it must write crash.log under the files dir and pass the same exception
            // on.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handedOn[0]);
            String log = new String(Files.readAllBytes(new File(activity.getFilesDir(), "crash.log").toPath()), "UTF-8");
            assertTrue(log.contains("RuntimeException: boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** The reply to one HttpClient call: "ok:" + body, or the failure's code and message. */
    private static String reply(java.util.function.Consumer<HttpClient.HttpCallBack> call) throws Exception {
        // A one-slot array lets the anonymous callback hand its result out; a call that never
        // answers fails after waitFor's 20 seconds.
        String[] out = {null};
        call.accept(new HttpClient.HttpCallBack() {
            public void onSuccess(String result) {
                out[0] = "ok:" + result;
            }

            public void onFailed(int code, String msg) {
                out[0] = code + ":" + msg;
            }
        });
        waitFor(() -> out[0] != null);
        return out[0];
    }

    @Test
    public void httpClientGetPostAndJson() throws Exception {
        CsServer server = TestServer.start();
        // /Echo answers with the request's parameters as data.
        server.registerOpen("/Echo", r -> CsServer.ok(r.params));
        String url = "http://127.0.0.1:" + CsServer.HTTP_PORT;
        java.util.ArrayList<org.apache.http.message.BasicNameValuePair> params = new java.util.ArrayList<>();
        params.add(new org.apache.http.message.BasicNameValuePair("a", "1"));
        HttpClient http = new HttpClient();
        // GET sends the pairs in the query and POST as a form, and the non-ASCII 甲 comes back
        // intact.
        assertEquals("ok:{\"code\":200,\"data\":{\"a\":\"1\"}}", reply(cb -> http.get(url + "/Echo", params, cb)));
        params.add(new org.apache.http.message.BasicNameValuePair("b", "甲"));
        assertEquals("ok:{\"code\":200,\"data\":{\"a\":\"1\",\"b\":\"甲\"}}", reply(cb -> http.post(url + "/Echo", params, cb)));
        // postJson's body comes back as an escaped string, hence the backslashes in the match.
        assertTrue(reply(cb -> http.postJson(url + "/Echo", "{\"a\":1}", cb)).contains("{\\\"a\\\":1}"));
        // An unknown path fails with code 999 and unknown_error.
        assertEquals("999:unknown_error", reply(cb -> http.get(url + "/Nothing", null, cb)));
        // a string of pairs is sent as it is, in the query or as a form body
        for (String method : new String[]{"GET", "POST"}) {
            assertEquals("{\"code\":200,\"data\":{\"a\":\"1\",\"b\":\"2\"}}", HttpUtils.getHttpString(url + "/Echo", "a=1&b=2", method));
        }
        // With the server stopped the code is still 999, and the connection error is in the
        // message.
        TestServer.stop();
        assertTrue(reply(cb -> http.get(url + "/Echo", null, cb)).matches("999:.*Connection refused.*"));
    }
}
