package com.dalnovo.control;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The grid of evaluation reasons: perRow reasons to a row of spanCount spans; a short last row
 * shares the whole row among its reasons.
 */
public class EvaluateGridLayoutManager extends GridLayoutManager {

    public EvaluateGridLayoutManager(Context context, int spanCount, final int perRow) {
        super(context, spanCount);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int rest = getItemCount() % perRow;
                return position >= getItemCount() - rest ? getSpanCount() / rest : getSpanCount() / perRow;
            }
        });
    }
}
