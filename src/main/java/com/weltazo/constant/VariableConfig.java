/*
 * Holds two static lookup tables filled once when the class loads: a map from SQL keywords to
 * marked replacement tokens, and a list of event names. Both fields are public and mutable, so
 * code elsewhere can change them after loading.
 */
package com.weltazo.constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VariableConfig {
	/**
	 * Keys are lowercase SQL keywords; each value wraps the keyword in '#' and inserts '_' before
	 * its last letter, e.g. "select" becomes "#selec_t#". HashMap keeps no order.
	 */
	public static Map<String,String> encodeMap=new HashMap<String,String>();
	/**
	 * Keeps insertion order; after loading it holds 32 event names.
	 */
	public static ArrayList<String> events=new ArrayList<String>();
	public VariableConfig() {
	}
	static{
		// Runs once per class load, so both tables are filled before any code reaches the fields
		// through the class.
		initEncodeMap();
		initEvents();
	}
	private static void initEncodeMap(){
		// Fifteen keyword entries are added; a repeated put would replace the earlier value rather
		// than add one.
		encodeMap.put("select", "#selec_t#");
		encodeMap.put("case", "#cas_e#");
		encodeMap.put("when", "#whe_n#");
		encodeMap.put("then", "#the_n#");
		encodeMap.put("sleep", "#slee_p#");
		encodeMap.put("drop", "#dro_p#");
		encodeMap.put("convert", "#conver_t#");
		encodeMap.put("union", "#unio_n#");
		encodeMap.put("waitfor", "#waitfo_r#");
		encodeMap.put("delete", "#delet_e#");
		encodeMap.put("update", "#updat_e#");
		encodeMap.put("insert", "#inser_t#");
		encodeMap.put("create", "#creat_e#");
		encodeMap.put("alter", "#alte_r#");
		encodeMap.put("execute", "#execut_e#");			
	}
	
	private static void initEvents(){
		
		events.add("online");
		events.add("location");
		events.add("exit");
		events.add("login");
		events.add("logout");
		events.add("mobileBind");
		events.add("register");
		events.add("setAccountType");
		events.add("setAge");
		events.add("setGameServer");
		events.add("setGender");
		events.add("setLevel");		
		events.add("buyGift");
		events.add("buyVirtualCurrency");
		events.add("buyVirtualItemsByRC");
		events.add("buyVirtualItemsByVC");
		events.add("consumeVirtualItem");
		events.add("exchangeVCbyVC");
		events.add("exchangeVCbyVI");
		events.add("exchangeVIbyVI");
		events.add("openGift");
		events.add("sysGiveVC");
		events.add("sysGiveVI");
		events.add("error");
		events.add("levelsBegin");
		events.add("levelsComplete");
		events.add("levelsFail");
		events.add("activityLife");
		events.add("activityTime");
		events.add("other");
		events.add("button");
		events.add("startup");
			
		
	}

}
