package com.obmevio.android.event;

/**
 * Result of an {@link AppEvent}: null when the event succeeded, the error otherwise.
 */
public interface EventCallback {
    void onEventResponse(EventError error);
}
