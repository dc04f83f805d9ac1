/*
 * Shows an FAQ answer message in the chat and passes the player's yes or no, with the FAQ's id, to
 * a ReplyOnclick listener. refreshData sets the id that a later click sends. The listener has to
 * be set before any click, since onClick calls it directly.
 */
package com.dalnovo.adapter.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnovo.inf.ReplyOnclick;
import com.dalnovo.model.StatuModel;
import com.dalnovo.model.SysReplyModel;

/**
 * An FAQ's answer (ilong_chat_reply): its title and content, and while lit the question whether
 * it solved the problem (ilong_chat_reply_sure: yes, ilong_chat_reply_negative: no).
 */
public class SysReplyHolder extends BaseHolder implements View.OnClickListener {
    private final TextView content;
    private final TextView time;
    private final View evaluate;
    private final View sure;
    private ReplyOnclick replyOnclick;
    private String fqaId;

    public SysReplyHolder(int layoutId, ViewGroup parent, int viewType) {
        super(layoutId, parent);
        content = find("ilong_chat_reply_content");
        time = find("ilong_chat_reply_time");
        evaluate = find("ilong_chat_reply_eveluate");
        sure = find("ilong_chat_reply_sure");
        // A layout without the yes button leaves sure null, and the negative button is still
        // wired.
        if (sure != null) {
            sure.setOnClickListener(this);
        }
        find("ilong_chat_reply_negative").setOnClickListener(this);
    }

    public void setReplyOnclickListener(ReplyOnclick replyOnclick) {
        this.replyOnclick = replyOnclick;
    }

    @Override
    public void refreshData(Object data, int position) {
        SysReplyModel model = (SysReplyModel) data;
        StatuModel.Fqa fqa = model.getFqa();
        // With no FAQ the id "0" is sent and the content text is left as it was.
        fqaId = fqa == null ? "0" : fqa.getId();
        if (fqa != null) {
            content.setText(fqa.getTitle() + "\n" + fqa.getContent());
        }
        showTime(time, model.getTime());
        evaluate.setVisibility(model.hasLight() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Any click that is not on sure reports the problem as not solved.
        replyOnclick.replySolve(v == sure, fqaId);
    }
}
