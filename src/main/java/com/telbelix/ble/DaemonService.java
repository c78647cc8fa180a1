package com.telbelix.ble;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.user.Configs;

/**
 * Keeps the 24-hour ECG run alive: while it is on, this is a foreground service with an ongoing
 * notice, so the system keeps the recording process; it checks the run each minute and stops once
 * the run is over.
 */
public class DaemonService extends Service implements Runnable {
    static final String CHANNEL = "ecg24";
    final Handler handler = new Handler();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(this);
        if (!Configs.isH24()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL, "24小时心电采集", NotificationManager.IMPORTANCE_LOW));
            b = new Notification.Builder(this, CHANNEL);
        } else {
            b = new Notification.Builder(this);
        }
        startForeground(1, b.setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                .setContentTitle("24小时心电采集中").setOngoing(true).build());
        handler.postDelayed(this, 60 * 1000);
        return START_STICKY;
    }

    @Override
    public void run() {
        onStartCommand(null, 0, 0);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
