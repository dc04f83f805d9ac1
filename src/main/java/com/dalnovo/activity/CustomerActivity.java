/*
 * Hosts the customer-service screen by loading its layout and placing a MainFragment in the
 * "fl_view" container. On each resume it records the current locale and sets up the database
 * helper. Later, if the locale changes while the screen is open, the activity closes itself.
 */
package com.dalnovo.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dalnovo.db.LyCsDbHelper;
import com.dalnovo.db.op.LyDBManager;
import com.dalnovo.fragment.MainFragment;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.Tool;
import com.dalnovo.utils.Logd;

import java.util.Locale;

public class CustomerActivity extends Activity {
    /**
     * Points to the most recently created screen; onDestroy clears it only when it still refers to
     * the instance being destroyed.
     */
    public static CustomerActivity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResUtil.getLayoutId(this,"ly_service_main"));
        // The window fills the screen whatever size the theme gives it.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The window shrinks above the soft keyboard instead of being covered by it.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        instance = this;
        FragmentManager fm = this.getFragmentManager();
        FragmentTransaction ts = fm.beginTransaction();
        MainFragment mainFragment = new MainFragment();
        // Layout ids are looked up by resource name at runtime, and the fragment is tagged with
        // its class name so it can be found again through the FragmentManager.
        ts.replace(ResUtil.getId(instance,"fl_view"), mainFragment, MainFragment.class.getName());
        ts.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logd.i("onResume");
        // Saving the locale on every resume gives onConfigurationChanged the value in effect when
        // the user last returned here.
        Tool.saveData(this, "locale", Locale.getDefault().toString());
        LyDBManager.initLyDB(new LyCsDbHelper(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logd.i("onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The comparison ignores case. For example, a switch from "en_US" to "zh_CN" differs from
        // the stored value, so the activity finishes and is not rebuilt in place.
        if (!newConfig.locale.toString().equalsIgnoreCase(Tool.getData(this, "locale"))) {
            finish();
        }
    }
}
