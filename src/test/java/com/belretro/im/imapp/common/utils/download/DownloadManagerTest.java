/*
 * Runs DownloadManager against a stub-server URL that does not exist and records the callbacks in
 * order. A request with retry time 2 must report two retries and then one failure that carries the
 * server's 404 status.
 */
package com.belretro.im.imapp.common.utils.download;

import static org.junit.Assert.assertEquals;

import com.belretro.im.imapp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest extends TestSupport {
    @Test
    public void retriesUpToTheRetryTimeThenFails() throws Exception {
        final List<String> events = new ArrayList<String>();
        DownloadManager manager = new DownloadManager();
        manager.add(new DownloadRequest().setDownloadId(7).setRetryTime(2).setUrl(server.url() + "/plugins/apk/missing.apk")
                .setDestFilePath(new File(RuntimeEnvironment.getApplication().getFilesDir(), "x.apk").getPath())
                .setDownloadCallback(new DownloadCallback() {
                    public void onRetry(int id) {
                        events.add("retry " + id);
                    }

                    public void onFailure(int id, int status, String msg) {
                        events.add("failure " + id + " " + status);
                    }
                }));
        // The three events are two retries plus the final failure. waitFor idles the main looper
        // between checks and gives up after about 10 s.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return events.size() == 3;
            }
        });
        // The id 7 set on the request must come back in every callback.
        assertEquals("[retry 7, retry 7, failure 7 404]", events.toString());
        manager.release();
    }
}
