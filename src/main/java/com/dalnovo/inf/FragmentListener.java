package com.dalnovo.inf;

/**
 * Registered with CSSDK.addListener under a name; CSSDK.notifyDestroy(name) calls it.
 */
public interface FragmentListener {
    void onDestroy(String name);
}
