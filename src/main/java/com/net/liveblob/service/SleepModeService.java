/*
 * Runs a foreground sleep timer: each start reads a minute count from the "Time" extra, posts an
 * ongoing notification and ticks once a minute on a Timer thread. When the count runs out, a
 * second Timer toasts a warning every ten seconds for one minute. It then stops both player
 * services and this service and opens the SleepMode screen. Tapping the notification, or any
 * broadcast of the package's SleepModeServiceStop action, stops the service early, and onDestroy
 * cancels whichever timer is running.
 */
package com.net.liveblob.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.ads.request.AppUtils;
import com.net.liveblob.R;
import com.net.liveblob.activity.SleepMode;
import com.net.liveblob.playertype.BackgroundPlayer;
import com.net.liveblob.playertype.PopupPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class SleepModeService extends Service {
    private Timer minuteTimer;
    private Timer alertTimer;
    /**
     * Minutes left, decremented once per minute tick; zero or less on the first tick starts the
     * warning at once.
     */
    private int remainingMinutes;
    /**
     * Seconds left in the warning phase: 60, lowered by 10 per tick, so five toasts come before
     * the stop at 0.
     */
    private int countdownSeconds;
    /**
     * The same instance is registered in onStartCommand and unregistered in onDestroy.
     */
    BroadcastReceiver stopReceiver = new StopReceiver(this);

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
        if (minuteTimer != null) {
            minuteTimer.cancel();
            minuteTimer = null;
        }

        if (alertTimer != null) {
            alertTimer.cancel();
            alertTimer = null;
        }

        try {
            // If every start had a null intent, the receiver was never registered and
            // unregisterReceiver throws IllegalArgumentException, caught here.
            unregisterReceiver(stopReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopForeground(true);
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent returns before any notification, timer or receiver is set up.
        if (intent == null)
            return START_NOT_STICKY;

        // 남은 시간 초기화
        remainingMinutes = intent.getIntExtra("Time", 0);

        // 알림을 눌렀을 때 보낼 정지 Intent 준비
        Intent stopIntent = new Intent(getPackageName() + ".receiver.SleepModeServiceStop");
        // The broadcast uses the action the stop receiver listens for, so tapping the notification
        // stops the service; request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent
        // across starts.
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 잠들기 모드 서비스 알림 생성
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "SleepModeService");
        notificationBuilder.setTicker(getString(R.string.sleepmode_Ticker));
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        notificationBuilder.setContentText(getString(R.string.sleepmode_ContentText));
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_sleepmode);
        notificationBuilder.setAutoCancel(true);
        // 알림을 눌렀을 때 실행될 Intent 설정
        notificationBuilder.setContentIntent(stopPendingIntent);
        notificationBuilder.setOnlyAlertOnce(true);  // 한 번만 알림 설정
        notificationBuilder.setWhen(System.currentTimeMillis());  // 알림이 표시될 시간 설정

        // API 21 이상에서는 우선 순위 설정
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);  // 우선 순위 높음
        }

        // API 26 이상에서는 채널 설정
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // The channel ID matches the builder's; from API 26 this channel's IMPORTANCE_MIN
                // governs display, while setPriority applies only below that.
                NotificationChannel channel = new NotificationChannel("SleepModeService",
                        "Sleep Mode Service",
                        NotificationManager.IMPORTANCE_MIN);
                notificationManager.createNotificationChannel(channel);
            }
        }

        // 알림이 지워지지 않도록
        Notification notification = notificationBuilder.build();
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // Every start reuses foreground ID 8, so a new start replaces the notification rather than
        // adding another.
        startForeground(8, notification);

        // 잠들기 모드 Timer(남은 시간) 시작
        // A new start replaces the countdown under way, warnings included.
        if (minuteTimer != null)
            minuteTimer.cancel();
        if (alertTimer != null) {
            alertTimer.cancel();
            alertTimer = null;
        }
        minuteTimer = new Timer();
        // Delay 0 makes the first tick immediate: with Time 30 the count drops to 29 at once and
        // hits 0 on the tick 29 minutes later, so the warning minute ends 30 minutes after the
        // start.
        minuteTimer.scheduleAtFixedRate(new SleepModeService.SleepTimerTask(), 0, 60000); // 1분마다 실행

        // 잠들기 모드 서비스 종료 브로드캐스트 리시버 설정
        IntentFilter filter = new IntentFilter();
        filter.addAction(getPackageName() + ".receiver.SleepModeServiceStop");
        // Registered on every start, with the action built from the package name to match the
        // notification's broadcast.
        AppUtils.registerAppReceiver(this, stopReceiver, filter);

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    class SleepTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer thread, not the main thread. onDestroy holds the same lock, so no
            // alert timer starts once the countdown was stopped.
            synchronized (SleepModeService.this) {
                remainingMinutes--;
                if (remainingMinutes <= 0) {
                    // 남은 시간이 0이 되면 알림 Timer 시작
                    if (minuteTimer != null) {
                        // Nulling the field before startAlertTimer keeps the warning phase from
                        // starting twice.
                        minuteTimer.cancel();
                        minuteTimer = null;
                        startAlertTimer();
                    }
                }
            }
        }
    }

    /**
     * Called from the minute task with the service lock held; restarts the warning at 60 seconds
     * on a fresh Timer.
     */
    public void startAlertTimer() {
        countdownSeconds = 60;  // 1분 설정
        alertTimer = new Timer();
        // The first run comes 10 seconds after the start, then every 10 seconds, six runs in all.
        alertTimer.scheduleAtFixedRate(new CountdownTask(), 10000, 10000);  // 10초마다 실행
    }

    class CountdownTask extends TimerTask {
        @Override
        public void run() {
            countdownSeconds -= 10;
            if (countdownSeconds <= 0) {
                if (alertTimer != null) {
                    alertTimer.cancel();
                    alertTimer = null;
                }
                // 잠들기 모드 종료
                stopService(new Intent(SleepModeService.this, BackgroundPlayer.class));
                stopService(new Intent(SleepModeService.this, PopupPlayer.class));
                stopService(new Intent(SleepModeService.this, SleepModeService.class));

                // 안드로이드 3.0(허니컴) 이상에서 기존 태스크를 비우고 새 태스크로 잠들기 모드 화면을 띄운다.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    Intent activityIntent = new Intent(SleepModeService.this, SleepMode.class);
                    // NEW_TASK is required to start an activity from a Service context, and
                    // CLEAR_TASK takes effect only together with it.
                    activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(activityIntent);
                }
            } else {
                // 메인 스레드에서 남은 시간 알림 Toast 표시
                Looper mainLooper = Looper.getMainLooper();
                Handler mainHandler = new Handler(mainLooper);
                // A toast needs a Looper thread, so it is posted to the main thread; showAlert
                // reads countdownSeconds when it runs there, not when posted.
                mainHandler.post(new ShowAlertRunnable(this));
            }
        }

        public void showAlert() {
            Toast.makeText(SleepModeService.this, getString(R.string.sleepmode_message_Alert, String.valueOf(countdownSeconds)), Toast.LENGTH_LONG).show();
        }
    }

    class StopReceiver extends BroadcastReceiver {
        StopReceiver(SleepModeService service) {}

        @Override
        public void onReceive(Context context, Intent intent) {
            // stopService leads to onDestroy, which cancels both timers.
            context.stopService(new Intent(context, SleepModeService.class));
        }
    }
}
