package com.belretro.im.imapp.common.utils.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * One file to fetch over HTTP into destFilePath, built with chained setters and run by
 * DownloadManager.add.
 */
public class DownloadRequest {
    /** Network type bits of setAllowedNetworkTypes, as in android.app.DownloadManager.Request. */
    public static final int NETWORK_MOBILE = 1;
    public static final int NETWORK_WIFI = 2;

    int downloadId;
    DownloadCallback callback;
    int retryTime;
    long progressInterval;
    String destFilePath;
    String url;
    private Context context;
    private int allowedNetworkTypes;

    public DownloadRequest setDownloadId(int downloadId) {
        this.downloadId = downloadId;
        return this;
    }

    public DownloadRequest setDownloadCallback(DownloadCallback callback) {
        this.callback = callback;
        return this;
    }

    /** How many more attempts follow a failed one. */
    public DownloadRequest setRetryTime(int retryTime) {
        this.retryTime = retryTime;
        return this;
    }

    /** The download runs only on a connected network whose type bit is in types. */
    public DownloadRequest setAllowedNetworkTypes(Context context, int types) {
        this.context = context.getApplicationContext();
        this.allowedNetworkTypes = types;
        return this;
    }

    /** Least time in milliseconds between two progress reports. */
    public DownloadRequest setProgressInterval(long progressInterval) {
        this.progressInterval = progressInterval;
        return this;
    }

    public DownloadRequest setDestFilePath(String destFilePath) {
        this.destFilePath = destFilePath;
        return this;
    }

    public DownloadRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    boolean isNetworkAllowed() {
        if (context == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        int type = info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
        return (allowedNetworkTypes & type) != 0;
    }
}
