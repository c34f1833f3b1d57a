/*
 * Manages one plugin: shows its name and version, downloads its APK, installs it through
 * PluginManager, lists the installed plugin's exported, labelled activities with an on/off
 * checkbox each, and uninstalls it. The item comes from saved state or the launching intent, but
 * the record read from PluginSQLManager decides the starting state. A non-empty package name means
 * installed, so the state button shows the uninstall label and the actions are loaded. A tap on
 * the state button either starts a download whose success callback runs installApk, or asks for
 * confirmation and removes the plugin. getApkActions fills the actions list that ActionAdapter
 * displays; checkbox changes go to ActionItemsSQLManager and are announced by broadcast.
 */
package com.belretro.im.imapp.ui.plugin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.base.ECSuperActivity;
import com.belretro.im.imapp.common.dialog.ECAlertDialog;
import com.belretro.im.imapp.common.utils.CircleProgressBar;
import com.belretro.im.imapp.common.utils.FileAccessor;
import com.belretro.im.imapp.common.utils.LogUtil;
import com.belretro.im.imapp.common.utils.download.DownloadCallback;
import com.belretro.im.imapp.common.utils.download.DownloadManager;
import com.belretro.im.imapp.common.utils.download.DownloadRequest;
import com.belretro.im.imapp.storage.ActionItemsSQLManager;
import com.belretro.im.imapp.storage.PluginSQLManager;
import com.belretro.im.imapp.util.StringUtils;
import com.belretro.imapp.droidplugin.pm.PluginManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PluginManagerActivity extends ECSuperActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener
{
    /**
     * Backing list for ActionAdapter, refilled by getApkActions and cleared on uninstall.
     */
    private List<ActionItem> actions;
    private Bundle bundle;
    private TextView plugin_state;
    private CircleProgressBar progressbar;
    private ActionAdapter adapter;
    private ListView actionviews;
    private static final String TAG = "PluginManagerActivity";
    private DownloadManager mDownloadManager;

    private int download_id = 0;
    private String appname;
    private String pluginname;
    /**
     * Stored record for pluginname, read in onCreate; null when nothing is stored. installApk and
     * the uninstall dialog update it and save it back.
     */
    private PluginItem pluginItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTopBarView().setTopBarToStatus(
                1, R.drawable.header_btn_back, -1, "应用管理", this);
        TextView app_name = (TextView) findViewById(R.id.app_name);
        TextView app_version = (TextView) findViewById(R.id.app_version);
         plugin_state = (TextView) findViewById(R.id.plugin_state);
        progressbar = (CircleProgressBar) findViewById(R.id.progressbar);
        actionviews = (ListView) findViewById(R.id.action_list);
        PluginItem item;
        // Saved state is preferred over the intent; onSaveInstanceState stores the intent's item
        // under the same key.
        if (savedInstanceState != null) {
            item = savedInstanceState.getParcelable("pluginitem");
        } else {
            bundle = this.getIntent().getExtras();
            // The launching intent must carry a PluginItem extra named pluginitem; without extras
            // bundle is null and this call throws.
            item = bundle.getParcelable("pluginitem");
        }
        appname = item.getAppname();
        final String apkurl = item.getApkUrl();
        LogUtil.e("Tag","apkurl:"+apkurl);
        int version_id = item.getVersionCode();
        String version_name = item.getVersionName();
        pluginname = item.getPluginName();
        actions = new ArrayList<ActionItem>();
        adapter = new ActionAdapter(this);
        actionviews.setAdapter(adapter);
        actionviews.setOnItemClickListener(this);

        app_name.setText(appname);
        app_version.setText(version_name + "");

        // The passed item only supplies display text, the download URL and the lookup key; install
        // state comes from the stored record, whose package name is set by installApk and blanked
        // on uninstall.
        pluginItem = PluginSQLManager.getPlugin(pluginname);
        if(pluginItem!=null && !StringUtils.isEmpty(pluginItem.getPackageName())){
            plugin_state.setText("卸载");
            getApkActions(pluginItem.getPackageName());
        }

        plugin_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read from the button's label: the uninstall label means installed,
                // and any other label, including the one set after uninstall, starts a download
                // from the URL captured above.
                if (!plugin_state.getText().equals("卸载")) {
                    downloadApk(apkurl);
                    progressbar.setVisibility(View.VISIBLE);
                } else {
                    unInstalApk(pluginItem);
                }
            }
        });
        mDownloadManager = new DownloadManager();
    }

    private void unInstalApk(PluginItem item) {
         unInstalApk(PluginManagerActivity.this,item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the item the caller passed, not the updated pluginItem, so a recreated screen
        // re-reads install state from storage in onCreate.
        outState.putParcelable("pluginitem", getIntent().getParcelableExtra("pluginitem"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the download manager created at the end of onCreate.
        mDownloadManager.release();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_plugin_manager;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    public void downloadApk(String url){
        // Every request uses id 0; the callbacks only log the id.
        download_id = 0;
        // The file name is everything after the last slash: for .../files/app.apk, p is the index
        // after that slash and fileName is app.apk; a URL with no slash gives p = 0 and the whole
        // URL.
        int p =  url.lastIndexOf('/')+1;
        String fileName = url.substring(p);
        LogUtil.e("==="+fileName);
        String path = FileAccessor.getExternalStorePath() + "/ACMED/" + fileName;
        DownloadRequest request = new DownloadRequest()
                .setDownloadId(download_id)
                .setDownloadCallback(new Callback())
                .setRetryTime(5)
                .setAllowedNetworkTypes(this, 1)
                .setProgressInterval(200)
                .setDestFilePath(path)
                .setUrl(url);
        mDownloadManager.add(request);
        // The state button is hidden while downloading so it cannot start a second download;
        // onFailure and installApk show it again.
        plugin_state.setVisibility(View.GONE);
    }

    private class Callback extends DownloadCallback {
        private long mStartTimestamp = 0;
        private long mStartSize = 0;

        @Override
        public void onStart(int downloadId, long totalBytes) {
            Log.e(TAG, "start download: " + downloadId);
            Log.e(TAG, "totalBytes: " + totalBytes);
            mStartTimestamp = System.currentTimeMillis();
        }

        @Override
        public void onRetry(int downloadId) {
            Log.e(TAG, "downloadId: " + downloadId);
        }

        @Override
        public void onProgress(int downloadId, long bytesWritten,
                                  long totalBytes) {
            // Progress is scaled to 0..99 so 100 is reached only after installation; for 512 of
            // 1024 bytes, 0.5 * 99 = 49.5 truncates to 49.
            int count = (int) ((bytesWritten * 1.0 / totalBytes) * 99);
            progressbar.setProgress(count);
        }

        @Override
        public void onSuccess(int downloadId, String filePath) {
            Log.e(TAG, "success: " + downloadId + " size: " + new File(filePath).length()+" filepath:"+filePath);
            // A disconnected plugin service is only logged; installApk still runs, and an
            // exception there is caught and restores the state button.
            if(!PluginManager.getInstance().isConnected()){
                LogUtil.e("插件服务正在初始化，请稍后再试。。。");
            }
            installApk(filePath);
        }

        @Override
        public void onFailure(int downloadId, int statusCode, String errMsg) {
            Log.e(TAG, "fail: " + downloadId + " " + statusCode + " " + errMsg);
            // Restores the state button with its unchanged label so the user can try again.
            plugin_state.setVisibility(View.VISIBLE);
            progressbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.btn_left:
                finish();
                break;
        }
    }

    /**
     * Shows a confirmation dialog; only its positive button removes the plugin. Removal deletes
     * the APK file, uninstalls the package from PluginManager, deletes the stored actions for the
     * package, then blanks the record's package, path and version and saves it, which onCreate
     * later reads as not installed.
     */
    public void unInstalApk(Context context,final PluginItem item){
            ECAlertDialog buildAlert = ECAlertDialog.buildAlert(this,"警告，你确定要删除"+appname+"么？", getString(R.string.dialog_btn_cancel), getString(R.string.dialog_btn_confim), null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Without a connected plugin service nothing is removed; only a toast
                            // is shown.
                            if (!PluginManager.getInstance().isConnected()) {
                                Toast.makeText(context, "服务未连接", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    File apkFile = new File(item.getApkPath());
                                    apkFile.delete();
                                    PluginManager.getInstance().deletePackage(item.getPackageName(), 0);
                                    // Reached from the state button, item is the pluginItem field,
                                    // so both names refer to the same record.
                                    ActionItemsSQLManager.deleteByPackageName(pluginItem.getPackageName());
                                    item.setPackageName("");
                                    item.setApkPath("");
                                    item.setVersionCode(0);
                                    item.setVersionName("");
                                    PluginSQLManager.insertPlugin(item);
                                    Toast.makeText(context, "删除完成", Toast.LENGTH_SHORT).show();
                                    progressbar.setProgress(0);
                                    // Setting a label other than the uninstall label makes the
                                    // next tap start a download.
                                    plugin_state.setText("获取");
                                    actions.clear();
                                    adapter.notifyDataSetChanged();
                                    // Tells other screens that the set of action items changed.
                                    sendBroadcast(new Intent("com.belretro.im.padapp.ACTION_ACTION_ITEM_CHANGE"));
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
            buildAlert.setTitle("警告");
            buildAlert.show();
    }

    public void installApk(String apkpath){
        boolean success = true;
        PackageManager pm = getPackageManager();
        PackageInfo info = null;
        try {
            LogUtil.e("安装");
            // getPackageArchiveInfo returns null for a file it cannot parse, which leads to the
            // failure branch.
            info = pm.getPackageArchiveInfo(apkpath, 0);
            if (info != null) {
                // An existing install is only logged; installPackage is called in both cases.
                if (PluginManager.getInstance().getPackageInfo(info.packageName, 0) != null) {
                    LogUtil.e("已经安装了，不能再安装");
                } else {
                    LogUtil.e("安装。。。安装");
                }
                PluginManager.getInstance().installPackage(apkpath, 0);
                progressbar.setProgress(100);
                // The installed package is read back so the record stores its real package name
                // and version rather than the server's version.
                PackageInfo pinfo = PluginManager.getInstance().getPackageInfo(info.packageName, 0);
                LogUtil.e("--"+pinfo.packageName+"--"+pinfo.versionName+"--"+pinfo.versionCode+"--"+apkpath);
                // This lookup only feeds the log line below.
                PluginItem item = PluginSQLManager.getPlugin(pluginname);
                LogUtil.e("--"+pluginname+"--"+item.getPluginName()+"--"+item.getPackageName()+"--"+item.getAppname());
                pluginItem.setApkPath(apkpath);
                pluginItem.setPackageName(pinfo.packageName);
                pluginItem.setVersionCode(pinfo.versionCode);
                pluginItem.setVersionName(pinfo.versionName);
                // Saving a non-empty package name is what makes onCreate treat the plugin as
                // installed next time.
                long res = PluginSQLManager.insertPlugin(pluginItem);
                LogUtil.e("--"+res);
                getApkActions(info.packageName);
            } else {
                LogUtil.e("解析APK文件错误！");
                success = false;

            }
        } catch (Exception e) {
            LogUtil.e("安装错误");
            e.printStackTrace();
            success = false;
        }
        // Both outcomes show the state button and hide the progress bar; only success switches the
        // label to uninstall.
        if (success) {
            plugin_state.setText("卸载");
            plugin_state.setVisibility(View.VISIBLE);
            progressbar.setVisibility(View.GONE);
        } else {
            plugin_state.setVisibility(View.VISIBLE);
            progressbar.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds actions from the package's activities in PluginManager. Only exported activities
     * with a non-empty nonLocalizedLabel are kept; each gets type 1 and status 1 unless a stored
     * item with the same activity name exists, whose status is kept so the user's choice survives.
     * The resulting list is then written to ActionItemsSQLManager.
     */
    public void getApkActions(String apkname){
        actions.clear();
        try {
            List<ActivityInfo> ainfo = PluginManager.getInstance().getActivitys
                    (apkname, 0);
            for (int i = 0; i < ainfo.size(); i++) {
                if(ainfo.get(i).exported&&!TextUtils.isEmpty(ainfo.get(i).nonLocalizedLabel)){
                    ActionItem actionItem = new ActionItem();
                    if (ainfo.get(i).icon == 0) {
                        actionItem.setIconurl("0");
                    } else {
                        String url = "android.resource://" + ainfo.get(i).packageName + "/" + ainfo.get(i).icon;
                        actionItem.setIconurl(url);
                    }
                    actionItem.setName(ainfo.get(i).nonLocalizedLabel.toString());
                    actionItem.setPackagename(ainfo.get(i).packageName);
                    actionItem.setActionname(ainfo.get(i).name);
                    actionItem.setType(1);
                    actionItem.setStatus(1);
                    // Stored items are keyed by the activity's class name, the same value shown as
                    // action name in the list.
                    ActionItem dbitem = ActionItemsSQLManager.getActionItem(ainfo.get(i).name);
                    if(dbitem!=null){
                        LogUtil.w("dbitem:"+dbitem.getActionname()+dbitem.getStatus()+dbitem.getPackagename());
                        actionItem.setStatus(dbitem.getStatus());
                    }
                    actions.add(actionItem);
                    Log.e("TAG", "status:" + actionItem.getStatus() + " activity: " + ainfo.get(i).name + "---" + ainfo.get(i).exported + " " + ainfo.get(
                            i).packageName + " " + ainfo.get(i).nonLocalizedLabel + " " + ainfo.get(i).icon);
                }

                adapter.notifyDataSetChanged();
            }
            // Writing is skipped when no activity qualified; the list written carries the statuses
            // just read from storage.
            if(actions.size()>0){
                ActionItemsSQLManager.insertActionItems(actions);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the outer actions list directly, so it reflects whatever getApkActions or the
     * uninstall step left there.
     */
    public class ActionAdapter extends BaseAdapter {
        private Context mContext;

        public ActionAdapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            return actions.size();
        }

        @Override
        public Object getItem(int position) {
            return actions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup
                parent) {
            View finalView;
            ViewHolder vh;
            // A recycled row is reused only if it carries a ViewHolder tag; otherwise a new row is
            // inflated and its children looked up once.
            if(convertView !=null &&convertView.getTag()!=null){
                finalView = convertView;
                vh = (ViewHolder) finalView.getTag();
            }else {
                finalView = View.inflate(mContext, R.layout.apk_plugin_item_layout,null);
                vh = new ViewHolder();
                vh.action_icon = (ImageView) finalView.findViewById(R.id.app_icon);
                vh.action_name = (TextView) finalView.findViewById(R.id.action_name);
                vh.app_name = (TextView) finalView.findViewById(R.id.app_name);
                vh.action_state = (TextView) finalView.findViewById(R.id.plugin_state);
                vh.ck_item = (CheckBox) finalView.findViewById(R.id.action_check);
                finalView.setTag(vh);
            }
            // adapter is this same instance, so this reads actions at position.
            ActionItem item = (ActionItem) adapter.getItem(position);
            if(item.getIconurl().equals("0")){
                vh.action_icon.setImageResource(R.mipmap.ic_launcher);
            }else {
                Uri uri = Uri.parse(item.getIconurl());
                vh.action_icon.setImageURI(uri);
            }
            vh.app_name.setText(item.getName());
            vh.action_name.setText(item.getActionname());
            vh.action_state.setText("打开");

            // Status 0 shows as checked and any other value as unchecked; the click handler below
            // writes the same mapping back.
            if(item.getStatus() == 0){
                vh.ck_item.setChecked(true);
            }else {
                vh.ck_item.setChecked(false);
            }
            vh.ck_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder is read from the row's tag at click time, after the checkbox has
                    // already toggled.
                    ViewHolder vh = (ViewHolder) finalView.getTag();
                    int isChecked = 1;
                    if (vh.ck_item.isChecked()) {
                        LogUtil.e("checkbox is click....");
                        isChecked = 0;
                    }
                    // The update is keyed by the action name text, which holds the activity class
                    // name, matching the key getApkActions uses.
                    ActionItemChange(vh.action_name.getText().toString(), isChecked);
                }
            });
            return finalView;
        }

        /**
         * Writes the new status for the activity and broadcasts the same change action used on
         * uninstall.
         */
        public void ActionItemChange(String actionname,int status){
            LogUtil.e("Status:"+status);
            ActionItemsSQLManager.updateStatus(actionname,status);
            sendBroadcast(new Intent("com.belretro.im.padapp.ACTION_ACTION_ITEM_CHANGE"));
        }

        /**
         * Caches a row's child views so recycled rows skip findViewById.
         */
        class ViewHolder{
            ImageView action_icon;
            TextView app_name;
            TextView action_name;
            TextView action_state;
            CheckBox ck_item;
        }
    }

}
