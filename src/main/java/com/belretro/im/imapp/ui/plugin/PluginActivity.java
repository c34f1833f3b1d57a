/*
 * Shows the available plugins in a two-column grid filled from a remote API call. onCreate builds
 * the grid and its adapter over the pluginItems list, then requests the plugin list. The JSON
 * handler merges each server entry with the locally stored record for its app code, inserting a
 * new record when none exists, appends it to the shared list and refreshes the adapter once.
 * Tapping a cell opens the plugin manager screen for that item, and the top-bar back button
 * finishes the activity.
 */
package com.belretro.im.imapp.ui.plugin;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.api.ACApi;
import com.belretro.im.imapp.base.ECSuperActivity;
import com.belretro.im.imapp.common.utils.LogUtil;
import com.belretro.im.imapp.common.view.MarginDecoration;
import com.belretro.im.imapp.storage.PluginSQLManager;
import com.belretro.im.imapp.util.UIHelper;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginActivity extends ECSuperActivity implements View.OnClickListener {
    private List<PluginItem> pluginItems;
    private PluginGridItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before the request, because the response handler writes into
        // pluginItems and adapter, which it creates.
        initView();
        // handler is an instance field, so it is already initialized when it is passed here.
        ACApi.getPlugins(this, handler);
    }

    private void initView() {
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.workviewlist);
        mRecyclerView.addItemDecoration(new MarginDecoration(this));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        pluginItems = new ArrayList<>();
        // The adapter keeps this same list, so items the handler appends show up once
        // notifyDataSetChanged is called.
        adapter = new PluginGridItemAdapter(this, pluginItems);
        adapter.setOnItemClickListener(
                new PluginGridItemAdapter.OnRecyclerViewItemClickListener() {
                    @Override
                    public void onItemClick(View view, PluginItem data) {
                        LogUtil.e("data" + view + " " + data);
                        UIHelper.startPluginManager(view.getContext(), data);
                    }
                });
        mRecyclerView.setAdapter(adapter);
        // Passing this as the listener routes the back button to onClick, which finishes on
        // btn_left.
        getTopBarView().
                setTopBarToStatus(1, R.drawable.header_btn_back, -1, R.string.plugin_view_title, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_plugin;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        switch (i) {
            case R.id.btn_left:
                finish();
                break;
        }
    }

    JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONArray apps) {
            LogUtil.e("response" + apps);
            for (int i = 0; i < apps.length(); i++) {
                try {
                    JSONObject item = apps.getJSONObject(i);
                    String pluginname = item.getString("appcode");
                    // The stored record for this app code is preferred over a fresh object, so
                    // locally saved fields that the server values below do not touch, such as
                    // package name and APK path, survive; a record is inserted only when none
                    // exists yet.
                    PluginItem pluginItem = PluginSQLManager.getPlugin(pluginname);
                    if (pluginItem == null) {
                        pluginItem = new PluginItem();
                        pluginItem.setAppname(item.getString("appname"));
                        pluginItem.setPluginName(item.getString("appcode"));
                        // isNull covers both a missing key and a JSON null, leaving the icon URL
                        // unset in either case.
                        if (!item.isNull("iconurl")) {
                            pluginItem.setIconurl(item.getString("iconurl"));
                        }
                        JSONObject version = item.getJSONObject("version");
                        pluginItem.setVersionCode(version.getInt("versioncode"));
                        pluginItem.setVersionName(version.getString("versionno"));
                        // The new record gets only name, code, icon and version; apkurl and
                        // description are set on the item only after this insert.
                        long res = PluginSQLManager.insertPlugin(pluginItem);
                        LogUtil.e("==" + res + "---" + pluginItem.getPluginName());
                    }
                    // Server values then overwrite the item whether it was loaded or new,
                    // including the version; none of these updates is written back to storage
                    // here.
                    pluginItem.setAppname(item.getString("appname"));
                    pluginItem.setPluginName(item.getString("appcode"));
                    if (!item.isNull("iconurl")) {
                        pluginItem.setIconurl(item.getString("iconurl"));
                    }
                    JSONObject version = item.getJSONObject("version");
                    pluginItem.setVersionCode(version.getInt("versioncode"));
                    pluginItem.setVersionName(version.getString("versionno"));
                    pluginItem.setApkUrl(item.getString("apkurl"));
                    pluginItem.setPlugindesc(item.getString("description"));
                    LogUtil.e(pluginItem.getApkUrl());
                    pluginItems.add(pluginItem);
                } catch (JSONException e) {
                    LogUtil.e("===parse json error===");
                    e.printStackTrace();
                }

            }
            // One refresh after the loop; an empty array leaves the grid empty.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Failure is only logged, so the grid stays empty.
            LogUtil.e("mCurrentPage" + responseString);
        }
    };
}
