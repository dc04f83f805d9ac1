package com.obrelin.customerservice;

import static com.dalnovo.TestServer.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalnovo.activity.TestMainActivity;
import com.dalnovo.tool.ResUtil;
import com.obrelin.fxbp.impl.CommonMainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts a program under Robolectric, its Android host here, and prints what its first screen
 * shows (not a test; surefire runs it only when named):
 * mvn -B test -Dtest=Launch#demo [-Daccount=NAME]  (TestMainActivity; with an account it signs in
 * against the running stub server and prints the game screen it reaches)
 * mvn -B test -Dtest=Launch#unity  (CommonMainActivity, and what it sent to Unity)
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void demo() throws Exception {
        Activity main = Robolectric.buildActivity(TestMainActivity.class).setup().get();
        print(main);
        String account = System.getProperty("account");
        if (account != null) {
            ((EditText) main.findViewById(ResUtil.getId(main, "et"))).setText(account);
            main.findViewById(ResUtil.getId(main, "btn")).performClick();
            waitFor(() -> shadowOf(main).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next == null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            } else {
                print(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
            }
        }
    }

    @Test
    public void unity() {
        print(Robolectric.buildActivity(CommonMainActivity.class).setup().get());
        for (String[] m : UnityPlayer.messages) {
            System.out.println("to Unity: " + m[0] + "." + m[1] + "(" + m[2] + ")");
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Spinner) {
            System.out.println("[" + ((Spinner) view).getSelectedItem() + "]");
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(text.length() > 0 ? text.getText() : "(" + text.getHint() + ")");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
