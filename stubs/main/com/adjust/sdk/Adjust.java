// Stand-in for the Adjust SDK (com.adjust.sdk.Adjust), an attribution/analytics service no registry
// serves here. Only the members the project calls. Events are kept in memory instead of being sent.
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class Adjust {

    private static final List<AdjustEvent> trackedEvents = new ArrayList<>();
    private static String adid;

    private Adjust() {
    }

    /** Records the event; nothing leaves the device. */
    public static void trackEvent(AdjustEvent event) {
        if (event == null) {
            return;
        }
        synchronized (trackedEvents) {
            trackedEvents.add(event);
        }
    }

    /** Test hook: the events given to trackEvent so far, oldest first. */
    public static List<AdjustEvent> getTrackedEvents() {
        synchronized (trackedEvents) {
            return Collections.unmodifiableList(new ArrayList<>(trackedEvents));
        }
    }

    /** Test hook: forgets the recorded events. */
    public static void clearTrackedEvents() {
        synchronized (trackedEvents) {
            trackedEvents.clear();
        }
    }

    /** The device id this install is known by; made once per process, as no server hands one out. */
    public static synchronized String getAdid() {
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
        }
        return adid;
    }

    /** There is no advertising-id service behind the stand-in: the listener gets null on the main thread. */
    public static void getGoogleAdId(Context context, final OnDeviceIdsRead onDeviceIdRead) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onDeviceIdRead.onGoogleAdIdRead(null);
            }
        });
    }

    /** The Fire OS advertising id from the secure settings; null on other devices. */
    public static String getAmazonAdId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "advertising_id");
    }

    /** No attribution arrives without the service. */
    public static AdjustAttribution getAttribution() {
        return null;
    }
}
