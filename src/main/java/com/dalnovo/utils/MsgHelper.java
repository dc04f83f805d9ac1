/*
 * Keeps one shared unread count and the screens that want it. setCount posts the new value to the
 * main thread, where it is stored and then passed to each registered fragment and to the CSSDK's
 * unread listener. Every consumer therefore sees changes on that thread, in the order setCount was
 * called.
 */
package com.dalnovo.utils;

import android.os.Handler;
import android.os.Looper;

import com.dalnovo.CSSDK;
import com.dalnovo.fragment.BaseFragment;
import com.dalnovo.inf.UnReadMsgListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the unread message count to the SDK's open screens (BaseFragment.onMsgReceived) and to the
 * game's UnReadMsgListener, on the main thread.
 */
public class MsgHelper {
    private static final MsgHelper INSTANCE = new MsgHelper();
    private final List<BaseFragment> receivers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int count;

    public static MsgHelper getInstance() {
        return INSTANCE;
    }

    /** A new receiver is told the current count at once. */
    public void addMsgReceiver(BaseFragment fragment) {
        // A fragment added twice stays in the list once, but it is told the count again.
        if (!receivers.contains(fragment)) {
            receivers.add(fragment);
        }
        fragment.onMsgReceived(count);
    }

    public void removeMsgReceiver(BaseFragment fragment) {
        receivers.remove(fragment);
    }

    public int getCount() {
        return count;
    }

    public void setCount(final int newCount) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // count is assigned only inside the posted runnable, so getCount keeps returning
                // the old value until the main thread runs it.
                count = newCount;
                // This iterates a copy, so a receiver that removes itself in onMsgReceived cannot
                // break the loop with a ConcurrentModificationException.
                for (BaseFragment receiver : new ArrayList<>(receivers)) {
                    receiver.onMsgReceived(count);
                }
                UnReadMsgListener listener = CSSDK.getInstance().getUnReadMsgListener();
                if (listener != null) {
                    listener.updateMsgNum(count);
                }
            }
        });
    }
}
