/*
 * Checks for a newer app version with one request per checkUpdate call. The versionCode in the
 * JSON reply is compared with the installed package's versionCode; a newer one opens a dialog
 * whose download button hands the URL and a titled label to UIHelper.openDownLoadService. The
 * isShowMsg flag decides whether the "already latest" and "check failed" toasts appear, so a
 * silent check shows something only when an update exists.
 */
package com.belretro.im.imapp.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.belretro.im.imapp.AppContext;
import com.belretro.im.imapp.R;
import com.belretro.im.imapp.api.ACApi;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * Asks the server for the latest app version ({versionCode, versionName, updateLog, downloadUrl}).
 * A newer version code than the installed one offers its download (DownloadService); otherwise,
 * and when the check fails, the user is told only if isShowMsg is set (a check the user asked for).
 */
public class UpdateManager {

    private final Context mContext;
    /**
     * Fixed for the lifetime of the instance, so it applies to every checkUpdate call on it.
     */
    private final boolean isShowMsg;

    public UpdateManager(Context context, boolean isShowMsg) {
        this.mContext = context;
        this.isShowMsg = isShowMsg;
    }

    public void checkUpdate() {
        ACApi.checkVersion(mContext, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // optInt yields 0 for a missing or non-numeric versionCode, which never beats a
                // real installed code. For example, a server value of 12 against an installed 11
                // opens the dialog, while 11 only shows the toast when isShowMsg is set.
                if (response.optInt("versionCode") > getVersionCode()) {
                    showUpdateDialog(response.optString("versionName"), response.optString("updateLog"),
                            response.optString("downloadUrl"));
                } else if (isShowMsg) {
                    AppContext.showToastShort(mContext.getString(R.string.profile_update_latest));
                }
            }

            // Both failure overloads, for a JSON error body or a plain-text one, share the same
            // handling.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                failed();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                failed();
            }
        });
    }

    private void failed() {
        if (isShowMsg) {
            AppContext.showToastShort(mContext.getString(R.string.profile_update_failed));
        }
    }

    /**
     * Falls back to 0 when the package is not found, so any positive server code then counts as
     * newer.
     */
    private int getVersionCode() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private void showUpdateDialog(final String versionName, String updateLog, final String downloadUrl) {
        // Showing an AlertDialog needs a window, so mContext must be an Activity whenever an
        // update is found. The "later" button has no listener and just closes the dialog.
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.profile_update_found, versionName))
                .setMessage(updateLog)
                .setPositiveButton(R.string.profile_update_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The version name fills the download title as well as the dialog title.
                        UIHelper.openDownLoadService(mContext, downloadUrl,
                                mContext.getString(R.string.profile_update_download_title, versionName));
                    }
                })
                .setNegativeButton(R.string.profile_update_later, null)
                .show();
    }
}
