package com.belretro.im.imapp.common.utils.download;

import static org.junit.Assert.assertEquals;

import com.belretro.im.imapp.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private StubServer server;
    private final List<String> events = new ArrayList<String>();
    private final DownloadManager manager = new DownloadManager();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        manager.release();
        server.stop();
    }

    private void fetch(String path, final File dest) throws Exception {
        manager.add(new DownloadRequest().setDownloadId(7).setRetryTime(2)
                .setAllowedNetworkTypes(RuntimeEnvironment.getApplication(), DownloadRequest.NETWORK_MOBILE)
                .setProgressInterval(200).setDestFilePath(dest.getPath()).setUrl(server.url() + path)
                .setDownloadCallback(new DownloadCallback() {
                    public void onStart(int id, long total) {
                        events.add("start " + id + " " + total);
                    }

                    public void onRetry(int id) {
                        events.add("retry " + id);
                    }

                    public void onProgress(int id, long written, long total) {
                        events.add("progress " + written + "/" + total);
                    }

                    public void onSuccess(int id, String path) {
                        events.add("success " + path);
                    }

                    public void onFailure(int id, int status, String msg) {
                        events.add("failure " + id + " " + status);
                    }
                }));
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !events.isEmpty() && events.get(events.size() - 1).matches("(success|failure).*");
            }
        });
    }

    @Test
    public void reportsStartProgressAndTheWrittenFile() throws Exception {
        File apk = new File(System.getProperty("imapp.basedir", "."), "target/stub-plugin.apk");
        File dest = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl/plugin.apk");
        fetch("/plugins/apk/stub-plugin.apk", dest);

        long size = apk.length();
        assertEquals("start 7 " + size, events.get(0));
        assertEquals("progress " + size + "/" + size, events.get(events.size() - 2));
        assertEquals("success " + dest.getAbsolutePath(), events.get(events.size() - 1));
        assertEquals(size, dest.length());
    }

    @Test
    public void retriesUpToTheRetryTimeThenFails() throws Exception {
        fetch("/plugins/apk/missing.apk", new File(RuntimeEnvironment.getApplication().getFilesDir(), "x.apk"));

        assertEquals("[retry 7, retry 7, failure 7 404]", events.toString());
    }
}
