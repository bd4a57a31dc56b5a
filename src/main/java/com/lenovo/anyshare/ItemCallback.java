package com.lenovo.anyshare;

/**
 * Start, pause and stop hooks, plus event delivery gated by accept.
 */
public interface ItemCallback {
    void onStart();
    void onEvent(CallbackEvent item);
    boolean accept(CallbackFilter focusParams);
    void onPause();
    void onStop();
}
