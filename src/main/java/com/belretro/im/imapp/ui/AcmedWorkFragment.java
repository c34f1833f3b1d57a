/*
 * Shows a grid of launchable work entries and opens the matching screen or external app when one
 * is tapped. initPluginData builds the list in a fixed order: first a built-in review entry, added
 * only when the logged-in user's category is "1", then entries loaded through
 * ActionItemsSQLManager.getActionItems(0), then blank padding. onCreateView sets up the top bar,
 * finds the views and then builds the data, in that order. A registered broadcast makes
 * handleReceiver rebuild the list and adapter. onItemClick decides what to open from each entry's
 * id and type.
 */
package com.belretro.im.imapp.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.belretro.im.imapp.AppContext;
import com.belretro.im.imapp.R;
import com.belretro.im.imapp.base.BaseFragment;
import com.belretro.im.imapp.common.utils.LogUtil;
import com.belretro.im.imapp.storage.ActionItemsSQLManager;
import com.belretro.im.imapp.ui.plugin.ActionItem;
import com.belretro.im.imapp.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作台fragment
 *
 */
public class AcmedWorkFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private GridView lvWorkapp;
    private List<ActionItem> workappsList;
    private AcmedWorkGridAdapter mAdapter;
    private LinearLayout linearLayout;
    private View contentview;
    private Activity ctx;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ctx = this.getActivity();

        contentview = super.onCreateView(inflater, container, savedInstanceState);        //注册广播
        // The same action literal is compared in handleReceiver, so both places must change
        // together.
        registerReceiver(new String[]{"com.belretro.im.padapp.ACTION_ACTION_ITEM_CHANGE"});

        getTopBarView().setTopBarToStatus(1, -1, -1, R.string.main_work, this);
        // initView must run first because initPluginData uses the lvWorkapp it assigns.
        initView();
        initPluginData();

        return contentview;
    }

    /**
     * Each call builds a new list and a new adapter, so calls from the broadcast handler replace
     * the grid's contents instead of appending to it.
     */
    public void initPluginData() {
        workappsList = new ArrayList<ActionItem>();
        ActionItem actionItem = new ActionItem("心电审核", "0", "com.belretro.im.imapp", "ecgcheck", 0, 0);

        //判断用户身份
        String categoryid = AppContext.getInstance().getLoginUser().getCategory();
        // The built-in review entry goes first, and only for category "1"; other users see only
        // stored and blank entries.
        if ("1".equals(categoryid)) {
            //是审核人员
            workappsList.add(actionItem);
        }

        //定制插件
        ArrayList<ActionItem> dbitem = ActionItemsSQLManager.getActionItems(0);
        if (dbitem != null) {
            for (ActionItem item : dbitem) {
                workappsList.add(item);
            }
        }

        // A single placeholder instance is reused for every padding slot.
        ActionItem blankItem = new ActionItem("", "", "", "", -1, -1);

        //不够按钮，补白
        if (workappsList.size() < 9) {
            int len = 8 - workappsList.size();
            for (int i = 0; i < len; i++) {
                workappsList.add(blankItem);
            }
        }

        mAdapter = new AcmedWorkGridAdapter(getActivity(), workappsList);
        lvWorkapp.setOnItemClickListener(this);
        lvWorkapp.setAdapter(mAdapter);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        lvWorkapp = (GridView) contentview.findViewById(R.id.gridView);
        linearLayout = (LinearLayout) contentview.findViewById(R.id.ll_add_app);
        // The add-app row opens the plugin list through onClick.
        linearLayout.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_acmed_work;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ll_add_app:
                UIHelper.startPluginListView(v.getContext());
                break;

            default:
                break;
        }
    }

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);

        // A null mAdapter means initPluginData has not run yet, so the grid is not rebuilt before
        // the view exists.
        if ("com.belretro.im.padapp.ACTION_ACTION_ITEM_CHANGE".equals(intent.getAction())) {
            if (mAdapter != null) {
                initPluginData();
                // initPluginData has already installed a fresh adapter, so this notify goes to
                // that new adapter.
                mAdapter.notifyDataSetChanged();
            }
            return;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ActionItem workapps = (ActionItem) parent.getAdapter().getItem(position);

        // Entries whose getId() is -1 are skipped. Type 0 opens the built-in settings screen and
        // type 1 starts another app's activity.
        if (workapps != null && workapps.getId() != -1) {
            if (workapps.getType() == 0) {
                UIHelper.startCheckOutSettingView(view.getContext());
            }
            if (workapps.getType() == 1) {
                Intent intent = new Intent();
                // The explicit component is built from the package and activity names stored in
                // the entry, so the target must be an exported activity of an installed app.
                ComponentName componentName = new ComponentName(workapps.getPackagename(), workapps.getActionname());
                intent.setComponent(componentName);
                // The string stored under the app property "userinfostr" is handed to the target
                // app as the "userinfo" extra.
                String userinfo = AppContext.getInstance().getProperty("userinfostr");
                LogUtil.e("TAG UserInfo:" + userinfo);
                intent.putExtra("userinfo", userinfo);
                try {
                    // If no activity matches the component, the exception is caught and a short
                    // toast is shown instead of crashing.
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AppContext.showToastShort("无法打开此应用");
                }
            }


            LogUtil.e("TT", " position:" + position + "==" + parent.getAdapter().getItem(position) + " " + id);
        } else if (position == parent.getAdapter().getCount() - 1) {
            LogUtil.e("TT", " footer click...");
        }

    }
}
