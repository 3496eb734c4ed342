package com.media.adapter;

/**
 * Seventeen strings stored as passed, in constructor order text01 to text17. There are no setters,
 * so the values are fixed after construction.
 */
public class ConfigRecord {
    private String text01;
    private String text02;
    private String text03;
    private String text04;
    private String text05;
    private String text06;
    private String text07;
    private String text08;
    private String text09;
    private String text10;
    private String text11;
    private String text12;
    private String text13;
    private String text14;
    private String text15;
    private String text16;
    private String text17;

    public ConfigRecord(String text01, String text02, String text03, String text04, String text05, String text06, String text07, String text08, String text09, String text10, String text11, String text12, String text13, String text14, String text15, String text16, String text17) {
        this.text01 = text01;
        this.text02 = text02;
        this.text03 = text03;
        this.text04 = text04;
        this.text05 = text05;
        this.text06 = text06;
        this.text07 = text07;
        this.text08 = text08;
        this.text09 = text09;
        this.text10 = text10;
        this.text11 = text11;
        this.text12 = text12;
        this.text13 = text13;
        this.text14 = text14;
        this.text15 = text15;
        this.text16 = text16;
        this.text17 = text17;
    }

    /**
     * The getters are listed out of order; each returns the field with the same number. The named
     * getters at the end return the same fields under the names Main reads them by.
     */
    public String getText04() {
        return text04;
    }

    public String getText03() {
        return text03;
    }

    public String getText05() {
        return text05;
    }

    public String getText15() {
        return text15;
    }

    public String getText17() {
        return text17;
    }

    public String getText14() {
        return text14;
    }

    public String getText06() {
        return text06;
    }

    public String getText02() {
        return text02;
    }

    public String getText01() {
        return text01;
    }

    public String getText08() {
        return text08;
    }

    public String getText07() {
        return text07;
    }

    public String getText11() {
        return text11;
    }

    public String getText12() {
        return text12;
    }

    public String getText10() {
        return text10;
    }

    public String getText09() {
        return text09;
    }

    public String getText13() {
        return text13;
    }

    public String getText16() {
        return text16;
    }
    public String getMediaNo() {
        return text01;
    }

    public String getMediaName() {
        return text02;
    }

    public String getCategoryNo() {
        return text03;
    }

    public String getCategoryName() {
        return text04;
    }

    public String getDescription() {
        return text05;
    }

    public String getMediaLogo() {
        return text06;
    }

    public String getMediaUrl() {
        return text07;
    }

    public String getMediaType() {
        return text08;
    }

    public String getPlayerType() {
        return text09;
    }

    public String getPlayerControl() {
        return text10;
    }

    public String getOpenType() {
        return text11;
    }

    public String getPatternText() {
        return text12;
    }

    public String getStaticText() {
        return text13;
    }

    public String getLinkIndex() {
        return text14;
    }

    public String getHeaders() {
        return text15;
    }

    public String getUserAgent() {
        return text16;
    }

    public String getLastUpdate() {
        return text17;
    }
}
