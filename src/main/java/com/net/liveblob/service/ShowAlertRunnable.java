/*
 * Carries one CountdownTask to the main thread through a Handler post, so its showAlert toast runs
 * there.
 */
package com.net.liveblob.service;

public final class ShowAlertRunnable implements Runnable {
    private final SleepModeService.CountdownTask countdownTask;

    public ShowAlertRunnable(SleepModeService.CountdownTask countdownTask) {
        this.countdownTask = countdownTask;
    }

    @Override
    public final void run() {
        countdownTask.showAlert();
    }
}
