/*
 * Runnable that calls navigateOnStart on the captured Splash activity when it runs.
 */
package com.net.liveblob.helpers;

import com.net.liveblob.activity.Splash;

public final class SplashCheckRunnable implements Runnable {
    private final Splash splash;

    public SplashCheckRunnable(Splash splash) {
        this.splash = splash;
    }

    @Override
    public final void run() {
        splash.navigateOnStart();
    }
}
