package com.belretro.im.imapp.common.utils.download;

import android.content.Context;

/**
 * One file to fetch over HTTP into destFilePath, built with chained setters and run by
 * DownloadManager.add.
 */
public class DownloadRequest {
    int downloadId;
    DownloadCallback callback;
    int retryTime;
    long progressInterval;
    String destFilePath;
    String url;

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

    /** Kept for the callers; the download does not look at the network type. */
    public DownloadRequest setAllowedNetworkTypes(Context context, int types) {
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
}
