/*
 * Binds a horizontal RecyclerView to one TicketForm's image list. initView builds a
 * TicketImgRecyclerAdapter over that list, and its click callbacks either start the system image
 * picker or delete an entry. The picker is started from the static TicketDetialFragment.instance
 * with the form's index as request code, so the result returns to that fragment, which can tell
 * the rows apart by code.
 */
package com.dalnovo.view;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.dalnovo.adapter.TicketDetialRecyclerAdapter;
import com.dalnovo.adapter.TicketImgRecyclerAdapter;
import com.dalnovo.fragment.TicketDetialFragment;
import com.dalnovo.model.TicketForm;

/**
 * The pictures of an image row of the question form, in a row: each with its delete icon, then
 * the add slot (the "type_flag" entry), which picks an image through TicketDetialFragment with
 * the form's index as request code.
 */
public class RecyclerViewImg extends RecyclerView {
    public RecyclerViewImg(Context context) {
        super(context);
    }

    public RecyclerViewImg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initView(final TicketForm form, final TicketDetialFragment.OnImgChanged onImgChanged) {
        // Keeps an existing layout manager, so initView can run again on a view that is bound
        // anew.
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(getContext(), HORIZONTAL, false));
        }
        TicketImgRecyclerAdapter adapter = new TicketImgRecyclerAdapter(getContext(), form.getImgList(), true);
        adapter.setOnItemClickLitener(new TicketImgRecyclerAdapter.OnItemClickLitener() {
            @Override
            public void onImageClick(String uri) {
                // Only the add-slot entry opens the picker; taps on a real picture do nothing.
                if (!TicketDetialRecyclerAdapter.TYPE_FLAG.equals(uri)) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                TicketDetialFragment.instance.startActivityForResult(intent, form.getIndex());
            }

            @Override
            public void onTextClick(String uri) {
                // Taps on the text behave exactly like taps on the image.
                onImageClick(uri);
            }

            @Override
            public void onDelCick(String uri) {
                // Changes the form's own list; onImgChanged then tells the owner that the pictures
                // changed.
                form.getImgList().remove(uri);
                onImgChanged.onChanged();
            }
        });
        setAdapter(adapter);
    }
}
