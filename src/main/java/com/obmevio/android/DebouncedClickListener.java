/*
 * Wraps a click listener and drops any click arriving 300 ms or less after the last forwarded one,
 * logging it instead.
 */
package com.obmevio.android;

import android.util.Log;
import android.view.View;

import java.util.Calendar;

public class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = 0;
    private View.OnClickListener delegate;

    public DebouncedClickListener(View.OnClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        // Example: a click forwarded at 1000 ms, then one at 1250 gives 250, not over 300, so it
        // is dropped and lastClickTime stays 1000.
        if (now - lastClickTime > 300) {
            lastClickTime = now;
            if (delegate != null) {
                delegate.onClick(v);
            }
        } else {
            Log.d(WGSDK.TAG, "onClick: NoDoubleClick id:" + v.getId() + v.getClass());
        }
    }
}
