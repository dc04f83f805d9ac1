/*
 * Works as a test login screen. It fills in a random account name, lets the user pick a game id
 * and a language from two spinners, then requests a token through CSSDK. A successful request
 * opens TestGameActivity and a failure shows a toast. Both spinners share one selection listener,
 * which keeps gameId and languageString up to date. Pressing the button or sending from the
 * keyboard leads to the same toCustomerActivity path.
 */
package com.dalnovo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.idescout.sql.SqlScoutServer;
import com.dalnovo.CSSDK;
import com.dalnovo.inf.QACallback;
import com.dalnovo.model.LanguageModel;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.Tool;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TestMainActivity extends Activity {
    private EditText accountEt;
    private String accountString;
    private String gameId;
    private Spinner spinner_game;
    private ArrayAdapter<String> arr_adapter;
    private List<String> data_list;
    private String languageString;
    private Spinner spinner_language;
    private List<LanguageModel> data_language_list;
    private ArrayAdapter<String> arr_language_adapter;
    private List<String> data_language_str_list;
    private String token = "YOUR_TOKEN";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(TestMainActivity.this,"activity_demo_main"));
        accountEt = (EditText) findViewById(ResUtil.getId(this,"et"));
        SqlScoutServer.create(this, getPackageName());
        // Builds a six-character account name. The pool has 35 characters (a to z and 1 to 9, with
        // no 0). Math.random() * 35 truncates to an index from 0 to 34, so every index is valid;
        // for example, 0.5 * 35 = 17.5 gives index 17, which is 'r'.
        String chars = "abcdefghijklmnopqrstuvwxyz123456789";
        String randomStr = "";
        for (int i = 0; i < 6; i++) {
            char c = chars.charAt((int) (Math.random() * 35));
            randomStr += c;
        }
        accountEt.setText(randomStr);
        setGameSpinner();
        setLanguageSpinner();

        accountEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // && binds tighter than ||, so this reads as "send action, or an Enter key event".
                // The event is null-checked because IME actions can arrive without a KeyEvent.
                if (actionId == EditorInfo.IME_ACTION_SEND || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    toCustomerActivity();
                }
                // Returning false lets the system continue its own handling of the action.
                return false;
            }
        });

        findViewById(ResUtil.getId(this,"btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toCustomerActivity();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CSSDK.onDestroy(this);
    }

    private void toCustomerActivity() {
        Tool.updateActivity(this,languageString);
        accountString = accountEt.getText().toString();
        // An empty account only shows a toast and sends no request.
        if (TextUtils.isEmpty(accountString)) {
            Toast.makeText(this,ResUtil.getStringId(this,"input_user"), Toast.LENGTH_SHORT).show();
        } else {
                    String appid = "YOUR_APP_ID";
                    String appkey = "YOUR_APP_KEY";
                    // The game id and language come from the current spinner choices. The account
                    // string is passed twice, and the other arguments are fixed values.
                    CSSDK.getInstance(this).getToken(appid, gameId, accountString, "ly", appkey, "100", accountString, "123", "98574", languageString, new QACallback() {
                        @Override
                        public void onSuccess(Object o) {
                            Intent i = new Intent();
                            i.setClass(TestMainActivity.this, TestGameActivity.class);
                            startActivity(i);
                        }

                        @Override
                        public void onFail(Object o) {
                            Toast.makeText(TestMainActivity.this, ResUtil.getStringId(TestMainActivity.this,"connect_fail"), Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    private void setGameSpinner() {
        //获取组件
        spinner_game = (Spinner) findViewById(ResUtil.getId(this,"spinner"));
        //添加事件Spinner事件监听
        spinner_game.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
        //分配值 Add data
        data_list = new ArrayList<String>();
        data_list.add("julzz");
        data_list.add("ziyouzhizhan");
        data_list.add("16568");
        data_list.add("deemo");
        data_list.add("jb");
        data_list.add("cea");
        //适配器
        arr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list);
        //设置样式
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //加载适配器
        spinner_game.setAdapter(arr_adapter);
        // Index 2 selects "16568". gameId is also set directly so it has a value whether or not
        // the selection listener fires.
        spinner_game.setSelection(2, true);
        gameId = data_list.get(2);
    }

    private void setLanguageSpinner() {
        //获取组件
        spinner_language = (Spinner) findViewById(ResUtil.getId(this,"spinner_language"));
        //添加事件Spinner事件监听
        spinner_language.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
        //分配值 Add data
        data_language_list = new ArrayList<>();
        data_language_list.add(new LanguageModel("英语", "en"));
        data_language_list.add(new LanguageModel("中文（繁体）", "zh-TW"));
        data_language_list.add(new LanguageModel("中文（简体）", "zh-CN"));
        data_language_list.add(new LanguageModel("默认系统语言", "default"));
        // Display names must stay in the same order as data_language_list, because the listener
        // looks up the language code by the selected position in that list.
        data_language_str_list = new ArrayList<>();
        data_language_str_list.add("英语");
        data_language_str_list.add("中文（繁体）");
        data_language_str_list.add("中文（简体）");
        data_language_str_list.add("默认系统语言");
        //适配器
        arr_language_adapter = new ArrayAdapter<String>(TestMainActivity.this, android.R.layout.simple_spinner_item, data_language_str_list);
        //设置样式
        arr_language_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //加载适配器
        spinner_language.setAdapter(arr_language_adapter);
        spinner_language.setSelection(0, true);
        // Index 0 is English, so the starting language code is "en".
        languageString = data_language_list.get(0).getCode();
    }

    private void getDefaultCountryCode() {
        // Locale.equals needs an exact match. zh_CN gives "zh-CN" and zh_TW gives "zh-TW", while
        // any other locale, such as zh_HK or fr_FR, falls back to "en".
        if (Locale.CHINA.equals(Locale.getDefault())) {
            languageString = "zh-CN";
        } else if (Locale.TAIWAN.equals(Locale.getDefault())) {
            languageString = "zh-TW";
        } else {
            languageString = "en";
        }
    }

    /**
     * One instance is created for each spinner, and both instances tell the spinners apart by
     * comparing the parent view with the two fields.
     */
    private class OnItemSelectedListenerImpl implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (parent == spinner_game) {
                // The game id is the display string itself, for example "deemo" at position 3.
                gameId = parent.getItemAtPosition(position).toString();
            } else if (parent == spinner_language) {
                languageString = data_language_list.get(position).getCode();
                // "default" is replaced by a concrete code from the system locale, so the token
                // request never receives "default".
                if (languageString.equalsIgnoreCase("default")) {
                    getDefaultCountryCode();
                }
            }
        }

        /**
         * Leaving this empty keeps the previous gameId and languageString when nothing is
         * selected.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
