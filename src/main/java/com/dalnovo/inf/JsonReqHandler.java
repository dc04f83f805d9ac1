package com.dalnovo.inf;

import android.app.Activity;

import com.dalnovo.model.NetException;

import java.util.Map;

/**
 * Answer of one server call, delivered on the main thread: ReqYes with the reply text, ReqNo when
 * the call failed. reqObject is the params map the call was made with.
 */
public abstract class JsonReqHandler {
    protected Map params;
    protected Activity activity;

    public JsonReqHandler(Map params, Activity activity) {
        this.params = params;
        this.activity = activity;
    }

    public abstract void ReqYes(Object reqObject, String content);

    public abstract void ReqNo(Object reqObject, NetException exception);
}
