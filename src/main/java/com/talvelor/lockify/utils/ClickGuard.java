package com.talvelor.lockify.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stops double taps: a tap that starts within INTERVAL_MS of the last accepted one is swallowed,
 * so the view's own click listener runs once.
 */
public class ClickGuard {
    private static final long INTERVAL_MS = 1000;

    public static void guard(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            private long lastTap = -INTERVAL_MS;
            private boolean ignoring;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    ignoring = event.getEventTime() - lastTap < INTERVAL_MS;
                    if (!ignoring) {
                        lastTap = event.getEventTime();
                    }
                }
                // Consuming the whole gesture keeps the view from seeing it, so no click follows.
                return ignoring;
            }
        });
    }
}
