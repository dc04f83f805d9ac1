package com.dalnovo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnovo.tool.ResUtil;

/**
 * The ask-a-question tab.
 */
public class TicketFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResUtil.getLayoutId(mActivity, "ilong_frag_ticket"), container, false);
    }
}
