/*
 * A static-only holder for one dialog, with a private constructor. The labels are built from
 * MINUTES, and the list is shown with a dark or light AppCompat alert theme. The tapped index maps
 * back into MINUTES to give the minutes sent to SleepModeService through AdReq.startServiceCompat.
 */
package com.ads.request;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.net.liveblob.R;
import com.net.liveblob.service.SleepModeService;

/**
 * Sleep mode's time picker, opened by Main's nav button and MainPlayer's menu.
 */
public final class SleepActivity {
    /**
     * The labels and the click handler both index this array, so a list position equals an array
     * index; for example, tapping the third entry sends 45. Adding a value adds a choice with no
     * other change.
     */
    private static final int[] MINUTES = {15, 30, 45, 60, 90, 120};

    private SleepActivity() {
    }

    /**
     * Lists the minute choices; a choice starts SleepModeService with the minutes as the int extra
     * "Time" and says so in a toast.
     */
    public static void startSleepMode(final Context context, boolean darkTheme) {
        CharSequence[] labels = new CharSequence[MINUTES.length];
        for (int i = 0; i < MINUTES.length; i++) {
            // sleepmode_Minutes is a format string that takes the minute count, for example 90 for
            // the fifth entry.
            labels[i] = context.getString(R.string.sleepmode_Minutes, MINUTES[i]);
        }
        new AlertDialog.Builder(context, darkTheme ? androidx.appcompat.R.style.Theme_AppCompat_Dialog_Alert
                : androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.action_SleepMode)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, SleepModeService.class);
                        // Stored as an int extra, since MINUTES holds ints.
                        intent.putExtra("Time", MINUTES[which]);
                        AdReq.startServiceCompat(context, intent);
                        Toast.makeText(context, context.getString(R.string.sleepmode_Started, MINUTES[which]),
                                Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }
}
