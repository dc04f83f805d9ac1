package com.dalnovo.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dalnovo.tool.ResUtil;

/**
 * The online chat with customer service.
 */
public class ChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(this, "ilong_ac_chat"));
    }
}
