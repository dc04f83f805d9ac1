/*
 * Wraps one layout and an InputMethodManager. The constructor hooks a global layout listener that
 * recomputes shown after every layout pass, while open and close ask the input method directly.
 * The listener stays attached to the layout's tree observer until unRegisterSoftKeyboardCallback
 * removes it.
 */
package com.dalnovo.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Opens and closes the soft keyboard for the views of one layout, and tracks whether it shows
 * (the layout's visible height shrinks) until unRegisterSoftKeyboardCallback.
 */
public class SoftKeyboard {
    private final ViewGroup layout;
    private final InputMethodManager im;
    private boolean shown;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            layout.getWindowVisibleDisplayFrame(visible);
            // The keyboard counts as shown when more than a quarter of the root height lies below
            // the visible frame. For example, a root of 2000 with a visible bottom of 1400 leaves
            // 600, which is more than 500, so it is shown.
            shown = layout.getRootView().getHeight() - visible.bottom > layout.getRootView().getHeight() / 4;
        }
    };

    public SoftKeyboard(ViewGroup layout, InputMethodManager im) {
        this.layout = layout;
        this.im = im;
        layout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public boolean isShown() {
        return shown;
    }

    public void unRegisterSoftKeyboardCallback() {
        layout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    public void openSoftKeyboard() {
        View focus = layout.findFocus();
        // Falls back to the layout itself when no child holds focus.
        im.showSoftInput(focus != null ? focus : layout, InputMethodManager.SHOW_IMPLICIT);
    }

    public void closeSoftKeyboard() {
        im.hideSoftInputFromWindow(layout.getWindowToken(), 0);
    }
}
