/*
 * Provides a do-nothing Platform that implementations can extend, overriding only what they
 * support. Every query reports nothing supported: no channels, last login channel 0, no user
 * centre, share and review window false, and a null sign string.
 */
package com.obrelin.fxbp.impl;

import android.content.Intent;

public class PlatformBase implements Platform {

	@Override
	public void init(String objectName) {}
		
	public int[] getSupportChannelTypes() { return new int[0]; }

	public int getLastLoginChannelId() { return 0; }
		
	public void setPayVerifyUrl(String url) {}
	
	public void login(Platform.LoginParam param) {}
	
	/**
	 * Returns the first supported channel, so {3, 5} gives 3. It returns 0 when the list is empty,
	 * which is always the case unless getSupportChannelTypes is overridden.
	 */
	public int getPayChannelId() { 
		int[] platIds = getSupportChannelTypes();
		if(platIds.length != 0)
		{
			return platIds[0];
		}
		else
		{
			return 0;
		} 
	}
	
	public String getPaySignData(Platform.PayInfo info) { return null; }
	
	public void pay(Platform.PayInfo info) {}
	
	public void exit() {}
	
	public void logout() {}
	
	public void setToken(int channelId, String userid, String token) { }
	
	public void setUserInfo(Platform.UserInfo info){}

	public boolean hasUserCenter() { return false; }
	
	public void showUserCenter() {}
	
	public void showOrHideSuspendBall(boolean isShow) {}
	
	public boolean doShare(String platType, String content, String url, String imgLocalPath) { return false; }

	public boolean hasReviewWindow() { return false; }
	
	public void showReviewWindow() {}
	
	public void onDestroy() { }
	
	public void onPause(){}
	public void onStop(){}
	public void onRestart(){}
    public void onResume() {}

	@Override
	public void onNewIntent(Intent intent) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}
}
