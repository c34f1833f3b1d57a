package com.belretro.im.imapp.api;

import android.content.Context;

import com.belretro.im.imapp.AppContext;
import com.belretro.im.imapp.bean.User;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * The app server's HTTP API: one asynchronous request per method, answered to the given handler.
 */
public class ACApi {

    private static final AsyncHttpClient client = new AsyncHttpClient();

    /** Base address of the app server, read on every call. */
    public static String getServerUrl() {
        return System.getProperty("imapp.server", "http://203.0.113.10:8088");
    }

    private static void get(Context context, String path, RequestParams params, AsyncHttpResponseHandler handler) {
        client.get(context, getServerUrl() + path, params, handler);
    }

    private static void post(Context context, String path, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(context, getServerUrl() + path, params, handler);
    }

    /** Form/query of key, value pairs; null values are left out, others sent as String.valueOf. */
    private static RequestParams params(Object... kv) {
        RequestParams p = new RequestParams();
        for (int i = 0; i < kv.length; i += 2) {
            p.put((String) kv[i], kv[i + 1] == null ? null : String.valueOf(kv[i + 1]));
        }
        return p;
    }

    /** Downloads the ECG recording file of ecgId. */
    public static void getEcgFileData(Context context, String ecgId, AsyncHttpResponseHandler handler) {
        get(context, "/api/ecg/file", new RequestParams("ecgid", ecgId), handler);
    }

    /** The diagnosis dictionary: a JSON array of {examname, diagnosis, examcode, examclass, serialno}. */
    public static void getDiagnosis(Context context, AsyncHttpResponseHandler handler) {
        get(context, "/api/ecg/dict", null, handler);
    }

    /** Saves a check (first) diagnosis: json = {id, report{checkidouter, conclusion, diagnose, ...}}. */
    public static void reportCheckRobSave(Context context, String json, AsyncHttpResponseHandler handler) {
        post(context, "/api/report/checksave", new RequestParams("data", json), handler);
    }

    /** Saves the diagnosis of a locked report: json = {id, sourcemsgid (the lock's robid), report{...}}. */
    public static void reportrobSave(Context context, String json, AsyncHttpResponseHandler handler) {
        post(context, "/api/report/robsave", new RequestParams("data", json), handler);
    }

    /** Stores the ticked dictionary items (a JSON array) of report ecgId. */
    public static void addBatch(Context context, String ecgId, String json, AsyncHttpResponseHandler handler) {
        post(context, "/api/report/exams", new RequestParams("rid", ecgId, "data", json), handler);
    }

    /** The ticked dictionary items of report ecgId: a JSON array of {serialno, ...}. */
    public static void getCheckedExam(Context context, String ecgId, AsyncHttpResponseHandler handler) {
        get(context, "/api/report/exams", new RequestParams("rid", ecgId), handler);
    }

    /** Locks report reportId to doctorId: {status, reportid, robid, robtime, ...}. */
    public static void lockRobReport(Context context, String reportId, String doctorId, AsyncHttpResponseHandler handler) {
        post(context, "/api/report/lock", new RequestParams("reportid", reportId, "doctorid", doctorId), handler);
    }

    /** The reports of one type: a JSON array of {id, username, date, conclusion, diagnose, status}. */
    public static void getReports(Context context, int type, AsyncHttpResponseHandler handler) {
        get(context, "/api/report/list", new RequestParams("type", String.valueOf(type)), handler);
    }

    /** Downloads the PDF of report ecgId. */
    public static void getReportPdf(Context context, String ecgId, AsyncHttpResponseHandler handler) {
        get(context, "/api/report/pdf", new RequestParams("ecgid", ecgId), handler);
    }

    public static void login(Context context, String loginname, String password, AsyncHttpResponseHandler handler) {
        post(context, "/api/login", params("loginname", loginname, "password", password), handler);
    }

    public static void getUserInfo(Context context, String uid, AsyncHttpResponseHandler handler) {
        get(context, "/api/user/info", params("uid", uid), handler);
    }

    /** Sends uid, token and only the fields set on the given user. */
    public static void updateUserInfo(Context context, User user, AsyncHttpResponseHandler handler) {
        post(context, "/api/user/update", params("uid", user.getUid(),
                "token", AppContext.getInstance().getProperty("token"), "username", user.getName(),
                "gender", user.getGender(), "location", user.getLocation(), "signature", user.getSignature()), handler);
    }

    /** The user's friends changed after uptime (ms): a JSONArray of users, each with its "uptime". */
    public static void getFriends(Context context, String uid, long uptime, AsyncHttpResponseHandler handler) {
        get(context, "/api/friend/list", params("uid", uid, "uptime", uptime), handler);
    }

    /** The members of the user's organisation changed after uptime (ms): a JSONArray like getFriends. */
    public static void getOrgMembers(Context context, String uid, long uptime, AsyncHttpResponseHandler handler) {
        get(context, "/api/org/members", params("uid", uid, "uptime", uptime), handler);
    }

    /** Ends the friendship of userId and friendId: {status:"success"} or another status. */
    public static void deleteFriend(Context context, String userId, String friendId, AsyncHttpResponseHandler handler) {
        post(context, "/api/friend/delete", params("uid", userId, "friendid", friendId), handler);
    }

    /** Makes fromUid and toUserId friends (accepting a friend request): {status:"success"}. */
    public static void addFriend(Context context, String fromUid, String toUserId, AsyncHttpResponseHandler handler) {
        post(context, "/api/friend/add", params("uid", fromUid, "friendid", toUserId), handler);
    }

    /** Users whose login name, name or mobile contains the keyword: a JSONArray of users. */
    public static void searchUsers(Context context, String keyword, AsyncHttpResponseHandler handler) {
        get(context, "/api/user/search", params("keyword", keyword), handler);
    }

    /** Sends toUserId's IM account a friend request of fromUid with the message: {status:"success"}. */
    public static void sendFriendRequest(Context context, String fromUid, String toUserId, String msg,
                                         AsyncHttpResponseHandler handler) {
        post(context, "/api/friend/request", params("uid", fromUid, "touserid", toUserId, "msg", msg), handler);
    }

    /** The latest app version: {versionCode, versionName, updateLog, downloadUrl}. */
    public static void checkVersion(Context context, AsyncHttpResponseHandler handler) {
        get(context, "/api/version", null, handler);
    }

    /** The plug-ins on offer: a JSONArray of {appcode, appname, iconurl, version{versioncode, versionno}, apkurl, description}. */
    public static void getPlugins(Context context, AsyncHttpResponseHandler handler) {
        get(context, "/api/plugins", null, handler);
    }

    /** Stores the user's static/dynamic check-notice flags (0/1): {status:"success"}. */
    public static void checkoutSet(Context context, String uid, int stcheck, int dycheck, AsyncHttpResponseHandler handler) {
        post(context, "/api/checkout/set", params("uid", uid, "stcheck", stcheck, "dycheck", dycheck), handler);
    }
}
