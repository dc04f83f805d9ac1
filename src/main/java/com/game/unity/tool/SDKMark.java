/*
 * Connects an Android activity to a Unity scene object named by ObjectName. init stores the
 * activity in a shared static field, installs a crash handler and requests coarse location
 * permission, then sends a device identifier to Unity once that request finishes. The identifier
 * is taken from the first usable source in this order: the telephony device id, a value cached in
 * SharedPreferences, the secure Android ID, then a random string; any result not from telephony is
 * cached. Other helpers read a marker entry from the app's own APK, send location and lifecycle
 * events to Unity, and report network, carrier and preference data. Most helpers use mActivity, so
 * init must run first.
 */
package com.game.unity.tool;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.game.unity.permission.MPerMissionTool;
import com.game.unity.permission.PermissionReslutListener;
import com.game.unity.permission.PermissionsManager;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKMark {

  /**
   * Unity GameObject that every UnitySendMessage call in this class targets.
   */
  public static final String ObjectName = "LyGame";
  /**
   * Name of the SharedPreferences file shared by getData and saveData.
   */
  public static final String DATA_FIELD = "filed_user_unity";
  /**
   * Preference key under which getImei caches its fallback identifier.
   */
  private static final String KEY_IMEI_LOCAL_UNITY="key_imei_local_unity";
  /**
   * Stays null until init runs, so helpers that read it depend on init having been called.
   */
  private static Activity mActivity;
  private static int CODE_PERMISSION = 1100;
  private static String[] PERMISSION = new String[]{
      Manifest.permission.ACCESS_COARSE_LOCATION,
  };



  public SDKMark() {

  }
  /**
   * Hands permission results to PermissionsManager, which is what lets the listener registered in
   * init fire and trigger setImei.
   */
  public static void onPermissionFinish(int requestCode, String[] permissions,
                                        int[] grantResults) {
    PermissionsManager.getInstance().onRequestPermissionsResult(requestCode, permissions,
        grantResults);
  }
  /**
   * Resolves the identifier through getImei's fallback chain and delivers it to Unity's
   * onReceivedImei handler.
   */
  private static void setImei() {
    String imei = getImei();
    UnityPlayer.UnitySendMessage(ObjectName, "onReceivedImei", imei);
  }

  //=================================================================================================
  // SDK接入渠道标记，匹配用途,unity专用标记
  //=================================================================================================

  public static String getMark(Context context) {
    // Returns the UTF-8 text of a fixed entry inside the installed APK. It returns an empty string
    // when context is null, when the entry is absent, or when any lookup or read throws.
    try {
      if (context == null) {
        return "";
      }
      String apkPath = getApkPath(context, context.getPackageName());
      return ZipContraFile(apkPath, "META-INF/9d0b011a75f9");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * Returns sourceDir, the path of the package's installed APK; an unknown package throws
   * NameNotFoundException, which getMark catches.
   */
  private static String getApkPath(Context context, String packageName)
      throws PackageManager.NameNotFoundException {
    PackageManager pm = context.getPackageManager();
    ApplicationInfo pi = pm.getApplicationInfo(packageName,
        PackageManager.GET_UNINSTALLED_PACKAGES);

    return pi != null ? pi.sourceDir : null;
  }

  /**
   * Reads one zip entry fully into memory and decodes it as UTF-8, returning "" when no entry has
   * that name. Errors opening or reading the archive propagate as IOException.
   */
  public static String ZipContraFile(String zippath, String filename)
      throws IOException {
    File file = new File(zippath);
    ZipFile zipFile = new ZipFile(file);
    String mark = "";
    ZipEntry entry = zipFile.getEntry(filename);
    if (entry != null) {
      InputStream input = zipFile.getInputStream(entry);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int count = -1;
      // read returns -1 only at end of stream, and writing just count bytes keeps stale bytes from
      // a short read out of the result.
      while ((count = input.read(buffer)) != -1) {
        baos.write(buffer, 0, count);
      }
      byte[] data = baos.toByteArray();
      String str = new String(data, "UTF-8");
      mark = str;
      input.close();
      baos.close();
    }
    zipFile.close();
    return mark;
  }

  /**
   * The parameter shadows the static field: it only supplies the UI thread, while setLocation
   * still uses the activity stored by init. Exceptions are printed, not rethrown.
   */
  public  static void androidGetlocation(Activity mActivity) {
    mActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {

              try {
                setLocation();
              }catch (Exception e){
                e.printStackTrace();
              }
          }
        });
  }
  public static void setLocation(){
    Log.e("tag","setLocation calling...");
    LocationUtil locationUtil=new LocationUtil(mActivity, new LocationUtil.LocationListener() {
      @Override
      public void onSuccess(Address address) {
        Log.e("tag","setLocation onSuccess....");
        // A null address field is left out of the JSON, because JSONObject.put with a null value
        // removes the key; lbs is "latitude,longitude", e.g. "31.2,121.4".
        JSONObject data=new JSONObject();
        try {
          data.put("state",address.getCountryName());
          data.put("province",address.getAdminArea());
          data.put("city",address.getLocality());
          data.put("district",address.getSubLocality());
          data.put("lbs",address.getLatitude()+","+address.getLongitude());
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // Sent even if a put threw, so Unity may receive a partly filled object.
        UnityPlayer.UnitySendMessage(ObjectName, "receiveLoaction",data.toString());
      }
      @Override
      public void OnFail() {
        Log.e("tag","setLocation onFail....");
      }
    });
  }


  public static void onResume() {
    // Forwards the resume event to Unity with an empty payload.
    UnityPlayer.UnitySendMessage(ObjectName, "onResumeActive", "");
  }

  public static void onPause() {
    UnityPlayer.UnitySendMessage(ObjectName, "onPauseActive", "");
  }

  /**
   * Must run before the other helpers because it sets mActivity; setImei runs only from the
   * permission listener's onFinish.
   */
  public static void init(Activity activity) {
    mActivity = activity;
    CrashHandler.init(activity);

    // CODE_PERMISSION tags this request so the result routed through onPermissionFinish matches
    // it.
    PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, PERMISSION,
        new PermissionReslutListener() {
          @Override
          public void onFinish() {
              setImei();
          }
        }, CODE_PERMISSION);
  }


  /**
   * Identifiers that are null, empty or contain eight consecutive zeros are rejected at each step.
   * A valid cached value is returned without being saved again. Any newer fallback is saved, so a
   * random value stays stable across calls.
   */
  @SuppressLint("NewApi")
  public static String getImei() {
    String imei=null;
    try{
      // Catching Throwable covers SecurityException and similar failures from getDeviceId, letting
      // control fall through to the cached value.
      try{
        if(MPerMissionTool.hasPhonePermision(mActivity)){
        TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(
            Context.TELEPHONY_SERVICE);
          if (tm != null) {
            imei = tm.getDeviceId();
          }
          Log.e("getIMEI","1: "+imei);
        // An id such as "000000000000000" contains eight zeros and falls through to the next
        // source.
        if (imei != null && imei.length() > 0 && !imei.contains("00000000")) {
          return imei;
        }
      }

      }catch (Throwable e){
        e.printStackTrace();
      }
      imei = getData(mActivity, KEY_IMEI_LOCAL_UNITY);
      Log.e("getIMEI","2: "+imei);
    if(imei==null||imei.length()==0||imei.contains("00000000")) {
      imei = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
      Log.e("getIMEI","3: "+imei);
    if(imei==null||imei.length()==0||imei.contains("00000000")){
       // Draws 16 characters from 36 symbols, giving an id like "k3f9a0zq7m1b2c8d".
       imei=getRandomString(16);
      Log.e("getIMEI","4: "+imei);
    }
      Log.e("SDKMark","getImei calling...."+imei);
      try {
        // Saving here means the next call finds this value at the cache step instead of generating
        // a new one.
        saveData(mActivity,KEY_IMEI_LOCAL_UNITY,imei);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    }catch (Exception e){
      e.printStackTrace();
    }
    return imei;
  }

  //=================================================================================================
  // 函数说明:读取系统Settings中的数值
  //=================================================================================================
  public static String getSysData(String dataTitle) {
    // Returns null when the setting is unset, or "" if the lookup throws, for example before init.
    String data = "";
    try {
      ContentResolver mContentResolver = mActivity.getContentResolver();
      data = Settings.System.getString(mContentResolver, dataTitle);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return data;
  }

  //=================================================================================================
  // 函数说明:写入系统Settings中的数值
  //=================================================================================================
  public static void setSysData(String dataTitle, String data) {
    // Writing Settings.System needs the WRITE_SETTINGS grant; without it the exception is only
    // printed.
    try {
      ContentResolver mContentResolver = mActivity.getContentResolver();
      Settings.System.putString(mContentResolver, dataTitle, data);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  //=================================================================================================
  // 函数说明:读取本地文件数据
  //=================================================================================================
  public static String getData(Context context, String key) {
    // Returns "" both for a missing key and on error, so callers cannot tell the two apart.
    String data = "";
    try {
      SharedPreferences mySharedPreferences = context
          .getSharedPreferences(DATA_FIELD, Activity.MODE_PRIVATE);
      data = mySharedPreferences.getString(key, "");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return data;
  }

  //=================================================================================================
  // 函数说明:写入本地文件数据
  //=================================================================================================
  public static void saveData(Context context, String key, String data) {
    // commit writes synchronously, so the value is stored before saveData returns.
    try {
      SharedPreferences mySharedPreferences = context
          .getSharedPreferences(DATA_FIELD, Activity.MODE_PRIVATE);
      SharedPreferences.Editor editor = mySharedPreferences.edit();
      editor.putString(key, data);
      editor.commit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static String getRandomString(int length) {
    // Index 0-25 picks a letter and 26-35 a digit, e.g. nextInt giving 27 appends '1'.
    String str = "abcdefghijklmnopqrstuvwxyz0123456789";
    Random random = new Random();
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < length; i++) {
      int number = random.nextInt(str.length());
      sb.append(str.charAt(number));
    }
    return sb.toString();
  }

  /**
   * Returns the first non-loopback IPv4 address in interface enumeration order, skipping IPv6, or
   * "unknown" when none is found or enumeration throws.
   */
  public static String getIp() {
    String ip = "unknown";
    try {

      for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
           en.hasMoreElements(); ) {
        NetworkInterface intf = en.nextElement();
        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
             enumIpAddr.hasMoreElements(); ) {
          InetAddress inetAddress = enumIpAddr.nextElement();
          if (!inetAddress.isLoopbackAddress()) {
            if (inetAddress instanceof Inet4Address) {
              ip = inetAddress.getHostAddress();
              // The first IPv4 match ends the search whether or not its text is empty.
              if(!TextUtils.isEmpty(ip)){
                return ip;
              }
              else{
                return "unknown";
              }

            }
          }
        }
      }
    } catch (Exception e) {
      ip = "unknown";
    }
    return ip;
  }

  public static String getManufacturer() {
    // Falls back to "unknown" when the build reports no manufacturer.
    String manufacturer = android.os.Build.MANUFACTURER;
    if (TextUtils.isEmpty(manufacturer)) {
      manufacturer= "unknown";
    }
    return manufacturer;
  }

  /**
   * Without phone permission it returns "unknown" before querying connectivity. Otherwise a mobile
   * HSDPA connection yields "3g", and an unlisted mobile subtype or any type that is neither wifi
   * nor mobile yields "unknown".
   */
  public static String getNetwork() {

    if (!MPerMissionTool.hasPhonePermision(mActivity)) {
        return "unknown";
    }
    String network="";
    ConnectivityManager cm;
    cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();
    if (info == null) {
      // This is the literal text "null", not a null reference.
      network = "null";
    } else {
      if (info.getType() == ConnectivityManager.TYPE_WIFI) {
        network = "wifi";
      } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
        int netType = info.getSubtype();
        if (netType == TelephonyManager.NETWORK_TYPE_GPRS
            || netType == TelephonyManager.NETWORK_TYPE_CDMA
            || netType == TelephonyManager.NETWORK_TYPE_EDGE
            ) {
          network = "2g";
        } else if (netType == TelephonyManager.NETWORK_TYPE_UMTS
            || netType == TelephonyManager.NETWORK_TYPE_EVDO_0
            || netType == TelephonyManager.NETWORK_TYPE_HSDPA
            || netType == TelephonyManager.NETWORK_TYPE_EVDO_A
            || netType == TelephonyManager.NETWORK_TYPE_EVDO_B
            ) {
          network = "3g";
        } else if (netType == TelephonyManager.NETWORK_TYPE_LTE) {
          network = "4g";
        }
      }
      if (TextUtils.isEmpty(network)) {
        network="unknown";
      }
    }
    return network;
  }


  /**
   * Returns a carrier name chosen by IMSI prefix: 46000 or 46002, 46001 and 46003 each map to a
   * fixed name. It returns "unknown" without phone permission, for any other or empty IMSI, or
   * when anything throws.
   */
  public static String getResolution() {
    String network  ;
    try {
      if (!MPerMissionTool.hasPhonePermision(mActivity)) {
        return "unknown";
      }else{
        network=null;
      }
      if(network==null) {
        TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        String IMSI = telephonyManager.getSubscriberId();
        if (!TextUtils.isEmpty(IMSI)) {
          if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
            network = "中国移动";
          } else if (IMSI.startsWith("46001")) {
            network = "中国联通";
          } else if (IMSI.startsWith("46003")) {
            network = "中国电信";
          }
        }

        if (TextUtils.isEmpty(network)) {
          network = "unknown";
        }
      }

    }
       catch (Exception e){
      e.printStackTrace();
      network="unknown";
    }
    return network;
  }

}
