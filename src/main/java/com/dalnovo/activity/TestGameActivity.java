/*
 * Shows a test game screen with two buttons. One opens customer service through CSSDK and shows
 * the unread message count it reports. The other switches accounts and closes the screen, and the
 * WebSocket service is stopped when the screen is destroyed.
 */
package com.dalnovo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalnovo.CSSDK;
import com.dalnovo.inf.UnReadMsgListener;
import com.dalnovo.service.WebSocketService;
import com.dalnovo.tool.ResUtil;

public class TestGameActivity extends Activity {


    private TextView msgNumb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(this,"activity_demo_game_main"));
        msgNumb = (TextView) findViewById(ResUtil.getId(this,"actionBar_tv_msgNumb"));
        findViewById(ResUtil.getId(this,"game_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CSSDK.showCustomer(TestGameActivity.this, new UnReadMsgListener() {
                    @Override
                    public void updateMsgNum(int count) {
                        // The count is converted to text; for example, 3 unread messages shows
                        // "3".
                        msgNumb.setText(count + "");
                    }
                });
            }
        });
        findViewById(ResUtil.getId(this,"game_switch_account")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen closes after the switch request, so the user goes back to the
                // previous screen.
                CSSDK.switchAccount(TestGameActivity.this);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the service here ties its lifetime to this screen rather than to the
        // customer-service pages.
        WebSocketService.actionStop(this);
    }


}
