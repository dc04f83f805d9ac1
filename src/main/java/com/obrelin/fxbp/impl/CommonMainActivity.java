/*
 * Hosts the game activity and connects it to a Platform implementation chosen at runtime. onCreate
 * initialises SDKMark and CSSDK, registers for push, and then loads the implementation by
 * reflection into the platform field. Each lifecycle callback calls the superclass first and then
 * forwards to SDKMark, CSSDK or platform, skipping platform when loading failed. The public do*,
 * set* and show* methods forward requests, parsing JSON strings into Platform data objects on the
 * way. They use platform without a null check, so they depend on InitPlatform having succeeded.
 */
package com.obrelin.fxbp.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.game.unity.tool.SDKMark;
import com.dalnovo.CSSDK;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Constructor;

import org.json.JSONObject;

public class CommonMainActivity extends UnityPlayerActivity {
	protected static final String TAG = "FXBP";
	protected Platform platform;
	public static final String ObjName = "AccountPayBridge";
    
	@Override 
	protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

		SDKMark.init(this);
        CSSDK.getInstance().getDevice(this);

        // Push registration runs before the platform is created, so it does not depend on
        // InitPlatform succeeding.
        registePush();

        InitPlatform();
    }		
	
	public void InitPlatform() {
		// If the lookup or construction throws, platform stays null and the exception is only
		// printed. If init itself throws, platform keeps the new instance.
		platform = null;
        try {
			String className = "com.obrelin.fxbp.dl.impl.Dangle";
			Log.d(TAG, "init platform " + className);
			
			Class<?> c_platform = Class.forName(className);
			if (c_platform != null) {
				// The implementation must declare a public constructor taking one Activity,
				// because getConstructor finds only public constructors; this activity is passed
				// to it.
				Constructor<?> c = c_platform.getConstructor(Activity.class);
				platform = (Platform) c.newInstance(this);
				platform.init(ObjName);
			}
        } catch (Exception e) {
			e.printStackTrace();
		}	

	}
	
    void registePush() {
        Context ctx = getApplicationContext();

        // 信鸽推送
        XGPushConfig.enableDebug(ctx, false);
        // 厂商推送
        switch (OSUtils.getRomType()) {
            case EMUI:
                XGPushConfig.enableOtherPush(ctx, true);
                XGPushConfig.setHuaweiDebug(false);
                break;

            case MIUI:
                XGPushConfig.enableOtherPush(ctx, true);
                XGPushConfig.setMiPushAppId(ctx, "YOUR_MIPUSH_APP_ID");
                XGPushConfig.setMiPushAppKey(ctx, "YOUR_MIPUSH_APP_KEY");
                break;

            case FLYME:
                String mzAppId = "YOUR_MZPUSH_APP_ID";
                if (mzAppId != null && mzAppId.length() > 0) {
                    XGPushConfig.enableOtherPush(ctx, true);
                    XGPushConfig.setMzPushAppId(ctx, mzAppId);
                    XGPushConfig.setMzPushAppKey(ctx, "YOUR_MZPUSH_APP_KEY");
                } else {
                    XGPushConfig.enableOtherPush(ctx, false);
                }
                break;
            default:
                XGPushConfig.enableOtherPush(ctx, false);
                break;
        }

        // Registration completes asynchronously, and both callbacks only log, so a failed
        // registration does not stop startup.
        XGPushManager.registerPush(ctx, new XGIOperateCallback() {

            @Override
            public void onSuccess(Object data, int flag) {
                Log.d("XGPush", "registerPush Success! " + data);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.d("XGPush", "registerPush Failed! " + "errorCode:" + errCode + " errorMsg:" + msg);
            }
        });
    }

    /**
     * setUserInfo calls this with the parsed role_id each time user info is set. The outcome is
     * only logged.
     */
    void bindPushAccount(String account_id) {
        Context ctx = getApplicationContext();
        XGPushManager.bindAccount(ctx, account_id, new XGIOperateCallback() {

            @Override
            public void onSuccess(Object data, int flag) {
                Log.d("XGPush", "BindAccount Success! " + data);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.d("XGPush", "BindAccount Failed! " + "errorCode:" + errCode + " errorMsg:" + msg);
            }
        });
    }


	@Override
	@SuppressLint({ "NewApi", "NewApi" })
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// SDKMark receives permission results before platform does, and platform is skipped when
		// loading failed.
		SDKMark.onPermissionFinish(requestCode, permissions, grantResults);
		if(null != platform)
			platform.onRequestPermissionsResult(requestCode, permissions, grantResults);
	 }
	 
	@Override
	protected void onResume() {

		super.onResume();
		SDKMark.onResume();
		if(null != platform)
			platform.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		SDKMark.onPause();
		if(null != platform)
			platform.onPause();
	}
	

	@Override
	protected void onDestroy() {

		// The whole teardown sits in one try block whose catch is empty. An exception from
		// super.onDestroy or CSSDK.onDestroy therefore skips the calls after it and never reaches
		// the caller.
		try{
			super.onDestroy();
			CSSDK.onDestroy(this);
			if(null != platform)
				platform.onDestroy();
		}catch(Exception ex)
		{

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(null != platform)
			platform.onStop();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if(null != platform)
			platform.onRestart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(null != platform)
			platform.onNewIntent(intent);
	}

	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(null != platform)
			platform.onActivityResult(requestCode, resultCode, data);
	}
	
	public void doInit(String pushid){
	} 
	
	/**
	 * jsonConfig is not read; the call goes straight to platform.exit.
	 */
	public void doExit(String jsonConfig){
		platform.exit();
	}
	
	public int[] doGetSupportChannelTypes(){
		return platform.getSupportChannelTypes();
	}

	public int doGetLastLoginChannelId(){
		return platform.getLastLoginChannelId();
	}
	
	public void doLogin(int channel, boolean isBinding){
		// For example, channel 2 with isBinding true gives a LoginParam with ChannelId 2 and
		// IsBinding true.
		Platform.LoginParam lp = new Platform.LoginParam();
		lp.ChannelId = channel;
		lp.IsBinding = isBinding;
		platform.login(lp);
	}
	
	public void doLogout(String jsonConfig){
		// CSSDK is logged out before platform. jsonConfig is not read.
		CSSDK.logout(this);
		platform.logout();
	}
	

	public int doGetPayChannelId(){
		return platform.getPayChannelId();
	}
	
	public String doGetPaySignData(String payInfo) {
		// An unparsable payInfo still yields a PayInfo, filled with defaults only up to the
		// failing field, so the sign request goes ahead with that partial data.
		Platform.PayInfo pi = Platform.PayInfo.parseFrom(payInfo);
		return platform.getPaySignData(pi);
	}
	
	public void doPay(String payInfo){
		Platform.PayInfo  pi = Platform.PayInfo.parseFrom(payInfo);
		platform.pay(pi);
	}
	
	public void doSwitchAccount() {
		CSSDK.switchAccount(this);
	}

	
	/**
	 * Forwards the "id" and "access_token" members only when both are non-empty. For example,
	 * {"id":"42","access_token":"t"} calls platform.setToken(platformId, "42", "t"). A missing
	 * member makes optString return an empty string, so nothing is forwarded. Invalid JSON is
	 * printed and ignored.
	 */
	public void setToken(int platformId, String mAccountInfo)
    {
		try{
			JSONObject json = new JSONObject(mAccountInfo);
			String uid = json.optString("id");
			String token = json.optString("access_token");
			if(uid.length()>0 && token.length()>0){
				platform.setToken(platformId, uid, token);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void setUserInfo(String jsonUser) {
		Platform.UserInfo uinfo = Platform.UserInfo.parseFrom(jsonUser);
		platform.setUserInfo(uinfo);
		// role_id is "0" when the JSON lacks it, and that value is then bound as the push account.
		bindPushAccount(uinfo.role_id);
	}

	public void ShowVerifyUserCard() {

		
	}

	
	public boolean hasUserCenter() {
		return platform.hasUserCenter();
	}

	
	public void showUserCenter() {
		platform.showUserCenter();	
	}

	
	public void showOrHideSuspendBall(boolean isShow) {
		platform.showOrHideSuspendBall(isShow);

	}

	public void SetRegisterAccountId(String accountId){

	}
	public void SetLoginAccountId(String accountId){

	}
	/**
	 * Runs the platform exit, finishes the activity and then ends the process with System.exit(0),
	 * so nothing after this call runs.
	 */
	public void SetExit(){
		doExit("");
		finish();
		System.exit(0);
	}
	
	public boolean doShare(String plat, String content, String url, String imgPath) {
		return platform.doShare(plat, content, url, imgPath);
	}
	
	public boolean hasReviewWindow() {
		return platform.hasReviewWindow();
	}
	
	public void showReviewWindow() {
		platform.showReviewWindow();
	}
}
