package com.dalnovo.inf;

/**
 * A chat row that can be answered only while it is lit (the newest of its kind).
 */
public interface Lighthouse {
    void setLight(boolean light);
}
