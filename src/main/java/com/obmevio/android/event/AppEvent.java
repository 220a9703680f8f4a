package com.obmevio.android.event;

/**
 * A game event handed to WGSDK.logEvent; it reports its result to the callback.
 */
public interface AppEvent {
    void execute(EventCallback callback);
}
