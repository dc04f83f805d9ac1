package com.dalnovo.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.dalnovo.fragment.TicketDetialFragment;
import com.dalnovo.model.TicketForm;

/**
 * The pictures of an image row of the question form.
 */
public class RecyclerViewImg extends RecyclerView {

    public RecyclerViewImg(Context context) {
        super(context);
    }

    public RecyclerViewImg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initView(TicketForm form, TicketDetialFragment.OnImgChanged onImgChanged) {
        // TODO issue 6
    }
}
