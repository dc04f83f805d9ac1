package com.dalnovo.model;

import com.dalnovo.inf.Lighthouse;

/**
 * An FAQ's answer (FQA_REPLY, with its fqa) or no answer found (FQA_REPLY_NORESULT, no fqa);
 * answered (solved, or not: a human agent) while lit.
 */
public class SysReplyModel extends MessageModel implements Lighthouse {
    private StatuModel.Fqa fqa;
    private boolean light;

    public StatuModel.Fqa getFqa() {
        return fqa;
    }

    public void setFqa(StatuModel.Fqa fqa) {
        this.fqa = fqa;
    }

    public boolean hasLight() {
        return light;
    }

    @Override
    public void setLight(boolean light) {
        this.light = light;
    }
}
