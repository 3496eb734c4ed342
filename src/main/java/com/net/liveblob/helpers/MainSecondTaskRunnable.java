/*
 * Runnable holding a Main.ConsentListener and calling its retryConsentLater on run;
 * MainTaskRunnable calls retryConsent on the same type instead.
 */
package com.net.liveblob.helpers;

import com.net.liveblob.activity.Main;

public final class MainSecondTaskRunnable implements Runnable {
    private final Main.ConsentListener task;

    public MainSecondTaskRunnable(Main.ConsentListener task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.retryConsentLater();
    }
}
