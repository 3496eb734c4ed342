/*
 * Static helpers for an Android media app: they build AdMob requests according to stored consent,
 * show a custom consent dialog, convert M3U, XML or JSON channel lists into one MediaList JSON
 * shape, build ExoPlayer sources, post notifications and send feedback over HTTP.
 * onConsentAccepted and onConsentRejected write a ConsentStatus, and req() reads it back to decide
 * whether to add the npa extra. Playback runs through prepareAndPlay into buildMediaSource.
 * Notifications run through showNotificationWithImage, ImageLoaderListener and showNotification,
 * and may end in a receipt-report thread. AdReq has no fields, so any shared state lives in the
 * passed SharedPreferences, the ConsentInformation instance and the ImageLoader singleton.
 */
package com.ads.request;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.NotificationCompat;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdRequest;
import com.net.liveblob.R;
import com.net.liveblob.activity.Splash;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.media.adapter.ProviderItem;
import com.media.adapter.ProviderAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method is static and the one nested class is static, so each call gets the Context,
 * preferences, player or consent object it needs as arguments.
 */
public class AdReq {


    /**
     * Builds an AdMob request whose extras depend on the consent status stored in
     * ConsentInformation. Both branches cap the content rating at G. Only NON_PERSONALIZED adds
     * npa=1, so PERSONALIZED and any other status, such as UNKNOWN, get no npa flag. A request
     * built after onConsentRejected therefore carries npa=1, and one built after onConsentAccepted
     * does not.
     */
    public static AdRequest req(Context mActivity) {

        // AdMob Setting
        AdRequest.Builder adRequest;
        if (ConsentInformation.getInstance(mActivity).getConsentStatus()
                == ConsentStatus.NON_PERSONALIZED) {
            Bundle extras = new Bundle();
            extras.putString("max_ad_content_rating", "G");
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder();
            adRequest.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        } else {
            Bundle extras = new Bundle();
            extras.putString("max_ad_content_rating", "G");
            adRequest = new AdRequest.Builder();
            adRequest.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return adRequest.build();
    }


    /**
     * Chooses the data source from the URL scheme and the media type from the URL text or
     * MediaType. mediaUrl must not be null. headers is an optional JSON object of extra HTTP headers.
     */
    private static MediaSource buildMediaSource(Context mActivity, String mediaUrl, String MediaType, String headers,
                                                String defaultUserAgent) {

        // An empty or null agent falls back to ExoPlayer's Util.getUserAgent built from the app
        // name. The result feeds the HTTP factory and the fallback DefaultDataSourceFactory, but
        // the RTMP branch does not take it.
        if (defaultUserAgent == null || defaultUserAgent.equals("")) {
            defaultUserAgent = Util.getUserAgent(mActivity, mActivity.getString(R.string.app_name));
            Log.d("connnn", "buildMediaSource: " + defaultUserAgent);
        }
        DataSource.Factory mDataSourceFactory;

        // The scheme test is a plain prefix check, so both http and https URLs take this branch.
        // Only in this branch are the custom headers and the MediaType hint consulted.
        if (mediaUrl.startsWith("http")) {
            mDataSourceFactory = new DefaultHttpDataSourceFactory(defaultUserAgent);
            // Headers arrive as a JSON object string such as
            // {"Referer":"r","User-Agent":"u","Range":"bytes=0-"}. Each value is turned into a
            // string and set as a default request property, except Range and User-Agent, which are
            // matched case-insensitively. The example therefore adds only Referer, and the agent
            // stays the one given to the factory. Malformed JSON is logged, and playback goes on
            // with no extra headers.
            if (headers != null && !headers.equals("")) {
                try {
                    JSONObject jObject = new JSONObject(headers);
                    JSONArray headerNames = jObject.names();
                    // The loop runs to the object's length, which equals the size of names().
                    // names() is null only for an empty object, and then the loop body never runs.
                    for (int i = 0; i < jObject.length(); i++) {
                        if (headerNames != null) {
                            if (!headerNames.getString(i).toLowerCase(Locale.ENGLISH).equals("range")) {
                                if (!headerNames.getString(i).toLowerCase(Locale.ENGLISH).equals("user-agent")) {
                                    ((DefaultHttpDataSourceFactory) mDataSourceFactory).getDefaultRequestProperties().set(headerNames.getString(i), jObject.get(headerNames.getString(i)).toString());
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The URL substring and the MediaType hint are checked together, and HLS is tested
            // before DASH. A URL containing both .m3u8 and .mpd therefore becomes an HLS source.
            // Anything else falls to the extractor source used for progressive files.
            if (mediaUrl.contains(".m3u8") || (MediaType != null && MediaType.equals("m3u8"))) {
                return new HlsMediaSource.Factory(mDataSourceFactory).createMediaSource(Uri.parse(mediaUrl));
            } else if (mediaUrl.contains(".mpd") || (MediaType != null && MediaType.equals("mpd"))) {
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(mDataSourceFactory), mDataSourceFactory)
                        .createMediaSource(Uri.parse(mediaUrl));
            } else {
                Log.d("connnn", "buildMediaSource: ");
                return new ExtractorMediaSource.Factory(mDataSourceFactory).createMediaSource(Uri.parse(mediaUrl));
            }
        } else if (mediaUrl.startsWith("rtmp")) {
            mDataSourceFactory = new RtmpDataSourceFactory();
            return new ExtractorMediaSource.Factory(mDataSourceFactory).createMediaSource(Uri.parse(mediaUrl));
        } else {
            // Other schemes, such as file, content or asset URIs, go through
            // DefaultDataSourceFactory, which picks the matching local or network source. The
            // stream type comes from the URL text alone, because MediaType is not checked in this
            // branch.
            mDataSourceFactory = new DefaultDataSourceFactory(mActivity, defaultUserAgent);
            if (mediaUrl.contains(".m3u8")) {
                return new HlsMediaSource.Factory(mDataSourceFactory).createMediaSource(Uri.parse(mediaUrl));
            } else if (mediaUrl.contains(".mpd")) {
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(mDataSourceFactory), mDataSourceFactory)
                        .createMediaSource(Uri.parse(mediaUrl));
            } else {
                return new ExtractorMediaSource.Factory(mDataSourceFactory)
                        .createMediaSource(Uri.parse(mediaUrl));
            }
        }
    }


    // Converts an M3U playlist, an XML item list or a JSON channel list into a MediaList JSON string.
    public static String parseMediaList(Context activityContext, SharedPreferences settings, String mMediaList) {
        // mMediaList must not be null. Trimming lets leading whitespace sit before #EXTM3U or
        // <?xml and still select the right format. The format is decided only by how the trimmed
        // text begins.
        mMediaList = mMediaList.trim();

        try {
            if (mMediaList.startsWith("#EXTM3U")) {
                JSONObject serverMediaList = new JSONObject();
                try {
                    JSONArray MediaList = new JSONArray();

                    // Splitting on \n alone still handles CRLF files, because each line is trimmed
                    // before it is matched.
                    String[] tmpLine = mMediaList.split("\n");
                    Pattern p_categoryName = Pattern.compile("group-title=\"(.*?)\"");
                    // The first group is greedy, so the name is whatever follows the last comma.
                    // In '#EXTINF:-1 group-title="A,B",Ch', group 1 is '-1 group-title="A,B"' and
                    // the name is 'Ch'. The category and logo patterns then search only group 1.
                    Pattern p_mediaName = Pattern.compile("#EXTINF:(.*),(.*?)$");
                    Pattern p_mediaLogo = Pattern.compile("tvg-logo=\"(.*?)\"");

                    // These pending values carry from an #EXTINF line to the URL line after it. A
                    // URL line with no #EXTINF before it is still added, with empty name, number,
                    // category and logo.
                    String MediaNo = "";
                    String MediaName = "";
                    String CategoryNo = "";
                    String CategoryName = "";
                    String MediaLogo = "";
                    String MediaUrl;
                    for (String aTmpLine : tmpLine) {
                        Matcher m_line = p_mediaName.matcher(aTmpLine.trim());
                        if (!aTmpLine.trim().equals("")) {
                            if (m_line.find()) {
                                Matcher m_categoryName = p_categoryName.matcher(m_line.group(1));
                                Matcher m_mediaLogo = p_mediaLogo.matcher(m_line.group(1));
                                // A missing group-title clears both category fields. An empty
                                // group-title sets CategoryName to empty but leaves CategoryNo at
                                // its previous value, which is empty unless two #EXTINF lines came
                                // in a row.
                                if (m_categoryName.find()) {
                                    CategoryName = m_categoryName.group(1);
                                    if (CategoryName != null && !CategoryName.equals(""))
                                        CategoryNo = AppUtils.md5(CategoryName);
                                } else {
                                    CategoryNo = "";
                                    CategoryName = "";
                                }
                                if (m_mediaLogo.find()) {
                                    MediaLogo = m_mediaLogo.group(1);
                                } else {
                                    MediaLogo = "";
                                }
                                MediaName = m_line.group(2);
                                // MediaNo and CategoryNo come from AppUtils.md5 of the names, not
                                // from positions in the playlist.
                                MediaNo = AppUtils.md5(MediaName);
                            } else if (!aTmpLine.trim().startsWith("#")) {
                                try {
                                    // Each entry gets the same keys as the other two formats. M3U
                                    // has no description, so Description repeats the category
                                    // name, and the player and link fields take fixed defaults.
                                    JSONObject media = new JSONObject();
                                    MediaUrl = aTmpLine.trim();

                                    try {
                                        media.put("MediaNo", MediaNo);
                                        media.put("MediaName", MediaName);
                                        media.put("CategoryNo", CategoryNo);
                                        media.put("CategoryName", CategoryName);
                                        media.put("Description", CategoryName);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        media.put("MediaLogo", MediaLogo);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        media.put("MediaUrl", MediaUrl);
                                        media.put("MediaType", "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        media.put("PlayerType", "defaultplayer");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        media.put("PlayerControl", "true");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        media.put("OpenType", "direct");
                                        media.put("PatternText", "");

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        media.put("StaticText", "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        media.put("LinkIndex", "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        media.put("Headers", "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        // The user agent is resolved for each entry through
                                        // getUserAgent from preferences or resources, since M3U
                                        // lines carry none.
                                        media.put("UserAgent", getUserAgent(activityContext, settings));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        media.put("LastUpdate", "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Resetting after the put stops one #EXTINF from also
                                    // labelling a later URL line that has no #EXTINF of its own.
                                    try {
                                        MediaList.put(media);
                                        MediaNo = "";
                                        MediaName = "";
                                        CategoryNo = "";
                                        CategoryName = "";
                                        MediaLogo = "";
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // A JSONException from this put is not caught inside this branch. It reaches
                    // the outer catch, and the method then returns the empty MediaList built at
                    // the end.
                    serverMediaList = new JSONObject();
                    serverMediaList.put("MediaList", MediaList);
                    return serverMediaList.toString();
                } catch (OutOfMemoryError e) {
                    serverMediaList = new JSONObject();
                    serverMediaList.put("MediaList", new JSONArray());
                    return serverMediaList.toString();
                }
            } else if (mMediaList.startsWith("<?xml")) {
                JSONObject serverMediaList = new JSONObject();
                try {
                    JSONArray MediaList = new JSONArray();

                    Pattern p_ITEM = Pattern.compile("<item>(.*?)</item>");
                    Pattern p_title = Pattern.compile("<title>(.*?)</title>");
                    Pattern p_thumbnail = Pattern.compile("<thumbnail>(.*?)</thumbnail>");
                    Pattern p_link = Pattern.compile("<link>(.*?)</link>");
                    Pattern p_url = Pattern.compile("url=(.*?)$");
                    String MediaNo;
                    String MediaName = null;
                    String CategoryNo = "";
                    String CategoryName = "";
                    String MediaUrl;
                    String MediaType = "";
                    String Description = "";
                    String MediaLogo;
                    String PatternText = "";
                    String StaticText = "";
                    String LinkIndex = "";
                    String Headers = "";
                    String LastUpdate = "";

                    Matcher m_ITEM = p_ITEM.matcher(mMediaList);
                    while (m_ITEM.find()) {
                        String mItem = m_ITEM.group(1);
                        Matcher m_title = p_title.matcher(mItem);
                        if (m_title.find()) {
                            MediaName = m_title.group(1);
                            MediaNo = AppUtils.md5(MediaName);
                        } else {
                            MediaNo = "";
                            MediaName = "";
                        }
                        Matcher m_thumbnail = p_thumbnail.matcher(mItem);
                        if (m_thumbnail.find()) {
                            MediaLogo = m_thumbnail.group(1);
                        } else {
                            MediaLogo = "";
                        }
                        Matcher m_link = p_link.matcher(mItem);
                        if (m_link.find()) {
                            Matcher m_url = p_url.matcher(m_link.group(1));
                            if (m_url.find()) {
                                MediaUrl = m_url.group(1);
                            } else {
                                MediaUrl = "";
                            }
                        } else {
                            MediaUrl = "";
                        }
                        // An item is kept only if it has both a title and a URL; any other item is
                        // skipped without a log.
                        if (MediaName != null && !MediaName.equals("") && MediaUrl != null && !MediaUrl.equals("")) {
                            try {
                                // For XML the category, description, type, pattern, static text,
                                // link index, headers and update fields are never read from the
                                // item, so they stay empty.
                                JSONObject media = new JSONObject();
                                try {
                                    media.put("MediaNo", MediaNo);
                                    media.put("MediaName", MediaName);
                                    media.put("CategoryNo", CategoryNo);
                                    media.put("CategoryName", CategoryName);
                                    media.put("Description", Description);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    media.put("MediaLogo", MediaLogo);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    media.put("MediaUrl", MediaUrl);
                                    media.put("MediaType", MediaType);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    media.put("PlayerType", "defaultplayer");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    media.put("PlayerControl", "true");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    media.put("OpenType", "direct");
                                    media.put("PatternText", PatternText);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    media.put("StaticText", StaticText);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    media.put("LinkIndex", LinkIndex);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    media.put("Headers", Headers);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    media.put("UserAgent", getUserAgent(activityContext, settings));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    media.put("LastUpdate", LastUpdate);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Clearing every field after each put means no value can pass into
                                // the next item, even though each item reassigns the fields it
                                // reads.
                                try {
                                    MediaList.put(media);
                                    MediaNo = "";
                                    MediaName = "";
                                    CategoryNo = "";
                                    CategoryName = "";
                                    MediaLogo = "";
                                    MediaUrl = "";
                                    MediaType = "";
                                    Description = "";
                                    PatternText = "";
                                    StaticText = "";
                                    LinkIndex = "";
                                    Headers = "";
                                    LastUpdate = "";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    try {
                        serverMediaList.put("MediaList", MediaList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // An XML document with no matching items still returns an object whose
                    // MediaList is an empty array.
                    return serverMediaList.toString();
                } catch (OutOfMemoryError e) {
                    serverMediaList = new JSONObject();
                    serverMediaList.put("MediaList", new JSONArray());
                    return serverMediaList.toString();
                }
            } else {
                // Anything else is treated as JSON. Text that is not JSON, or that lacks a
                // required key, throws inside this try, and the generic catch below returns it
                // unchanged.
                JSONArray _MediaList = new JSONArray();
                JSONArray _CategoryList = new JSONArray();
                JSONArray X = null;
                JSONArray Y = null;
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(mMediaList);
                    // The Kanallar shape maps each element's keys one to one onto the MediaList
                    // keys, with MediaType forced empty. getString throws when any listed key is
                    // missing, so one incomplete element makes the whole method return the input
                    // string as it came.
                    if (jsonObject.has("Kanallar")) {
                        // getString on an array value yields its JSON text, which is parsed again
                        // here. Kanallar may therefore hold either an array or a string containing
                        // one; the same holds for X and Y below.
                        JSONArray KANALLAR = new JSONArray(jsonObject.getString("Kanallar"));
                        int KANALLAR_Length = KANALLAR.length();
                        for (int idx = 0; idx < KANALLAR_Length; idx++) {
                            JSONObject kanal = KANALLAR.getJSONObject(idx);
                            JSONObject _Media = new JSONObject();
                            _Media.put("MediaNo", kanal.getString("KanalNo"));
                            _Media.put("MediaName", kanal.getString("KanalAdi"));
                            _Media.put("CategoryNo", kanal.getString("KategoriNo"));
                            _Media.put("CategoryName", kanal.getString("KategoriAdi"));
                            _Media.put("Description", kanal.getString("Aciklama"));
                            _Media.put("MediaLogo", kanal.getString("KanalLogo"));
                            _Media.put("MediaUrl", kanal.getString("ServerUrl"));
                            _Media.put("MediaType", "");
                            _Media.put("PlayerType", kanal.getString("PlayerType"));
                            _Media.put("PlayerControl", kanal.getString("PlayerControl"));
                            _Media.put("OpenType", kanal.getString("OpenType"));
                            _Media.put("PatternText", kanal.getString("PatternText"));
                            _Media.put("StaticText", kanal.getString("StaticText"));
                            _Media.put("LinkIndex", kanal.getString("LinkIndex"));
                            _Media.put("Headers", kanal.getString("Headers"));
                            _Media.put("UserAgent", kanal.getString("UserAgent"));
                            _Media.put("LastUpdate", kanal.getString("SonGuncellemeTarihi"));
                            _MediaList.put(_Media);
                        }
                        JSONObject ALL = new JSONObject();
                        try {
                            ALL.put("MediaList", _MediaList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return ALL.toString();
                    } else if (jsonObject.has("X") && jsonObject.has("Y")) {
                        X = new JSONArray(jsonObject.getString("X"));
                        int X_Length = X.length();
                        for (int idx = 0; idx < X_Length; idx++) {
                            JSONObject x = X.getJSONObject(idx);
                            JSONObject _X = new JSONObject();
                            _X.put("CategoryNo", x.getString("A"));
                            _X.put("CategoryName", x.getString("B"));
                            _X.put("Description", x.getString("C"));
                            _X.put("CategoryLogo", x.getString("D"));
                            _X.put("Sequence", x.getString("E"));
                            _CategoryList.put(_X);
                        }

                        Y = new JSONArray(jsonObject.getString("Y"));
                        int Y_Length = Y.length();
                        for (int idx = 0; idx < Y_Length; idx++) {
                            JSONObject y = Y.getJSONObject(idx);
                            JSONObject _Y = new JSONObject();
                            _Y.put("MediaNo", y.getString("A"));
                            _Y.put("MediaName", y.getString("B"));
                            _Y.put("CategoryNo", y.getString("C"));
                            _Y.put("CategoryName", y.getString("D"));
                            _Y.put("Description", y.getString("E"));
                            _Y.put("MediaLogo", y.getString("F"));
                            _Y.put("MediaUrl", y.getString("G"));
                            _Y.put("MediaType", "");
                            _Y.put("PlayerType", y.getString("H"));
                            _Y.put("PlayerControl", y.getString("I"));
                            _Y.put("OpenType", y.getString("J"));
                            _Y.put("PatternText", y.getString("K"));
                            _Y.put("StaticText", y.getString("L"));
                            _Y.put("LinkIndex", y.getString("M"));
                            _Y.put("Headers", y.getString("R"));
                            _Y.put("UserAgent", y.getString("N"));
                            _Y.put("LastUpdate", y.getString("O"));
                            _MediaList.put(_Y);
                        }

                        JSONObject JSON = new JSONObject();
                        try {
                            JSON.put("CategoryList", _CategoryList);
                            JSON.put("MediaList", _MediaList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return JSON.toString();
                    } else {
                        return mMediaList;
                    }
                } catch (OutOfMemoryError e) {
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    return mMediaList;
                }

            }
        } catch (JSONException e) {
            // falls through to the empty media list below
        }

        // Reached only when a JSONException escapes a branch above, which can come from the
        // unguarded puts in the M3U branch and in the OutOfMemoryError handlers.
        JSONObject ALL = new JSONObject();
        try {
            ALL.put("MediaList", new JSONArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ALL.toString();

    }


    /**
     * Opens the privacy policy URL of the provider at the tapped position in a Custom Tab with
     * fade animations and a black toolbar. position must be a valid index into items. The
     * signature follows the AdapterView item-click callback.
     */
    static void openProviderUrl(Activity activity, final List<ProviderItem> items, AdapterView<?> parent, View view, int position, long id) {
        ProviderItem item = items.get(position);
        CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder();
        customTabsIntent.setExitAnimations(activity, android.R.anim.fade_in, android.R.anim.fade_out);
        customTabsIntent.setStartAnimations(activity, android.R.anim.fade_in, android.R.anim.fade_out);
        customTabsIntent.setToolbarColor(Color.BLACK);
        CustomTabsIntent intent = customTabsIntent.build();
        intent.launchUrl(activity, Uri.parse(item.getPrivacyPolicyUrl()));
    }


    /**
     * Shows a non-cancelable consent dialog listing the given ad providers. The dialog must be
     * shown before findViewById, because an AlertDialog installs its content view only when it is
     * first shown. If any expected view is missing, the method returns before attaching any
     * listener. The accept, reject, back and details listeners are built with the dialog, consent
     * object and callback, or with the two layouts they switch between.
     */
    public static void showConsentForm(Activity mActivity, final List<AdProvider> AdProviderList, final ConsentInformation consentInformation, final Handler.Callback callback) {
        final ArrayList<ProviderItem> providerList = new ArrayList<>();
        // Copies each provider's id, name and privacy-policy URL into a ProviderItem, the type
        // that both the list adapter and openProviderUrl work with.
        for (AdProvider provider : AdProviderList) {
            ProviderItem item = new ProviderItem(provider.getId(), provider.getName(), provider
                    .getPrivacyPolicyUrlString());
            providerList.add(item);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setCancelable(false);
        builder.setView(R.layout.dialog_admob_consentform);
        final AlertDialog consentFormDialog = builder.create();
        consentFormDialog.show();

        final LinearLayout consentForm = consentFormDialog.findViewById(R.id.adMobConsentForm);
        final RelativeLayout providers = consentFormDialog.findViewById(R.id.adMobProviderLayout);
        final ListView adProviders = consentFormDialog.findViewById(R.id.adProviders);
        final Button accept = consentFormDialog.findViewById(R.id.accept);
        final Button back = consentFormDialog.findViewById(R.id.back);
        final Button reject = consentFormDialog.findViewById(R.id.reject);
        final TextView description = consentFormDialog.findViewById(R.id.description);
        final TextView details = consentFormDialog.findViewById(R.id.details);
        final TextView information = consentFormDialog.findViewById(R.id.information);
        if (consentForm == null || providers == null || adProviders == null || accept == null || back == null || reject == null || description == null || details == null || information == null) {
            return;
        }

        accept.setOnClickListener(new AcceptClickListener(consentFormDialog, consentInformation, callback));
        reject.setOnClickListener(new RejectClickListener(consentFormDialog, consentInformation, callback));
        back.setOnClickListener(new BackClickListener(consentForm, providers));

        // description and information receive the same formatted string: text3 with the app name
        // inserted.
        description.setText(mActivity.getString(R.string.admob_consent_form_text3, mActivity.getString(R.string.app_name)));

        details.setOnClickListener(new DetailsClickListener(consentForm, providers));
        information.setText(mActivity.getString(R.string.admob_consent_form_text3, mActivity.getString(R.string.app_name)));

        ProviderAdapter adapter = new ProviderAdapter(mActivity, providerList);
        adProviders.setAdapter(adapter);
        // The item-click listener gets the same list the adapter displays, so row positions line
        // up with list indices.
        adProviders.setOnItemClickListener(new AdItemClickListener(mActivity, providerList));
    }

    /**
     * On API 26 and later the service is started with startForegroundService. The started service
     * must then call startForeground within the platform's time limit, or the system raises an
     * error. Older versions use plain startService.
     */
    public static void startServiceCompat(Context mActivity, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mActivity.startForegroundService(intent);
        else
            mActivity.startService(intent);
    }


    /**
     * Configures and shows a rating dialog through DraggableView.DragCallbacks. Header, text,
     * background and accent colors are passed as resource ids, not color values. The store link is
     * built from the package name at runtime, and UrlSelectListener receives the preferences and
     * context.
     */
    public static void showRatingDialog(Context activity, SharedPreferences settings) {
        final DraggableView.DragCallbacks rateDialog = new DraggableView.DragCallbacks(activity);
        rateDialog.setTextSize(15);
        rateDialog.setThreshold(4.0f);
        rateDialog.setHeaderText(activity.getString(R.string.rating_dialog_experience));
        rateDialog.setHeaderColor(R.color.colorBlack);
        rateDialog.setLaterText(activity.getString(R.string.rating_dialog_maybe_later));
        rateDialog.setNeverText(activity.getString(R.string.rating_dialog_never));
        rateDialog.setTextColor(R.color.colorBlack);
        rateDialog.setBackgroundColor(R.color.grey_500);
        rateDialog.setFeedbackTitle(activity.getString(R.string.rating_dialog_feedback_title));
        rateDialog.setFeedbackHint(activity.getString(R.string.rating_dialog_feedback_hint));
        rateDialog.setSubmitText(activity.getString(R.string.rating_dialog_submit));
        rateDialog.setCancelText(activity.getString(R.string.rating_dialog_cancel));
        rateDialog.setAccentColor(R.color.colorYellow);
        rateDialog.setStoreUrl("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        rateDialog.setRatingListener(RatingDialogListener.DEFAULT);
        rateDialog.setUrlSelectListener(new UrlSelectListener(settings, activity));
        rateDialog.create().show();
    }


    /**
     * Builds a source for the URL and prepares the player with it, replacing any source the player
     * held. playWhenReady must be non-null. Only the exact string "true" starts playback; any
     * other value leaves the player's current play-when-ready flag as it was.
     */
    public static void prepareAndPlay(Context mActivity, SimpleExoPlayer mExoPlayer, String mediaUrl, String MediaType, String headers,
                                      String defaultUserAgent, String playWhenReady) {
        MediaSource mediaSource = buildMediaSource(mActivity, mediaUrl, MediaType, headers, defaultUserAgent);
        mExoPlayer.prepare(mediaSource);
        if (playWhenReady.equals("true"))
            mExoPlayer.setPlayWhenReady(true);
    }


    /**
     * With an image URL, the notification is posted only after Universal Image Loader finishes.
     * ImageLoaderListener posts it with the bitmap on success, or without one on failure. A
     * cancelled load posts nothing, because only those two callbacks are overridden. Without an
     * image URL, the notification is posted at once.
     */
    public static void showNotificationWithImage(Context ntfContext, String id, String ntfTicker, String ntfImg, String ntfTitle,
                                                 String ntfText, boolean ntfNonStop, boolean ntfSound, boolean ntfVibrate,
                                                 boolean ntfTrackReceive, boolean ntfTrackShow, String ntfUrl) {
        if (ntfImg != null && !ntfImg.equals("")) {
            ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(ntfContext);
            config.threadPriority(Thread.MIN_PRIORITY);
            config.tasksProcessingOrder(QueueProcessingType.LIFO);
            // init runs on the shared ImageLoader on every call. The loader keeps the
            // configuration from its first initialization and ignores later ones until it is
            // destroyed, so the low-priority LIFO settings apply only if this call came first.
            ImageLoader.getInstance().init(config.build());
            final ImageLoaderListener imageLoadingListener = new ImageLoaderListener(ntfContext, id, ntfTicker, ntfTitle, ntfText,
                    ntfNonStop, ntfSound, ntfVibrate, ntfTrackReceive, ntfTrackShow, ntfUrl);
            ImageLoader.getInstance().loadImage(ntfImg, imageLoadingListener);
        } else {
            showNotification(ntfContext, id, ntfTicker, null, ntfTitle, ntfText, ntfNonStop, ntfSound, ntfVibrate,
                    ntfTrackReceive, ntfTrackShow, ntfUrl);
        }
    }


    /**
     * FeedbackSendTask runs on a new thread. The success toast appears at once, before the send
     * finishes and whatever its outcome.
     */
    static void sendFeedback(SharedPreferences settings, Context mActivity, String feedback) {
        new Thread(new FeedbackSendTask(settings, mActivity, feedback)).start();
        Toast.makeText(mActivity, mActivity.getString(R.string.rating_dialog_feedback_success), Toast.LENGTH_LONG).show();
    }


    /**
     * Returns to the main consent text by showing the form and hiding the provider list;
     * showProviderLayout does the opposite.
     */
    static void showFormLayout(LinearLayout consentForm, RelativeLayout providerLayout, View view) {
        consentForm.setVisibility(View.VISIBLE);
        providerLayout.setVisibility(View.GONE);
    }

    /**
     * Dismisses the dialog, records PERSONALIZED consent so that req() builds later requests
     * without npa, and then notifies the caller with an empty Message.
     */
    static void onConsentAccepted(AlertDialog dialog, ConsentInformation consentInformation,
                                  Handler.Callback callback, View view) {
        dialog.dismiss();
        consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED);
        callback.handleMessage(new Message());
    }


    /**
     * Reports that notification NotificationID was received, sending locale, time in seconds,
     * time-zone offset, token and user id. It first posts to the apps. subdomain of app_host. If
     * HttpHelper returns the string error, it retries once on the bare host. Any exception,
     * including one thrown by the request, is logged and dropped.
     */
    static void sendReceivedFeedback(String NotificationID, Context context) {
        try {
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("Action", "received");
            parameters.put("NotificationID", NotificationID);
            parameters.put("Locale", Locale.getDefault().toString());
            // Integer division truncates to whole seconds, so 12345999 ms becomes 12345.
            parameters.put("Time", String.valueOf(System.currentTimeMillis() / 1000));
            parameters.put("TimeZone", AppUtils.getTimeZoneOffset());
            parameters.put("Token", AppUtils.getFirebaseToken(context));
            parameters.put("UserID", AppUtils.getUserId(context));
            HttpHelper httpHelper = new HttpHelper();
            String response;
            String protocol = "https://";
            String sendURL = protocol + "apps." + context.getString(R.string.app_host) + "/" + context.getPackageName() + "/3.0.0/notificationFeedback.php";
            response = httpHelper.sendHttpRequest(sendURL, parameters, null, null);
            if (response.equals("error")) {
                sendURL = protocol + context.getString(R.string.app_host) + "/" + context.getPackageName() + "/3.0.0/notificationFeedback.php";
                httpHelper.sendHttpRequest(sendURL, parameters, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A non-empty DefaultUserAgent preference wins. Otherwise the isTablet boolean resource picks
     * the tablet or phone agent string, so the choice follows the configuration the resources were
     * resolved for.
     */
    public static String getUserAgent(Context context, SharedPreferences settings) {
        String defaultUserAgent = settings.getString("DefaultUserAgent", "");
        String mUserAgent;
        if (!defaultUserAgent.equals("")) {
            mUserAgent = defaultUserAgent;
        } else {
            mUserAgent = context.getString(context.getResources().getBoolean(R.bool.isTablet) ? R.string.settings_AndroidTabletUserAgent : R.string.settings_AndroidPhoneUserAgent);
        }

        return mUserAgent;
    }


    /**
     * Posts a high-priority big-text notification. It opens the Splash screen when ntfUrl is
     * startApp and otherwise views ntfUrl, which must be non-null. After posting, if an id is
     * given and either tracking flag is set, NtfReceivedFeedbackTask runs on a new thread; both
     * flags lead to that same task.
     */
    public static void showNotification(Context ntfContext, String id, String ntfTicker, Bitmap bmp, String ntfTitle, String ntfText, boolean ntfNonStop,
                                        boolean ntfSound, boolean ntfVibrate, boolean ntfTrackReceive, boolean ntfTrackShow, String ntfUrl) {
        // Android reads a vibrate pattern as alternating off and on durations in milliseconds, so
        // this waits 500, vibrates 500, waits 500 and vibrates 500.
        long[] vibrate = {500, 500, 500, 500};
        // The id is the current second minus a fixed offset, so second 1500000123 gives 123. Two
        // notifications posted within the same second get the same id, and the second replaces the
        // first.
        int notificationId = (int) (System.currentTimeMillis() / 1000 - 1500000000);
        Intent intent;
        if (ntfUrl.equals("startApp")) {
            intent = new Intent(ntfContext, Splash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(ntfUrl));
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means that an existing PendingIntent for an
        // equal Intent (same action, data and component) is reused and updated, not duplicated.
        PendingIntent contentIntent = PendingIntent.getActivity(ntfContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(ntfText);
        bigStyle.setBigContentTitle(ntfTitle);

        String CHANNEL_ID = "MessagingService";// The id of the channel.
        CharSequence name = "Messaging Service";// The user-visible name of the channel.
        // On API 26 and later, the builder's channel id must match a created channel or the
        // notification is not shown. The channel is created below, just before notify.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ntfContext, CHANNEL_ID);
        mBuilder.setStyle(bigStyle);
        mBuilder.setTicker(ntfTicker);
        mBuilder.setContentTitle(ntfTitle);
        mBuilder.setContentText(ntfText);
        mBuilder.setSmallIcon(R.drawable.ic_stat_notification);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setWhen(System.currentTimeMillis());
        // Priority controls heads-up display only below API 26. On newer versions, the channel's
        // IMPORTANCE_HIGH does that job.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        if (bmp != null)
            mBuilder.setLargeIcon(bmp);
        if (ntfVibrate)
            mBuilder.setVibrate(vibrate);

        NotificationManager mNotificationManager = (NotificationManager) ntfContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Without a NotificationManager, nothing is posted and no receipt is reported.
        if (mNotificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel that already exists does not change its importance, so
                // repeated calls keep any changes the user made to the channel.
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);// Create the channel for the notification
                mNotificationManager.createNotificationChannel(notificationChannel); // Create the channel with the notification manager.
            }

            Notification mNtf = mBuilder.build();

            // These flags are set on the built Notification. FLAG_NO_CLEAR stops clear-all from
            // removing it, and DEFAULT_SOUND adds the default sound. On API 26 and later, the
            // channel's own sound setting applies instead.
            if (ntfNonStop) {
                mNtf.flags |= Notification.FLAG_NO_CLEAR;
            }

            if (ntfSound) {
                mNtf.defaults |= Notification.DEFAULT_SOUND;
            }

            mNotificationManager.notify(notificationId, mNtf);

            if (id != null && !id.equals("")) {
                if (ntfTrackReceive || ntfTrackShow) {
                    NtfReceivedFeedbackTask feedback = new NtfReceivedFeedbackTask(id, ntfContext);
                    new Thread(feedback).start();
                }
            }

        }
    }


    /**
     * Sends a message labelled RateMe Form with the stored DeviceNo (default 0) and DeviceHash,
     * plus token and user id. When the apps. host returns error, it retries once on the bare host.
     * Unlike sendReceivedFeedback, it does not catch exceptions here, so they reach the caller.
     */
    static void sendMessage(SharedPreferences settings, Context mActivity, String message) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("DeviceNo", String.valueOf(settings.getLong("DeviceNo", 0)));
        parameters.put("DeviceHash", settings.getString("DeviceHash", ""));
        parameters.put("Token", AppUtils.getFirebaseToken(mActivity));
        parameters.put("UserID", AppUtils.getUserId(mActivity));
        parameters.put("Email", "RateMe Form");
        parameters.put("Message", message);
        HttpHelper httpHelper = new HttpHelper();
        String response;
        String protocol = "https://";
        String sendURL = protocol +
                "apps." + mActivity.getString(R.string.app_host)
                + "/"
                + mActivity.getPackageName()
                + "/3.0.0/sendMessage.php";
        response = httpHelper.sendHttpRequest(sendURL, parameters, null, null);
        if (response.equals("error")) {
            sendURL = protocol +
                    mActivity.getString(R.string.app_host)
                    + "/"
                    + mActivity.getPackageName()
                    + "/3.0.0/sendMessage.php";
            httpHelper.sendHttpRequest(sendURL, parameters, null, null);
        }
    }


    /**
     * Hides the consent text and shows the provider list, the reverse of showFormLayout.
     */
    static void showProviderLayout(LinearLayout consentForm, RelativeLayout providerLayout, View view) {
        consentForm.setVisibility(View.GONE);
        providerLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Records NON_PERSONALIZED consent, which makes req() add npa=1 to later requests. It
     * dismisses and notifies the same way onConsentAccepted does.
     */
    static void onConsentRejected(AlertDialog dialog, ConsentInformation consentInformation, Handler.Callback callback, View view) {
        dialog.dismiss();
        consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        callback.handleMessage(new Message());
    }

    /**
     * Queries a fixed IP geolocation endpoint using the user agent from getUserAgent. A body
     * without country_code, such as an error page, is reported as the string error; any other body
     * is returned raw for the caller to parse.
     */
    public static String fetchCountryInfo(Context context, SharedPreferences settings) {
        HttpHelper httpHelper = new HttpHelper();

        String APIResponse = httpHelper.sendHttpRequest("https://api.ip2location.com/v2/?key=demo&lang=en&package=WS24&addon=continent," +
                "country,region,city,geotargeting,country_groupings,time_zone_info", null, null, getUserAgent(context, settings));
        if (!APIResponse.contains("country_code"))
            return "error";
        else
            return APIResponse;
    }


    static void doNothing(float rating, boolean fromUser) {
    }

    /**
     * Carries every argument of showNotificationWithImage across the asynchronous image load, so
     * the notification is posted later with exactly the values the caller gave.
     */
    static class ImageLoaderListener extends SimpleImageLoadingListener {
        final Context context;
        final String id;
        final String ntfTicker;
        final String ntfTitle;
        final String ntfText;
        final boolean ntfNonStop;
        final boolean ntfSound;
        final boolean ntfVibrate;
        final boolean ntfTrackReceive;
        final boolean ntfTrackShow;
        final String ntfUrl;

        ImageLoaderListener(Context context, String id, String ntfTicker, String ntfTitle,
                            String ntfText, boolean ntfNonStop, boolean ntfSound, boolean ntfVibrate,
                            boolean ntfTrackReceive, boolean ntfTrackShow, String ntfUrl) {
            this.context = context;
            this.id = id;
            this.ntfTicker = ntfTicker;
            this.ntfTitle = ntfTitle;
            this.ntfText = ntfText;
            this.ntfNonStop = ntfNonStop;
            this.ntfSound = ntfSound;
            this.ntfVibrate = ntfVibrate;
            this.ntfTrackReceive = ntfTrackReceive;
            this.ntfTrackShow = ntfTrackShow;
            this.ntfUrl = ntfUrl;
        }

        /**
         * On success, the loaded bitmap becomes the notification's large icon.
         */
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            showNotification(this.context, this.id, this.ntfTicker, loadedImage, this.ntfTitle, this.ntfText, this.ntfNonStop,
                    this.ntfSound, this.ntfVibrate, this.ntfTrackReceive, this.ntfTrackShow, this.ntfUrl);
        }

        /**
         * A failed download still posts the notification, only without a large icon.
         */
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            showNotification(this.context, this.id, this.ntfTicker, null, this.ntfTitle, this.ntfText, this.ntfNonStop,
                    this.ntfSound, this.ntfVibrate, this.ntfTrackReceive, this.ntfTrackShow, this.ntfUrl);
        }
    }
}
