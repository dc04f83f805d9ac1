/*
 * Builds a two-button dialog whose title, message and button texts are stored by setters and
 * copied into the views when onCreate runs. onCreate finds the views, applies the stored strings
 * and connects each button to its registered listener. Because of that order, the text setters
 * only take effect if they are called before the dialog is first shown. The image and hide methods
 * work on the views directly, so they need onCreate to have run. setCloseTime can dismiss the
 * dialog automatically after a delay.
 */
package com.dalnovo.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnovo.tool.ResUtil;
import com.dalnovo.utils.Logd;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 通用对话框
 */
public class GeneralDialog extends Dialog {
    /**
     * Holds a reference to this dialog once onCreate has run; until then it is null, and the timer
     * in setCloseTime skips the dismiss.
     */
    public GeneralDialog dialog;
    //1.按钮字符串
    private String rightStr;
    private String leftStr;
    //2.右键按钮点击事件监听器
    private onRightBtnOnclickListener rightBtnOnclickListener;
    //3.左键按钮点击事件监听器
    private onLeftBtnOnclickListener leftBtnOnclickListener;
    private Button btnRight;
    private Button btnLeft;
    private TextView titleTv;
    private TextView messageTv;

    private String titleStr;
    private String messageStr;
    private ImageView tipIv;
    private LinearLayout llBtn;
    private LinearLayout llContent;

    /**
     * 设置左键回调
     *
     * @param str
     * @param leftBtnOnclickListener
     */
    public void setLeftOnclickListener(String str, GeneralDialog.onLeftBtnOnclickListener leftBtnOnclickListener) {
        // A null text keeps whatever label was set before, but the listener is always replaced, so
        // passing a null listener leaves the left button doing nothing.
        if (str != null) {
            leftStr = str;
        }
        this.leftBtnOnclickListener = leftBtnOnclickListener;
    }

    /**
     * 设置右键回调
     *
     * @param str
     * @param onYesOnclickListener
     */
    public void setRightOnclickListener(String str, onRightBtnOnclickListener onYesOnclickListener) {
        // Same rule as the left button: a null text keeps the earlier label, and the listener is
        // always overwritten.
        if (str != null) {
            rightStr = str;
        }
        this.rightBtnOnclickListener = onYesOnclickListener;
    }

    /**
     * 2.定义右键监听器接口
     */
    public interface onRightBtnOnclickListener {
        public void onRightClick();
    }

    /**
     * 3.定义左键监听器接口
     */
    public interface onLeftBtnOnclickListener {
        public void onLeftClick();
    }


    private Context context;

    /**
     * 构造方法
     */
    public GeneralDialog(Context context) {
        // The dialog style is resolved by resource name, so a theme named "GeneralDialog" must
        // exist in the package.
        super(context, ResUtil.getStyleId(context,"GeneralDialog"));
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(context,"dialog_general"));
        dialog = this;
        // Touching outside the dialog does not close it; closing depends on the button listeners,
        // setCloseTime or the dialog's normal cancel handling.
        setCanceledOnTouchOutside(false);
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        // 给按钮设置点击事件监听器
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Button clicks only call the listener and do not dismiss the dialog, so a
                // listener that should close it must call dismiss itself.
                if (rightBtnOnclickListener != null) {
                    rightBtnOnclickListener.onRightClick();
                }
            }
        });
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftBtnOnclickListener != null) {
                    leftBtnOnclickListener.onLeftClick();
                }
            }
        });
    }

    private void initData() {
        // 使用设置好的字符串
        if (titleStr != null) {
            titleTv.setText(titleStr);
        }
        if (messageStr != null) {
            messageTv.setText(messageStr);
        }
        if (rightStr != null) {
            btnRight.setText(rightStr);
        }
        if (leftStr != null) {
            btnLeft.setText(leftStr);
        }
    }

    private void initView() {
        // 给控件设置引用
        btnRight = (Button) findViewById(ResUtil.getId(context,"btn_right"));
        btnLeft = (Button) findViewById(ResUtil.getId(context,"btn_left"));
        titleTv = (TextView) findViewById(ResUtil.getId(context,"title"));
        messageTv = (TextView) findViewById(ResUtil.getId(context,"message"));
        tipIv = (ImageView) findViewById(ResUtil.getId(context,"iv"));
        llContent = (LinearLayout) findViewById(ResUtil.getId(context,"ll_content"));
        llBtn = (LinearLayout) findViewById(ResUtil.getId(context,"ll_btn"));
    }

    /**
     * 提供设置标题的方法
     *
     */
    public void setTitle(String title) {
        // This only stores the value; after the dialog has been created, the title view is not
        // refreshed.
        titleStr = title;
    }

    /**
     * 提供设置提示图片的方法
     *
     */
    public void setTipImage(Drawable image) {
        // tipIv is assigned in initView during onCreate, so this works only after the dialog has
        // been shown once.
        tipIv.setImageDrawable(image);
    }

    /**
     * 提供设置消息的方法
     *
     */
    public void setMessage(String message) {
        messageStr = message;
    }

    public void hideBtn() {
        Logd.i("llBtn:" + llBtn);
        // llBtn is assigned in onCreate, so this must be called after show(), like the other hide
        // methods.
        llBtn.setVisibility(View.GONE);
    }

    public void hideContent() {
        Logd.i("llContent:" + llContent);
        llContent.setVisibility(View.GONE);
    }

    public void hideTitle() {
        Logd.i("titleTv:" + titleTv);
        titleTv.setVisibility(View.GONE);
    }

    /**
     * 设置自动关闭时间
     *
     * @param time 毫秒
     */
    public void setCloseTime(int time) {
        // Each call creates its own Timer. The task runs once after the given number of
        // milliseconds, for example 3000 for three seconds, and then cancels the Timer so its
        // background thread ends.
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                t.cancel();
            }
        }, time);
    }

}
