/*
 * Runnable that calls retryConsent on the captured Main.ConsentListener each time it runs.
 */
package com.net.liveblob.helpers;

import com.net.liveblob.activity.Main;

public final class MainTaskRunnable implements Runnable {
    private final Main.ConsentListener task;

    public MainTaskRunnable(Main.ConsentListener task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.retryConsent();
    }
}
