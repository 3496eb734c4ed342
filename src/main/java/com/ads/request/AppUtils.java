/*
 * Static helpers for device and app state: time-zone offset text, MD5 hex digests, dialogs, window
 * flags, network and service checks, and two IDs kept in the private "DB" preferences. getUserId
 * and getFirebaseToken share that file. getUserId uses md5 to build its ID. getFirebaseToken may
 * start an async fetch that TokenSuccessListener ends by calling saveToken.
 */
package com.ads.request;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class AppUtils {

    /**
     * The formatter uses its own default (device) zone, because the Date from getTime carries no
     * zone. The GMT calendar therefore does not change the result. For example, "+0530" is split
     * into "+05" and "30" and becomes "+05:30".
     */
    public static String getTimeZoneOffset() {
        final SimpleDateFormat df = new SimpleDateFormat("Z", Locale.ENGLISH);
        String gmtOffsetRaw = df.format(Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.ENGLISH).getTime());
        return gmtOffsetRaw.substring(0, 3) + ":" + gmtOffsetRaw.substring(3, 5);
    }

    /**
     * Returns 32 lowercase hex characters. The input is encoded with the platform default charset.
     */
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF stops sign extension: byte -1 gives "ff", not "ffffffff". Byte
                // 10 gives "a", which the loop below pads to "0a".
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & aMessageDigest));
                while (h.length() < 2)
                    h.insert(0, "0");
                hexString.append(h);
            }
            return hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when hashing throws, so callers get an empty string rather than an
        // exception.
        return "";
    }

    /**
     * Any failure while building or showing the dialog is printed and swallowed, so the caller
     * cannot tell whether a dialog appeared.
     */
    static public void showDialog(Context ct, String title, String message,
                                  String pos, DialogInterface.OnClickListener pdl, String neg, DialogInterface.OnClickListener ndl) {
        try {
            AlertDialog.Builder builderm = new AlertDialog.Builder(ct);
            builderm.setMessage(message);
            builderm.setTitle(title);
            builderm.setPositiveButton(pos, pdl);
            // A null neg label leaves the dialog with only the positive button.
            if (neg != null) builderm.setNegativeButton(neg, ndl);
            builderm.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the messaging token under "firebaseToken", the key getFirebaseToken reads. apply() writes
     * asynchronously.
     */
    static void saveToken(SharedPreferences prfs, InstanceIdResult it) {
        String newToken = it.getToken();
        SharedPreferences.Editor edit = prfs.edit();
        edit.putString("firebaseToken", newToken);
        edit.apply();
    }

    /**
     * Registers a receiver for this app's own broadcasts; from Android 13 it is marked not
     * exported, so other apps cannot reach it.
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(receiver, filter);
    }

    public static void keepScreenOn(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Each branch sets one flag and clears the opposite one, so the window never carries both.
     */
    public static void setFullscreen(boolean isFullscreen, Window window) {
        if (isFullscreen){
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // From Android Q the active network's transports are checked. A null capabilities
            // object, as when no network is active, falls through to false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                // A network with none of these three transports, such as one over Bluetooth alone,
                // counts as unavailable.
                if (networkCapabilities != null)
                    return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
            } else {
                try {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public static boolean isServiceRunning(Context context, Class<?> sClass) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) return false;
        final String searchName = sClass.getName();
        // The names compared are fully qualified, so a same-named class in another package does
        // not match. From Android O the system lists only the caller's own services here.
        for (ActivityManager.RunningServiceInfo runningServices : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (searchName.equals(runningServices.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static String getFirebaseToken(Context ctx) {
        final SharedPreferences prfs = ctx.getSharedPreferences("DB", Context.MODE_PRIVATE);
        String token = prfs.getString("firebaseToken", "error");
        // "error" is the sentinel for no stored token. The fetch is async, so this call still
        // returns "error", and only a later call sees the token saved by TokenSuccessListener.
        if (token.equals("error")) {
            try {
                FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new TokenSuccessListener(prfs));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return token;
    }

    public static String getUserId(Context ctx) {
        final SharedPreferences prfs = ctx.getSharedPreferences("DB", Context.MODE_PRIVATE);
        String userId = prfs.getString("userID", "");
        // An empty stored value counts as absent, so a new ID is made.
        if (!userId.equals("")) return userId;
        // Hashing a random UUID gives a 32-character hex ID. It is stored, and later calls return
        // it until the app's data is cleared.
        userId = md5(UUID.randomUUID().toString());
        SharedPreferences.Editor edit = prfs.edit();
        edit.putString("userID", userId);
        edit.apply();
        return userId;
    }

}
