/*
 * Runnable that calls finish on the captured SleepMode instance whenever it runs.
 */
package com.net.liveblob.helpers;

import com.net.liveblob.activity.SleepMode;

public final class SleepModeRunnable implements Runnable {
    private final SleepMode sleepMode;

    public SleepModeRunnable(SleepMode sleepMode) {
        this.sleepMode = sleepMode;
    }

    @Override
    public final void run() {
        sleepMode.finish();
    }
}
