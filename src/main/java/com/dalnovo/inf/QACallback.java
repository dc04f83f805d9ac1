package com.dalnovo.inf;

/**
 * Result of an SDK request: onSuccess with the answer, onFail with the reason.
 */
public interface QACallback {
    void onSuccess(Object o);

    void onFail(Object o);
}
