// Stand-in for ExoPlayer 2's Util: only getUserAgent, the agent AdReq falls back to.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Util {
    private Util() {
    }

    /** "name/versionName (Linux; Android release)", with "?" for a version that can't be read. */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Left unknown.
        }
        if (versionName == null) {
            versionName = "?";
        }
        // ExoPlayer's getUserAgent also appends its own library version string; this one stops at
        // the closing parenthesis.
        return applicationName + "/" + versionName + " (Linux; Android " + Build.VERSION.RELEASE + ")";
    }
}
