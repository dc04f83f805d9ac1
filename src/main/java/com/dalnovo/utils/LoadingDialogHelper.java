package com.dalnovo.utils;

import android.app.Activity;
import android.app.Dialog;

import com.dalnovo.tool.ResUtil;

/**
 * The one loading dialog the SDK's screens show while they wait for the server.
 */
public class LoadingDialogHelper {
    private static Dialog dialog;

    public static void startProgressDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog == null || dialog.getOwnerActivity() != activity) {
            stopProgressDialog();
            dialog = new Dialog(activity, ResUtil.getStyleId(activity, "loading"));
            dialog.setOwnerActivity(activity);
            dialog.setContentView(ResUtil.getLayoutId(activity, "dialog_loading"));
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    public static void stopProgressDialog() {
        // a dialog whose activity is gone has no window left to leave
        if (dialog != null && dialog.isShowing() && !dialog.getOwnerActivity().isDestroyed()) {
            dialog.dismiss();
        }
    }
}
