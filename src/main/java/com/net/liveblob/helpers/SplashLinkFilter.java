/*
 * Used by Linkify, it replaces each matched link text with the URL given at construction.
 * Splash.identityTransform is called with the same values first, but the returned link never
 * depends on it.
 */
package com.net.liveblob.helpers;

import android.text.util.Linkify;

import com.net.liveblob.activity.Splash;

import java.util.regex.Matcher;

/**
 * Link transform filter that always yields the fixed URL
 */

public final class SplashLinkFilter implements Linkify.TransformFilter {
    private final String url;

    public SplashLinkFilter(String url) {
        this.url = url;
    }

    @Override
    public final String transformUrl(Matcher match, String url) {
        Splash.identityTransform(this.url, match, url);
        return this.url;
    }
}
