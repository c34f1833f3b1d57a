/*
 * Stand-in for the yuntongxun IM SDK (not obtainable): the SDK entry point. It talks to the IM
 * part of the app server (stubserver.ImRoutes, address from the system property "imapp.server"):
 * login starts a background poll of the account's mailbox (GET /im/fetch); the first answer
 * connects, and every message fetched is handed to the chat receive listener on the main thread.
 */
package com.yuntongxun.ecsdk;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ECDevice {

    public enum ECConnectState { CONNECT_SUCCESS, CONNECTING, CONNECT_FAILED }

    public interface OnECDeviceConnectListener {
        /** errorCode: SUCCESS (200) with CONNECT_SUCCESS, else why it failed. Main thread. */
        void onConnectState(ECConnectState state, int errorCode);
    }

    public static final int SUCCESS = 200;
    /** Account, app key or token missing. */
    public static final int ERROR_PARAMS = -1;
    /** Not logged in. */
    public static final int ERROR_NOT_LOGIN = 401;
    /** The server gave no answer (an HTTP error code is passed on as it is). */
    public static final int ERROR_NETWORK = 503;

    private static final long POLL_MS = 300;

    /** The logged-in account while connected, else null. */
    static volatile String sAccount;
    private static volatile Object sSession;
    private static OnChatReceiveListener sChatListener;
    private static final ECChatManager sChatManager = new ECChatManager();
    private static final ECVoIPCallManager sCallManager = new ECVoIPCallManager();

    static final Executor WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ecsdk-worker");
            t.setDaemon(true);
            return t;
        }
    });

    /** Logs in (ending any earlier session); the result goes to the params' connect listener. */
    public static void login(final ECInitParams params) {
        logout();
        final OnECDeviceConnectListener l = params.connectListener;
        if (!params.validate()) {
            report(null, l, ECConnectState.CONNECT_FAILED, ERROR_PARAMS);
            return;
        }
        final Object session = new Object();
        sSession = session;
        Thread t = new Thread(new Runnable() {
            public void run() {
                poll(session, params.userid, l);
            }
        }, "ecsdk-poll");
        t.setDaemon(true);
        t.start();
    }

    public static void logout() {
        sSession = null;
        sAccount = null;
    }

    public static void setOnChatReceiveListener(OnChatReceiveListener l) {
        sChatListener = l;
    }

    public static ECChatManager getECChatManager() {
        return sChatManager;
    }

    public static ECVoIPCallManager getECVoIPCallManager() {
        return sCallManager;
    }

    /** Calls are signalling only here (no audio/video media). */
    public static boolean isSupportMedia() {
        return true;
    }

    private static void poll(Object session, String account, OnECDeviceConnectListener l) {
        boolean connected = false;
        while (sSession == session) {
            try {
                JSONArray arr = new JSONArray(new String(request("GET",
                        "/im/fetch?account=" + URLEncoder.encode(account, "UTF-8"), null, null), "UTF-8"));
                if (!connected) {
                    connected = true;
                    sAccount = account;
                    report(session, l, ECConnectState.CONNECT_SUCCESS, SUCCESS);
                }
                for (int i = 0; i < arr.length(); i++) {
                    final ECMessage m = ECMessage.fromJson(arr.getJSONObject(i));
                    final Object s = session;
                    post(new Runnable() {
                        public void run() {
                            if (sSession == s && sChatListener != null) {
                                sChatListener.OnReceivedMessage(m);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                if (!connected) {
                    sSession = null;
                    report(null, l, ECConnectState.CONNECT_FAILED, errorCode(e));
                    return;
                }
            }
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void report(final Object session, final OnECDeviceConnectListener l,
                               final ECConnectState state, final int code) {
        post(new Runnable() {
            public void run() {
                if (l != null && (session == null || sSession == session)) {
                    l.onConnectState(state, code);
                }
            }
        });
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static int errorCode(Exception e) {
        return e instanceof HttpError ? ((HttpError) e).code : ERROR_NETWORK;
    }

    static String serverUrl() {
        return System.getProperty("imapp.server", "http://203.0.113.10:8088");
    }

    static class HttpError extends IOException {
        final int code;

        HttpError(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }

    /** path: under the server (starts with "/") or a whole URL. Answers the body of a 200. */
    static byte[] request(String method, String path, byte[] body, String type) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("/") ? serverUrl() + path : path)
                .openConnection();
        try {
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", type);
                OutputStream out = c.getOutputStream();
                out.write(body);
                out.close();
            }
            if (c.getResponseCode() != 200) {
                throw new HttpError(c.getResponseCode());
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream res = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                res.write(buf, 0, n);
            }
            in.close();
            return res.toByteArray();
        } finally {
            c.disconnect();
        }
    }
}
