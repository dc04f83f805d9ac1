/*
 * Holds the three views of the satisfied-or-not bar, found once when the holder is made, so an
 * adapter can show the bar and wire its two choices on each bind.
 */
package com.dalnovo.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalnovo.tool.ResUtil;

/**
 * The bar under a question's progress (item_myticket_progress_bar): satisfied or not.
 */
public class ProgressSubmitHolder extends RecyclerView.ViewHolder {
    public View viewMain;
    public View viewAgree;
    public View viewRefuse;

    public ProgressSubmitHolder(View v) {
        super(v);
        viewMain = v.findViewById(ResUtil.getId(v.getContext(), "ll_notDeal"));
        viewAgree = v.findViewById(ResUtil.getId(v.getContext(), "ll_notDeal_nice"));
        viewRefuse = v.findViewById(ResUtil.getId(v.getContext(), "ll_notDeal_bad"));
    }
}
