package com.belretro.im.imapp.common.utils.download;

/**
 * What a download reports, on the main thread; override the events of interest.
 */
public abstract class DownloadCallback {

    /** Connected; totalBytes is -1 when the server does not say. */
    public void onStart(int downloadId, long totalBytes) {
    }

    /** The last attempt failed and another one starts. */
    public void onRetry(int downloadId) {
    }

    public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
    }

    public void onSuccess(int downloadId, String filePath) {
    }

    /** statusCode is the HTTP status, or -1 when no answer came. */
    public void onFailure(int downloadId, int statusCode, String errMsg) {
    }
}
