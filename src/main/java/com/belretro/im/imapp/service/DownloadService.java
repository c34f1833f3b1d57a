/*
 * Binding runs onBind, which reads the URL and title; DownloadBinder.start then runs download() on
 * a new thread. download() streams the response to a file while updating one notification.
 * finished() switches that notification to a done or failed state, hands the result to the
 * callbacks on the main thread and stops the service. Only callbacks added before that main-thread
 * hand-off receive the result.
 */
package com.belretro.im.imapp.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.interf.ICallbackResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the file at extra "download_url" into the app's download folder, showing the progress
 * in a notification titled by extra "title". Clients bind to get a DownloadBinder, add their
 * callbacks and start; each callback gets the downloaded File, or null when the download failed.
 */
public class DownloadService extends Service {

    public static final int NOTIFY_ID = 0x1d;
    private static final String CHANNEL_ID = "download";

    private final DownloadBinder mBinder = new DownloadBinder();
    private final List<ICallbackResult> mCallbacks = new ArrayList<ICallbackResult>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mDownloadUrl;
    private String mTitle;
    private NotificationManager mNotificationManager;
    private Notification.Builder mNotification;

    public class DownloadBinder extends Binder {

        public void addCallback(ICallbackResult callback) {
            mCallbacks.add(callback);
        }

        /**
         * The network work runs on its own thread because HttpURLConnection may not be used on the
         * main thread.
         */
        public void start() {
            new Thread() {
                @Override
                public void run() {
                    download();
                }
            }.start();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The extras come from the binding intent, so they are in place before start() can be
        // called through the returned binder.
        mDownloadUrl = intent.getStringExtra("download_url");
        mTitle = intent.getStringExtra("title");
        return mBinder;
    }

    private void download() {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O every notification needs a channel; creating one that already exists
            // is allowed, so later downloads can repeat this call.
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.profile_download_channel), NotificationManager.IMPORTANCE_LOW));
            mNotification = new Notification.Builder(this, CHANNEL_ID);
        } else {
            mNotification = new Notification.Builder(this);
        }
        mNotification.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(mTitle)
                .setOngoing(true);
        showProgress(0);
        // The file is named after the last path segment of the URL, so .../files/app.apk is saved
        // as app.apk.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                mDownloadUrl.substring(mDownloadUrl.lastIndexOf('/') + 1));
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(mDownloadUrl).openConnection();
            long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            long done = 0;
            int shown = 0;
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                done += n;
                // Without a content length the percentage stays 0; with 2000 bytes in total and
                // 500 read it is 25.
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                // The notification is reposted only when the whole percentage changes, so at most
                // about a hundred updates go out however small the reads are.
                if (percent != shown) {
                    shown = percent;
                    showProgress(percent);
                }
            }
            out.close();
            in.close();
            finished(R.string.profile_download_done, file);
        } catch (IOException e) {
            // A failed download deletes the partial file and reports null instead of a File.
            file.delete();
            finished(R.string.profile_download_failed, null);
        }
    }

    private void showProgress(int percent) {
        mNotification.setProgress(100, percent, false).setContentText(percent + "%");
        mNotificationManager.notify(NOTIFY_ID, mNotification.build());
    }

    private void finished(int textRes, final File result) {
        // setProgress(0, 0, false) removes the bar, and the notification stops being ongoing so
        // the user can dismiss it. The same NOTIFY_ID replaces the progress notification.
        mNotification.setProgress(0, 0, false).setOngoing(false).setContentText(getString(textRes))
                .setSmallIcon(android.R.drawable.stat_sys_download_done);
        mNotificationManager.notify(NOTIFY_ID, mNotification.build());
        // The result is handed over on the main thread, after which the service asks to stop
        // itself.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ICallbackResult callback : mCallbacks) {
                    callback.OnBackResult(result);
                }
                stopSelf();
            }
        });
    }
}
