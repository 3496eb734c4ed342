/*
 * Captures every field of one media entry, plus the candidate links in jsonArray, when the
 * graphm3u8 picker is built. On each item click it passes all of this, followed by the dialog and
 * the clicked index, to MediaLinkOpener.deliverChosenLink. The listener never reads jsonArray
 * itself; picking the element that the index points at is left to deliverChosenLink.
 */
package com.ads.request;

import android.content.DialogInterface;
import android.os.Handler;

import org.json.JSONArray;

/**
 * Forwards the link picked in the graphm3u8 picker, with the entry captured at construction, to
 * MediaLinkOpener.deliverChosenLink.
 */
public final class LinkChoiceListener implements DialogInterface.OnClickListener {
    private final String mediaNo;
    private final String mediaName;
    /**
     * Held by reference, so changes made to the array after construction are seen at click time.
     */
    private final JSONArray jsonArray;
    private final String mediaType;
    private final String playerType;
    private final String playerControl;
    private final String openType;
    private final String patternText;
    private final String staticText;
    private final String linkIndex;
    private final String headers;
    private final String userAgent;
    private final Handler.Callback callback;

    public LinkChoiceListener(String mediaNo, String mediaName, JSONArray jsonArray, String mediaType,
                              String playerType, String playerControl, String openType, String patternText,
                              String staticText, String linkIndex, String headers, String userAgent,
                              Handler.Callback callback) {
        this.mediaNo = mediaNo;
        this.mediaName = mediaName;
        this.jsonArray = jsonArray;
        this.mediaType = mediaType;
        this.playerType = playerType;
        this.playerControl = playerControl;
        this.openType = openType;
        this.patternText = patternText;
        this.staticText = staticText;
        this.linkIndex = linkIndex;
        this.headers = headers;
        this.userAgent = userAgent;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The arguments keep the constructor's order exactly. For an item list, which is the
        // zero-based position of the tapped entry.
        MediaLinkOpener.deliverChosenLink(mediaNo, mediaName, jsonArray, mediaType, playerType, playerControl, openType,
                patternText, staticText, linkIndex, headers, userAgent, callback, dialog, which);
    }
}
