/*
 * Carries one media entry from whatever builds it to whatever reads it; every value, including
 * numbers, types and the update time, stays a String, so any parsing or comparison is left to
 * callers.
 */
package com.media.adapter;

/**
 * One media list entry: seventeen strings stored as passed, in constructor order mediaNo to
 * lastUpdate. There are no setters, so the values are fixed after construction.
 */
public class ConfigRecord {
    private String mediaNo;
    private String mediaName;
    private String categoryNo;
    private String categoryName;
    private String description;
    private String mediaLogo;
    private String mediaUrl;
    private String mediaType;
    private String playerType;
    private String playerControl;
    private String openType;
    private String patternText;
    private String staticText;
    private String linkIndex;
    private String headers;
    private String userAgent;
    private String lastUpdate;

    /**
     * All parameters are Strings, so swapping two adjacent arguments still compiles and silently
     * stores them in each other's fields; nulls and empty strings are stored as given.
     */
    public ConfigRecord(String mediaNo, String mediaName, String categoryNo, String categoryName, String description, String mediaLogo, String mediaUrl, String mediaType, String playerType, String playerControl, String openType, String patternText, String staticText, String linkIndex, String headers, String userAgent, String lastUpdate) {
        this.mediaNo = mediaNo;
        this.mediaName = mediaName;
        this.categoryNo = categoryNo;
        this.categoryName = categoryName;
        this.description = description;
        this.mediaLogo = mediaLogo;
        this.mediaUrl = mediaUrl;
        this.mediaType = mediaType;
        this.playerType = playerType;
        this.playerControl = playerControl;
        this.openType = openType;
        this.patternText = patternText;
        this.staticText = staticText;
        this.linkIndex = linkIndex;
        this.headers = headers;
        this.userAgent = userAgent;
        this.lastUpdate = lastUpdate;
    }

    /**
     * Each getter returns its field unchanged, and with no setters repeated reads of one record
     * always return the same references.
     */
    public String getMediaNo() {
        return mediaNo;
    }

    public String getMediaName() {
        return mediaName;
    }

    public String getCategoryNo() {
        return categoryNo;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getDescription() {
        return description;
    }

    public String getMediaLogo() {
        return mediaLogo;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getPlayerType() {
        return playerType;
    }

    public String getPlayerControl() {
        return playerControl;
    }

    public String getOpenType() {
        return openType;
    }

    public String getPatternText() {
        return patternText;
    }

    public String getStaticText() {
        return staticText;
    }

    public String getLinkIndex() {
        return linkIndex;
    }

    public String getHeaders() {
        return headers;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }
}
