/*
 * Shows its layout and posts SleepModeRunnable to the main looper 5000 ms after onCreate, so the
 * delay starts again whenever the activity is created again.
 */
package com.net.liveblob.activity;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.net.liveblob.R;
import com.net.liveblob.helpers.SleepModeRunnable;

/**
 * The dark screen shown when sleep mode ends; it closes itself after five seconds.
 */
public class SleepMode extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleepmode);
        new Handler().postDelayed(new SleepModeRunnable(this), 5000);
    }
}
