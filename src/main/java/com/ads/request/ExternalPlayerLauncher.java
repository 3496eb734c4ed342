/*
 * Opens a video URL in an installed external player and passes request headers as an extra.
 * findInstalledPlayer walks a fixed list of known players and picks the first enabled one.
 * launchPlayer builds a flat name/value header list from the user agent and a JSON header object.
 * If no player is found, it shows a message and turns the "UseMXPlayer" preference off.
 */
package com.ads.request;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.net.liveblob.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExternalPlayerLauncher {

    private static String defaultPlayerPackage = "com.goplayer.videoplayer";
    private static String defaultPlayerActivity = "com.goplayer.videoplayer.ActivityScreen";
    /**
     * Order sets priority: the first entry is chosen when both players are installed.
     */
    private static PlayerInfo[] knownPlayers = new PlayerInfo[]{
            new PlayerInfo("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen"),
            new PlayerInfo(defaultPlayerPackage, defaultPlayerActivity)
    };

    public static PlayerInfo findInstalledPlayer(Context context){
        for (PlayerInfo player: knownPlayers) {
            try {
                // NameNotFoundException means the package is not installed, so it is skipped. An
                // installed but disabled player is skipped as well. Null comes back when nothing
                // matches.
                if(context.getPackageManager().getApplicationInfo(player.packageName, 0).enabled) {
                    return player;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    static void launchPlayer(Context context, String videoUrl, String headers, String useragent) {
        final SharedPreferences prfs = context.getSharedPreferences("DB", Context.MODE_PRIVATE);
        PlayerInfo player = findInstalledPlayer(context);
        if(player != null) {
            try {
                ArrayList<String> parameters = new ArrayList<>();
                if(useragent != null && !useragent.equals("")){
                    parameters.add("User-Agent");
                    parameters.add(useragent);
                }
                if(headers != null && !headers.equals("")) {
                    try{
                        JSONObject json = new JSONObject(headers);
                        JSONArray names = json.names();
                        // Keys "range" and "user-agent" are dropped in any letter case, so the
                        // useragent argument is the only agent sent. For example,
                        // {"Referer":"r","Range":"bytes=0-"} with useragent "UA" gives
                        // ["User-Agent","UA","Referer","r"].
                        for(int i = 0; i < json.length(); ++i) {
                            if(names != null &&
                            !names.getString(i).toLowerCase(Locale.ENGLISH).equals("range") &&
                            !names.getString(i).toLowerCase(Locale.ENGLISH).equals("user-agent")){
                                parameters.add(names.getString(i));
                                parameters.add(json.get(names.getString(i)).toString());
                            }
                        }
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                // With no usable user agent or headers, the app's own user agent from AdReq is
                // sent, so the extra is never empty.
                if (parameters.size() == 0) {
                    parameters.add("User-Agent");
                    parameters.add(AdReq.getUserAgent(context, prfs));
                }
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setPackage(player.packageName);
                i.setClassName(player.packageName, player.activityName);
                i.setData(Uri.parse(videoUrl));
                // The extra is one array that alternates header name and value.
                i.putExtra("headers", parameters.toArray(new String[parameters.size()]));
                context.startActivity(i);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Turning the preference off means a missing player is reported once, not on every
            // launch.
            Toast.makeText(context, context.getString(R.string.settings_UseMXPlayer_Error), Toast.LENGTH_LONG).show();
            SharedPreferences.Editor edit = prfs.edit();
            edit.putBoolean("UseMXPlayer", false);
            edit.apply();
        }

    }

    public static class PlayerInfo {
        String packageName;
        String activityName;
        PlayerInfo(String packageName, String activityName) {
            this.packageName = packageName;
            this.activityName = activityName;
        }
    }
}
