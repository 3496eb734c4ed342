/*
 * Routes a media entry to a player callback according to its open type. A "direct" entry is packed
 * straight into a Message bundle and handed to the callback. The other five known types each show
 * a connecting progress dialog and start a task on a new thread, while an unknown type only shows
 * an incompatible-content toast. The deliver and handle methods take a fetched result string,
 * dismiss the dialog, and treat "" and "error" (plus "notfound" for link results) as failures with
 * a toast; otherwise they build the same twelve-key bundle for the callback. JSON results loop
 * back into dispatchByOpenType, so one response can chain into another open type.
 */
package com.ads.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.net.liveblob.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields, so every call works only with its arguments. The instance methods pass this
 * into some tasks, while the result methods are static.
 */
public class MediaLinkOpener {

    /**
     * Must run on the thread that may show dialogs and toasts, since every non-direct branch
     * creates a ProgressDialog and the default branch a Toast. openType must not be null, because
     * a switch on a String calls hashCode on it; matching is exact and case-sensitive, so "Direct"
     * falls through to the default toast.
     */
    public void dispatchByOpenType(Activity activity, String mediaNo, String mediaName, String mediaUrl,
                                   String mediaType, String playerType, String playerControl, String openType,
                                   String patternText, String staticText, String linkIndex, String headers,
                                   String userAgent, final Handler.Callback playerCallback) {

        // When the activity is already finishing, nothing is shown and the callback is never
        // called, so the caller receives no signal at all.
        if (!activity.isFinishing()) {
            switch (openType) {
                case "direct": {
                    final Message msg = new Message();
                    final Bundle bundle = new Bundle();

                    // The key names here are the same twelve that every delivery path in this
                    // class writes, so the callback always receives one bundle shape.
                    bundle.putString("MediaNo", mediaNo);
                    bundle.putString("MediaName", mediaName);
                    bundle.putString("MediaUrl", mediaUrl);
                    bundle.putString("MediaType", mediaType);
                    bundle.putString("PlayerType", playerType);
                    bundle.putString("PlayerControl", playerControl);
                    bundle.putString("OpenType", openType);
                    bundle.putString("PatternText", patternText);
                    bundle.putString("StaticText", staticText);
                    bundle.putString("LinkIndex", linkIndex);
                    bundle.putString("Headers", headers);
                    bundle.putString("UserAgent", userAgent);

                    msg.setData(bundle);
                    // The callback is invoked directly on the current thread rather than sent
                    // through a Handler, so it runs before dispatchByOpenType returns.
                    playerCallback.handleMessage(msg);
                    break;
                }

                case "callback": {
                    // The dialog is indeterminate, and its reference is handed to the task; each
                    // branch builds its own dialog, so concurrent opens do not share one.
                    ProgressDialog progressDialog = ProgressDialog.show(activity, "",
                            activity.getString(R.string.opentype_Connecting), true);
                    progressDialog.show();
                    CallbackOpenTask callbackTask = new CallbackOpenTask(
                            this, mediaUrl, headers, userAgent, staticText,
                            activity, progressDialog, playerCallback);
                    // A plain Thread is started per request and no reference to it is kept, so the
                    // request cannot be cancelled from here.
                    new Thread(callbackTask).start();
                    break;
                }

                case "jsonitem": {
                    ProgressDialog jsonProgress = ProgressDialog.show(activity, "",
                            activity.getString(R.string.opentype_Connecting), true);
                    jsonProgress.show();
                    // Unlike the graphm3u8, pattern and staticpattern tasks, this one and the
                    // callback task receive only the URL and request settings (plus staticText for
                    // callback), not the other entry fields.
                    JsonItemOpenTask jsonItemTask = new JsonItemOpenTask(
                            this, mediaUrl, headers, userAgent,
                            activity, jsonProgress, playerCallback);
                    new Thread(jsonItemTask).start();
                    break;
                }

                case "graphm3u8": {
                    ProgressDialog graphProgress = ProgressDialog.show(activity, "",
                            activity.getString(R.string.opentype_Connecting), true);
                    graphProgress.show();
                    // This task receives every field of the entry, so the link it yields can be
                    // delivered together with the entry it belongs to.
                    GraphM3u8OpenTask graphM3u8Task = new GraphM3u8OpenTask(
                            mediaUrl, headers, userAgent, activity, graphProgress,
                            linkIndex, mediaName, mediaNo, mediaType, playerType,
                            playerControl, openType, patternText, staticText,
                            playerCallback);
                    new Thread(graphM3u8Task).start();
                    break;
                }

                case "pattern": {
                    ProgressDialog patternProgress = ProgressDialog.show(activity, "",
                            activity.getString(R.string.opentype_Connecting), true);
                    patternProgress.show();
                    PatternOpenTask patternTask = new PatternOpenTask(
                            mediaUrl, headers, userAgent, patternText, linkIndex,
                            activity, patternProgress, mediaNo, mediaName, mediaType,
                            playerType, playerControl, openType, staticText,
                            playerCallback);
                    new Thread(patternTask).start();
                    break;
                }

                case "staticpattern": {
                    ProgressDialog staticPatternProgress = ProgressDialog.show(activity, "",
                            activity.getString(R.string.opentype_Connecting), true);
                    staticPatternProgress.show();
                    // The argument order differs from PatternOpenTask: staticText comes right
                    // after mediaName here, but after openType there, so keep the two constructors
                    // apart when editing either one.
                    StaticPatternOpenTask staticPatternTask = new StaticPatternOpenTask(
                            mediaUrl, headers, userAgent, patternText, linkIndex,
                            activity, staticPatternProgress, mediaNo, mediaName,
                            staticText, mediaType, playerType, playerControl,
                            openType, playerCallback);
                    new Thread(staticPatternTask).start();
                    break;
                }

                // Any other openType, including an empty string, ends here without a dialog or
                // thread.
                default:
                    Toast.makeText(activity, activity.getString(R.string.opentype_IncompatibleContent),
                            Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The HTTP request runs on the calling thread and blocks it until it returns. Only the
     * handling of the response body is posted to the UI thread through runOnUiThread, together
     * with the dialog and callback. The second argument is null here, whereas fetchAndPostSource
     * passes a parameter map in that position.
     */
    public void fetchOpenData(String url, String headers, String userAgent, Activity activity,
                              ProgressDialog progressDialog, Handler.Callback playerCallback) {
        activity.runOnUiThread(new OpenDataResultTask(this, activity, progressDialog,
                new HttpHelper().sendHttpRequest(url, null, headers, userAgent), playerCallback));
    }

    // Loads the page at url, then sends its content as "source" to postUrl
    public void fetchAndPostSource(String url, String headers, String userAgent, String postUrl,
                                   Activity activity, ProgressDialog progressDialog,
                                   Handler.Callback playerCallback) {
        // The two requests run one after the other on the calling thread: the first body becomes
        // the only form parameter of the second, and only the second response is handed on.
        String source = new HttpHelper().sendHttpRequest(url, null, headers, userAgent);
        HashMap<String, String> params = new HashMap<>();
        params.put("source", source);
        activity.runOnUiThread(new PostedSourceResultTask(this, activity, progressDialog,
                new HttpHelper().sendHttpRequest(postUrl, params, headers, userAgent), playerCallback));
    }

    /**
     * Expects a JSON object with all twelve keys. A missing key makes getString throw, which ends
     * in the error toast instead of a partial dispatch. jsonData must not be null, as equals is
     * called on it.
     */
    public void deliverJsonOpenResult(Activity activity, ProgressDialog progressDialog, String jsonData,
                                      final Handler.Callback playerCallback) {
        if (!activity.isFinishing()) {
            // The dialog is dismissed before the outcome is known, so success and failure both
            // clear it. If the activity is finishing, the dialog is left untouched.
            progressDialog.dismiss();
            if (jsonData.equals("") || jsonData.equals("error")) {
                Toast.makeText(activity, activity.getString(R.string.opentype_Error),
                        Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonObj = new JSONObject(jsonData);
                    // Passing the parsed fields back through dispatchByOpenType lets a response
                    // name any open type; for example, OpenType "pattern" starts a new pattern
                    // task with its own progress dialog.
                    dispatchByOpenType(activity,
                            jsonObj.getString("MediaNo"),
                            jsonObj.getString("MediaName"),
                            jsonObj.getString("MediaUrl"),
                            jsonObj.getString("MediaType"),
                            jsonObj.getString("PlayerType"),
                            jsonObj.getString("PlayerControl"),
                            jsonObj.getString("OpenType"),
                            jsonObj.getString("PatternText"),
                            jsonObj.getString("StaticText"),
                            jsonObj.getString("LinkIndex"),
                            jsonObj.getString("Headers"),
                            jsonObj.getString("UserAgent"),
                            playerCallback);
                } catch (Exception e) {
                    Toast.makeText(activity, activity.getString(R.string.opentype_Error),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Performs the same steps as deliverJsonOpenResult: it dismisses the dialog, rejects "" or
     * "error", parses the twelve keys and re-dispatches, showing the error toast on any parse
     * failure.
     */
    public void handleOpenResponse(Activity activity, ProgressDialog progressDialog, String jsonData,
                                   final Handler.Callback playerCallback) {
        if (!activity.isFinishing()) {
            progressDialog.dismiss();
            if (jsonData.equals("") || jsonData.equals("error")) {
                Toast.makeText(activity, activity.getString(R.string.opentype_Error),
                        Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonObj = new JSONObject(jsonData);
                    dispatchByOpenType(activity,
                            jsonObj.getString("MediaNo"),
                            jsonObj.getString("MediaName"),
                            jsonObj.getString("MediaUrl"),
                            jsonObj.getString("MediaType"),
                            jsonObj.getString("PlayerType"),
                            jsonObj.getString("PlayerControl"),
                            jsonObj.getString("OpenType"),
                            jsonObj.getString("PatternText"),
                            jsonObj.getString("StaticText"),
                            jsonObj.getString("LinkIndex"),
                            jsonObj.getString("Headers"),
                            jsonObj.getString("UserAgent"),
                            playerCallback);
                } catch (Exception e) {
                    Toast.makeText(activity, activity.getString(R.string.opentype_Error),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * linkArray is either one of the strings "", "error" or "notfound", or a JSON array of link
     * strings. The remaining fields pass through unchanged, so whichever link is chosen is
     * delivered with its own entry data.
     */
    static void deliverGraphM3u8Result(Activity activity, ProgressDialog progressDialog, String linkArray,
                                       String linkIndex, String mediaName, String mediaNo, String mediaType,
                                       String playerType, String playerControl, String openType,
                                       String patternText, String staticText, String headers, String userAgent,
                                       final Handler.Callback playerCallback) {
        if (!activity.isFinishing()) {
            progressDialog.dismiss();
            if (linkArray.equals("") || linkArray.equals("error")) {
                Toast.makeText(activity, activity.getString(R.string.opentype_Error),
                        Toast.LENGTH_SHORT).show();
            } else if (linkArray.equals("notfound")) {
                // Only the "notfound" case is reported, tagged with the open type label; "" and
                // "error" just toast.
                ReportSender.sendReport(activity, mediaNo, "fail", "graphm3u8");
                Toast.makeText(activity, activity.getString(R.string.opentype_Notfound),
                        Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONArray jsonArray = new JSONArray(linkArray);
                    // Example: three links with linkIndex "" open the chooser, while three links
                    // with linkIndex "1", or a single link with any linkIndex, skip it.
                    if (jsonArray.length() > 1 && linkIndex.equals("")) {
                        // No preset index: let the user pick one of the links
                        ArrayList<String> linkNames = new ArrayList<>();
                        // The labels are one-based while list positions are zero-based, so "Link
                        // 1" sits at position 0, matching array index 0.
                        for (int i = 1; i <= jsonArray.length(); i++) {
                            linkNames.add("Link " + i);
                        }
                        CharSequence[] entries = linkNames.toArray(new CharSequence[linkNames.size()]);
                        AlertDialog.Builder selector = new AlertDialog.Builder(activity);
                        selector.setTitle(mediaName);
                        // The listener receives the whole array and every entry field. The chooser
                        // shown here is a new dialog, because the progress dialog was already
                        // dismissed above.
                        selector.setItems(entries, new LinkChoiceListener(mediaNo,
                                mediaName, jsonArray, mediaType, playerType, playerControl, openType,
                                patternText, staticText, linkIndex, headers, userAgent, playerCallback));
                        selector.show();
                    } else {
                        int idx;
                        // Example with four links: "last" gives 3, "2" gives 2, and "" or "abc"
                        // fail to parse and give 0.
                        if (linkIndex.equals("last")) {
                            idx = jsonArray.length() - 1;
                        } else {
                            try {
                                idx = Integer.parseInt(linkIndex);
                            } catch (Exception e) {
                                idx = 0;
                            }
                        }
                        // An index past either end of the array, for example "last" on an empty
                        // array (-1), makes getString throw here and ends in the error toast below.
                        jsonArray.getString(idx);
                        // progressDialog fills the DialogInterface parameter and idx the chosen
                        // position, so this path uses the same delivery code as a pick from the
                        // chooser.
                        deliverChosenLink(mediaNo, mediaName, jsonArray, mediaType, playerType,
                                playerControl, openType, patternText, staticText, linkIndex,
                                headers, userAgent, playerCallback, progressDialog, idx);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, activity.getString(R.string.opentype_Error),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Builds the callback bundle with MediaUrl set to the link at position which, while keeping
     * every other field, including LinkIndex, as received. Any failure, such as which being
     * outside the array, is printed and swallowed, so in that case the callback is simply not
     * called.
     */
    static void deliverChosenLink(String mediaNo, String mediaName, JSONArray jsonArray,
                                  String mediaType, String playerType, String playerControl,
                                  String openType, String patternText, String staticText,
                                  String linkIndex, String headers, String userAgent,
                                  Handler.Callback callback,
                                  DialogInterface dialog, int which) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("MediaNo", mediaNo);
            bundle.putString("MediaName", mediaName);
            bundle.putString("MediaUrl", jsonArray.getString(which));
            bundle.putString("MediaType", mediaType);
            bundle.putString("PlayerType", playerType);
            bundle.putString("PlayerControl", playerControl);
            bundle.putString("OpenType", openType);
            bundle.putString("PatternText", patternText);
            bundle.putString("StaticText", staticText);
            bundle.putString("LinkIndex", linkIndex);
            bundle.putString("Headers", headers);
            bundle.putString("UserAgent", userAgent);
            Message msg = new Message();
            msg.setData(bundle);
            callback.handleMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A resultUrl that is not one of the three sentinel strings is used verbatim as MediaUrl.
     * resultUrl must not be null, since equals is called on it.
     */
    static void deliverPatternResult(Activity activity, ProgressDialog progressDialog, String resultUrl,
                                     String mediaNo, String mediaName, String mediaType, String playerType,
                                     String playerControl, String openType, String patternText,
                                     String staticText, String linkIndex, String headers, String userAgent,
                                     final Handler.Callback playerCallback) {
        if (!activity.isFinishing()) {
            progressDialog.dismiss();
            if (resultUrl.equals("") || resultUrl.equals("error")) {
                Toast.makeText(activity, activity.getString(R.string.opentype_Error),
                        Toast.LENGTH_SHORT).show();
            } else if (resultUrl.equals("notfound")) {
                // The report carries the media number, "fail" and the open type label before the
                // not-found toast appears.
                ReportSender.sendReport(activity, mediaNo, "fail", "pattern");
                Toast.makeText(activity, activity.getString(R.string.opentype_Notfound),
                        Toast.LENGTH_SHORT).show();
            } else {
                final Message msg = new Message();
                final Bundle bundle = new Bundle();

                bundle.putString("MediaNo", mediaNo);
                bundle.putString("MediaName", mediaName);
                bundle.putString("MediaUrl", resultUrl);
                bundle.putString("MediaType", mediaType);
                bundle.putString("PlayerType", playerType);
                bundle.putString("PlayerControl", playerControl);
                bundle.putString("OpenType", openType);
                bundle.putString("PatternText", patternText);
                bundle.putString("StaticText", staticText);
                bundle.putString("LinkIndex", linkIndex);
                bundle.putString("Headers", headers);
                bundle.putString("UserAgent", userAgent);

                msg.setData(bundle);
                playerCallback.handleMessage(msg);
            }
        }
    }

    /**
     * Follows the same order as deliverPatternResult: the finishing check, then dismissing the
     * dialog, then checking the sentinels. The difference is that the received value is treated as
     * a suffix of staticText rather than a full URL.
     */
    static void deliverStaticPatternResult(Activity activity, ProgressDialog progressDialog, String rawUrl,
                                           String mediaNo, String mediaName, String staticText, String mediaType,
                                           String playerType, String playerControl, String openType,
                                           String patternText, String linkIndex, String headers,
                                           String userAgent, final Handler.Callback playerCallback) {
        if (!activity.isFinishing()) {
            progressDialog.dismiss();
            if (rawUrl.equals("") || rawUrl.equals("error")) {
                Toast.makeText(activity, activity.getString(R.string.opentype_Error),
                        Toast.LENGTH_SHORT).show();
            } else if (rawUrl.equals("notfound")) {
                // The reported label differs from deliverPatternResult only by its open type name,
                // so the two failures stay distinguishable.
                ReportSender.sendReport(activity, mediaNo, "fail", "staticpattern");
                Toast.makeText(activity, activity.getString(R.string.opentype_Notfound),
                        Toast.LENGTH_SHORT).show();
            } else {
                final Message msg = new Message();
                final Bundle bundle = new Bundle();

                bundle.putString("MediaNo", mediaNo);
                bundle.putString("MediaName", mediaName);
                // Plain string concatenation, with no separator added: staticText "base/" and
                // rawUrl "a.m3u8" give "base/a.m3u8", while "base" and "a.m3u8" give "basea.m3u8".
                bundle.putString("MediaUrl", staticText + rawUrl);
                bundle.putString("MediaType", mediaType);
                bundle.putString("PlayerType", playerType);
                bundle.putString("PlayerControl", playerControl);
                bundle.putString("OpenType", openType);
                bundle.putString("PatternText", patternText);
                bundle.putString("StaticText", staticText);
                bundle.putString("LinkIndex", linkIndex);
                bundle.putString("Headers", headers);
                bundle.putString("UserAgent", userAgent);

                msg.setData(bundle);
                // The callback runs on whatever thread called this method, after the dialog has
                // already been dismissed.
                playerCallback.handleMessage(msg);
            }
        }
    }
}
