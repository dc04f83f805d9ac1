package com.tencent.android.tpush;

/**
 * Stand-in for the XG push SDK's operation callback (outside code, not served).
 */
public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
