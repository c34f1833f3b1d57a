/*
 * add() gives each request to a thread pool. There, download() loops over attempts and transfer()
 * makes one HTTP GET into the destination file. Every event goes through post(), which checks the
 * shared released flag again on the main thread.
 */
package com.belretro.im.imapp.common.utils.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs DownloadRequests on background threads and reports to their callbacks on the main thread.
 * A failed attempt is retried up to the request's retry time; release() stops every download and
 * drops the reports not yet delivered.
 */
public class DownloadManager {
    /**
     * A cached pool gives each download its own thread, so a new download never waits for a
     * running one.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because worker threads and the main thread read it while release() sets it from the
     * caller's thread.
     */
    private volatile boolean released;

    /** Starts the download; returns its id. */
    public int add(final DownloadRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(request);
            }
        });
        return request.downloadId;
    }

    public void release() {
        released = true;
        executor.shutdownNow();
    }

    private void download(final DownloadRequest request) {
        final DownloadCallback cb = request.callback;
        final int id = request.downloadId;
        // attempt counts from 0, so retryTime 2 allows three attempts: onRetry is posted after the
        // first two failures and onFailure after the third.
        for (int attempt = 0; !released; attempt++) {
            int status = -1;
            String error;
            try {
                status = transfer(request);
                // A status of 200 means either that success was already reported or that the
                // transfer stopped on release; either way nothing more is posted.
                if (status == HttpURLConnection.HTTP_OK) {
                    return;
                }
                error = "HTTP " + status;
            } catch (IOException e) {
                error = String.valueOf(e);
            }
            // status stays -1 when transfer threw, and that is the code onFailure receives when no
            // answer came.
            if (attempt >= request.retryTime) {
                final int code = status;
                final String msg = error;
                post(new Runnable() {
                    public void run() {
                        cb.onFailure(id, code, msg);
                    }
                });
                return;
            }
            post(new Runnable() {
                public void run() {
                    cb.onRetry(id);
                }
            });
        }
    }

    /** One attempt; returns the HTTP status, having reported start, progress and success on 200. */
    private int transfer(DownloadRequest request) throws IOException {
        final DownloadCallback cb = request.callback;
        final int id = request.downloadId;
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                return status;
            }
            // getContentLength gives -1 when the server sends no length, and that value reaches
            // onStart and onProgress unchanged. A retried attempt posts onStart again and rewrites
            // the file from the start.
            final long total = conn.getContentLength();
            post(new Runnable() {
                public void run() {
                    cb.onStart(id, total);
                }
            });
            final File dest = new File(request.destFilePath);
            dest.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(dest);
            long written = 0;
            long lastReport = System.nanoTime();
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // On release the partly written file is left as it is and 200 is returned, so
                    // download() ends without a failure report.
                    if (released) {
                        return status;
                    }
                    out.write(buffer, 0, n);
                    written += n;
                    long now = System.nanoTime();
                    // Elapsed nanoseconds become milliseconds. With progressInterval 500 a report
                    // goes out at most every half second; with 0 it goes out after every chunk.
                    if ((now - lastReport) / 1000000 >= request.progressInterval) {
                        lastReport = now;
                        postProgress(cb, id, written, total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // One last report after the loop ensures the final byte count reaches the callback
            // even when the interval had not yet elapsed.
            postProgress(cb, id, written, total);
            post(new Runnable() {
                public void run() {
                    cb.onSuccess(id, dest.getAbsolutePath());
                }
            });
            return status;
        } finally {
            conn.disconnect();
        }
    }

    private void postProgress(final DownloadCallback cb, final int id, final long written, final long total) {
        post(new Runnable() {
            public void run() {
                cb.onProgress(id, written, total);
            }
        });
    }

    private void post(final Runnable report) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // released is checked again at delivery, so reports posted before release() but
                // still queued are dropped.
                if (!released) {
                    report.run();
                }
            }
        });
    }
}
