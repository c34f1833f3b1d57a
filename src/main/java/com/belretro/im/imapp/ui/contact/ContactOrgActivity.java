/*
 * Lists the organisation's departments, each with its member count, from the local org-member
 * table. Tapping a department hands the selected ECDepts to UIHelper.startOrgDeptAction. An
 * ACTION_REFRESH_CONTACTS broadcast re-queries the departments and pushes them into the existing
 * ContactOrgAdapter. The receiver is registered after initData, so the adapter already exists when
 * refresh first runs.
 */
package com.belretro.im.imapp.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.base.ECSuperActivity;
import com.belretro.im.imapp.common.utils.LogUtil;
import com.belretro.im.imapp.storage.OrgMemberSqlManager;
import com.belretro.im.imapp.util.UIHelper;

import java.util.List;

/**
 * 组织架构<br>
 */
public class ContactOrgActivity extends ECSuperActivity implements AdapterView.OnItemClickListener
        , View.OnClickListener {

    private static final String TAG = ContactOrgActivity.class.getName();


    private ListView orglv;
    private List<ECDepts> dbdepts ;
    private ContactOrgAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the top bar with a back icon and the fixed organisation title, with this activity
        // as its click handler.
        getTopBarView().setTopBarToStatus(1, R.drawable.header_btn_back, -1, R.string.main_org_contact, this);
        initView();
        initData();
        registerReceiver(new String[]{ContactLogic.ACTION_REFRESH_CONTACTS});

    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    private void initView() {
        orglv = (ListView) findViewById(R.id.lv_org);
        orglv.setOnItemClickListener(this);
    }

    private void initData() {

         // One query returns the departments together with their member counts, and they back the
         // adapter directly.
         dbdepts = OrgMemberSqlManager.getDeptsAndCount();
         adapter = new ContactOrgAdapter(this, dbdepts);
        orglv.setAdapter(adapter);


    }

    private void refresh() {
        // setDatas only swaps the list, so notifyDataSetChanged is what makes the ListView redraw
        // the new departments.
        dbdepts = OrgMemberSqlManager.getDeptsAndCount();
        adapter.setDatas(dbdepts);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_org;
    }


    @Override
    protected void handleReceiver(Context context, Intent intent) {

        LogUtil.e(TAG, "get handle receiver");


		// All broadcasts are logged, but only ACTION_REFRESH_CONTACTS causes a reload.
		if(ContactLogic.ACTION_REFRESH_CONTACTS.equals(intent.getAction())) {
                    LogUtil.e(TAG, "get handle receiver ACTION_REFRESH_CONTACTS");
                    refresh();
		}
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The top bar's left button hides the soft keyboard and then finishes the activity.
            case R.id.btn_left:
                LogUtil.e("btn_left");
                hideSoftKeyboard();
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (adapter != null) {
            // The tapped position indexes into the adapter's current department list, and that
            // whole ECDepts object is passed on.
            ECDepts dept = (ECDepts) adapter.getItem(position);
            UIHelper.startOrgDeptAction(view.getContext(),dept);
        }
    }

}
