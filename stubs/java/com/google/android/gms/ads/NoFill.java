// Part of the ad stand-ins: what AdView and InterstitialAd share. Each load is answered, posted on
// the main looper, with onAdFailedToLoad to the listener set at that time (none after a null).
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {
    /** The error code handed to onAdFailedToLoad: no ad to show. */
    private static final int NO_FILL = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                if (listener != null) {
                    listener.onAdFailedToLoad(NO_FILL);
                }
            }
        });
    }
}
