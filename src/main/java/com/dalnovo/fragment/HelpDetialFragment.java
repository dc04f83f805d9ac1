package com.dalnovo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnovo.tool.ResUtil;

/**
 * A help-centre answer (argument "id") with "did this help?".
 */
public class HelpDetialFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResUtil.getLayoutId(mActivity, "ilong_frag_help_detial"), container, false); // TODO issue 5
    }
}
