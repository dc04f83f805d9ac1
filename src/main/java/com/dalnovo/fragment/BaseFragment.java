package com.dalnovo.fragment;

import android.app.Activity;
import android.app.Fragment;

import com.dalnovo.utils.MsgHelper;

/**
 * Base of the SDK's pages: keeps the host activity and receives the unread message count once it
 * registers with MsgHelper.
 */
public class BaseFragment extends Fragment {
    protected Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /** The unread message count, for pages that show it; MsgHelper calls it. */
    public void onMsgReceived(Object object) {
    }

    public String getKey() {
        return getClass().getName();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MsgHelper.getInstance().removeMsgReceiver(this);
    }
}
