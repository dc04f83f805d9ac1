/*
 * Defines the contract a login and payment platform implementation fulfils, plus the data objects
 * passed to it. CommonMainActivity loads one implementation reflectively and calls init on it. It
 * then forwards login, payment, user, share and review requests and every lifecycle callback to
 * that implementation. PayInfo and UserInfo are filled from JSON strings by their parseFrom
 * methods, which catch all exceptions and fall back to defaults for missing members.
 */
package com.obrelin.fxbp.impl;

import android.content.Intent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public interface Platform {
	
	class LoginParam{
		public int ChannelId;
		public boolean IsBinding;

	}
	class PayInfo{
		public String app_order_id;
		public String order_time;
		public int amount;
		
		public String product_id;
		public String channel_cfg;
		
		public String product_name;
		public int product_cnt;
		
		//for extended support
		public String user_id;
		public String user_name;

		public String channel_uid;
		public String notify_url;

		public String pay_info;
		public String ext;

		// Timestamp: milliseconds since 1970
		public long getTimeStamp() {
			// Parses order_time as fourteen digits, year down to second, in the device's default
			// time zone. A value that fails to parse, such as the empty string stored for a
			// missing member, yields 0.
			long time;

			try {
				SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
				Date date = fmt.parse(this.order_time);
				time = date.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
				time = 0;
			}

			return time;
		}
		
		public static PayInfo parseFrom(String jsonPayParam) {			
			PayInfo p = new PayInfo();

			try {
				// Invalid JSON leaves every field at its Java default: strings null and numbers 0.
				JSONObject json = new JSONObject(jsonPayParam);
				p.app_order_id = json.optString("app_order_id", "");
				p.order_time = json.optString("order_time");
				// amount is read as a string and then parsed, so a JSON number 600 and the string
				// "600" both give 600. A value like "9.9" throws; the exception is printed, amount
				// stays 0, and every field parsed after it stays null or 0.
				p.amount = Integer.parseInt(json.optString("amount", "0"));
				
				p.product_id = json.optString("product_id", "");
				p.channel_cfg = json.optString("channel_cfg", "0");
				
				p.product_name = json.optString("product_name", "");
				p.product_cnt = Integer.parseInt(json.optString("product_cnt", "0"));
				
				p.user_id = json.optString("user_id", "");
				p.user_name = json.optString("user_name", "");
				
				p.channel_uid = json.optString("channel_uid", "");
				
				p.notify_url = json.optString("notify_url", "");
				
				p.pay_info = json.optString("pay_info", "");
				p.ext = json.optString("ext", "");
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			return p;
		}
	}

	public static class UserInfo {
		public String server_id;
		public String server_name;
		public String role_id;
		public String role_name;
		public String role_ctime;
		public String role_lvl;
		public String power;
		public String vip_lvl;
		public String balance_name;
		public String balance_num;
		public int scene;

		public String[] friend_list;

		// Timestamp: milliseconds since 1970
		public long getRoleCreateTimeStamp() {
			long time;

			try {
				SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
				Date date = fmt.parse(this.role_ctime);
				time = date.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
				time = 0;
			}

			return time;
		}
		
		/**
		 * Throws NumberFormatException unless role_lvl is a decimal integer. The parseFrom default
		 * "0" gives 0.
		 */
		public int getRoleLvlNumber() {
			return Integer.parseInt(role_lvl);
		}
		
		public static UserInfo parseFrom(String jsonUserInfo) {			
			UserInfo u = new UserInfo();

			try {
				JSONObject json = new JSONObject(jsonUserInfo);
				u.server_id = json.optString("server_id", "0");
				u.server_name = json.optString("server_name", "无");
				u.role_id = json.optString("role_id", "0");
				u.role_name = json.optString("role_name", "未起名");
				u.role_ctime = json.optString("role_ctime", "20170101000000");
				u.role_lvl = json.optString("role_lvl", "0");
				u.power = json.optString("power", "0");
				u.vip_lvl = json.optString("vip_lvl", "0");
				u.balance_name = json.optString("balance_name", "钻石");
				u.balance_num = json.optString("balance_num", "0");

                // friend_list stays null when the member is absent or is not an array. Each
                // element is converted to its string form.
                JSONArray friendAry = json.optJSONArray("friend_list");
                if (null != friendAry) {
                    u.friend_list = new String[friendAry.length()];
                    for (int i = 0; i < u.friend_list.length; ++i) {
                        u.friend_list[i] = friendAry.optString(i);
                    }
                }
				
				// optString's default applies only to a missing member, so an explicitly empty
				// role_name is replaced here as well.
				if(u.role_name.length()==0)
					u.role_name = "未起名";
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			return u;
		}		
	}
	
	/**
	 * CommonMainActivity calls this right after construction, passing its ObjName.
	 */
	void init(String objectName);
	void setPayVerifyUrl(String url);
	int[] getSupportChannelTypes(); 
	int getLastLoginChannelId();	
	void login(Platform.LoginParam param);
	
	public int getPayChannelId();
	public String getPaySignData(Platform.PayInfo info);
	public void pay(Platform.PayInfo info);
	
	public void exit();
	public void logout();

	public void setToken(int channelId, String userid, String token);
	public void setUserInfo(Platform.UserInfo info);

	public boolean hasUserCenter();
	public void showUserCenter();
	public void showOrHideSuspendBall(boolean isShow);
	
	boolean doShare(String platType, String content, String url, String imgLocalPath);

	boolean hasReviewWindow();
	void showReviewWindow();
	
	/**
	 * CommonMainActivity forwards these lifecycle callbacks after its own superclass call.
	 */
	void onDestroy();
	void onStop();
	void onRestart();
	void onPause();
	void onResume();
	void onNewIntent(Intent intent);
	void onActivityResult(int requestCode, int resultCode, Intent data);
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults);
}
