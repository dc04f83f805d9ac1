package com.dalnovo.control;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The grid of evaluation reasons.
 */
public class EvaluateGridLayoutManager extends GridLayoutManager {

    public EvaluateGridLayoutManager(Context context, int spanCount, int perRow) {
        super(context, spanCount); // TODO issue 7
    }
}
