/*
 * Binds one ChatMessageModel into a row whose layout is chosen by the caller. Views are found by
 * name, so any that the layout lacks are null; the agent layout has no send-state views.
 * refreshData shows either the text or a picture loaded by Glide from the content, plus the time
 * and, where present, the send state. Tapping the failure mark reports the row's current adapter
 * position to onResendClick.
 */
package com.dalnovo.adapter.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalnovo.inf.ChatItemChildOnclickListener;
import com.dalnovo.model.ChatMessageModel;
import com.dalnovo.model.em.MessageSendType;

/**
 * A message of the player (ilong_chat_right, with its send state: sending, or failed with a mark
 * that sends it again) or of an agent (ilong_chat_left): its text or picture and time.
 */
public class ChatHolder extends BaseHolder implements View.OnClickListener {
    private final Context context;
    private final TextView text;
    private final TextView time;
    private final ImageView image;
    private final View load;
    private final View fail;
    private ChatItemChildOnclickListener itemChildOnclickListener;

    public ChatHolder(Context context, int layoutId, ViewGroup parent, int viewType) {
        super(layoutId, parent);
        this.context = context;
        text = find("chat_message_text");
        time = find("chat_message_time");
        image = find("chat_message_image");
        load = find("ilong_send_message_load");
        fail = find("ilong_send_message_load_img");
        // Only a layout that has the failure mark gets the click handler.
        if (fail != null) {
            fail.setOnClickListener(this);
        }
    }

    public void setItemChildOnclickListener(ChatItemChildOnclickListener itemChildOnclickListener) {
        this.itemChildOnclickListener = itemChildOnclickListener;
    }

    @Override
    public void refreshData(Object data, int position) {
        ChatMessageModel message = (ChatMessageModel) data;
        showTime(time, message.getTime());
        text.setVisibility(message.isImage() ? View.GONE : View.VISIBLE);
        image.setVisibility(message.isImage() ? View.VISIBLE : View.GONE);
        if (message.isImage()) {
            Glide.with(context).load(message.getContent()).into(image);
        } else {
            text.setText(message.getContent());
        }
        // The loading view stands in for both send-state views: when it exists, the failure mark
        // is assumed to exist too.
        if (load != null) {
            // SENDING shows the loading view and FAIL shows the failure mark; any other state
            // hides both.
            load.setVisibility(message.getSendStatu() == MessageSendType.SENDING ? View.VISIBLE : View.GONE);
            fail.setVisibility(message.getSendStatu() == MessageSendType.FAIL ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // setItemChildOnclickListener must be called before a tap. The position is read at tap
        // time, so it stays right after rows are inserted above.
        itemChildOnclickListener.onResendClick(getAdapterPosition());
    }
}
