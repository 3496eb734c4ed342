/*
 * Runnable that captures a Splash activity and a text string, then passes that string unchanged to
 * applyServerConfig each time it runs.
 */
package com.net.liveblob.helpers;

import com.net.liveblob.activity.Splash;

public final class SplashStringRunnable implements Runnable {
    private final Splash splash;
    private final String text;

    public SplashStringRunnable(Splash splash, String text) {
        this.splash = splash;
        this.text = text;
    }

    @Override
    public final void run() {
        splash.applyServerConfig(text);
    }
}
