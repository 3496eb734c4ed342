/*
 * Runnable that calls checkLicenseAndReport on the captured Splash activity each time it runs.
 */
package com.net.liveblob.helpers;

import com.net.liveblob.activity.Splash;

public final class SplashStartRunnable implements Runnable {
    private final Splash splash;

    public SplashStartRunnable(Splash splash) {
        this.splash = splash;
    }

    @Override
    public final void run() {
        splash.checkLicenseAndReport();
    }
}
