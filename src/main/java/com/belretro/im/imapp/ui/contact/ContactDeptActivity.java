/*
 * Lists the members of one department and opens a member's detail screen when a row is tapped. The
 * department arrives as a parcelable ECDepts under the DEPT extra. Its name becomes the top-bar
 * title, and its id selects the members loaded from the local org-member table into a
 * ContactDeptAdapter. A registered ACTION_REFRESH_CONTACTS broadcast reloads that list in place.
 */
package com.belretro.im.imapp.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.base.ECSuperActivity;
import com.belretro.im.imapp.common.utils.LogUtil;
import com.belretro.im.imapp.storage.OrgMemberSqlManager;
import com.belretro.im.imapp.util.UIHelper;

import java.util.List;

public class ContactDeptActivity extends ECSuperActivity implements AdapterView.OnItemClickListener
        , View.OnClickListener {

    private static final String TAG = ContactDeptActivity.class.getName();

    /**
     * Intent extra key under which callers pass the ECDepts to show.
     */
    public static final String DEPT = "dept";

    private ListView listView;
    private List<ECOrgMembers> orgMemberses ;
    private ContactDeptAdapter adapter;
    private ECDepts ecDepts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default title string is set first and replaced below only when the department has a
        // non-empty name.
        getTopBarView().setTopBarToStatus(1, R.drawable.header_btn_back, -1, R.string.main_dept_contact, this);

        initView();
        // initData reads ecDepts.getDept_id() without a null check, so a caller that omits the
        // DEPT extra makes onCreate throw.
        ecDepts = getIntent().getParcelableExtra(DEPT);
        if(ecDepts!=null&&!TextUtils.isEmpty(ecDepts.getDept_name())){
            getTopBarView().setTopBarToStatus(1, R.drawable.header_btn_back, -1, ecDepts.getDept_name(), this);
        }
        initData();

        // The receiver is registered after initData, so by the time refresh runs, the adapter it
        // uses already exists.
        registerReceiver(new String[]{ContactLogic.ACTION_REFRESH_CONTACTS});

    }

    private void initView() {
        listView = (ListView) findViewById(R.id.lv_dept);
        listView.setOnItemClickListener(this);
    }

    private void initData() {

        orgMemberses = OrgMemberSqlManager.getOrgMembers(ecDepts.getDept_id());
        adapter = new ContactDeptAdapter(this, orgMemberses);
        listView.setAdapter(adapter);

    }


    /**
     * Re-queries the same department and swaps the list into the existing adapter.
     * notifyDataSetChanged is needed because setDatas only replaces the reference.
     */
    private void refresh() {
         orgMemberses = OrgMemberSqlManager.getOrgMembers(ecDepts.getDept_id());
         adapter.setDatas(orgMemberses);
         adapter.notifyDataSetChanged();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_dept;
    }


    @Override
    protected void handleReceiver(Context context, Intent intent) {

        LogUtil.e(TAG, "get handle receiver");


		// Every received broadcast is logged, but only ACTION_REFRESH_CONTACTS triggers a reload.
		if(ContactLogic.ACTION_REFRESH_CONTACTS.equals(intent.getAction())) {
                    LogUtil.e(TAG, "get handle receiver ACTION_REFRESH_CONTACTS");
                    refresh();
		}
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The top bar's left back button hides the keyboard before closing the screen.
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
            // The list position indexes straight into the adapter's current member list, and the
            // member's contact id is passed to the detail screen.
            ECOrgMembers org = (ECOrgMembers) adapter.getItem(position);
            UIHelper.startContactDetailAction(view.getContext(),org.getContactid());
        }
    }

}
