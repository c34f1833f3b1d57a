/*
 * Lets the user look up users on the server and open one of them. The search button trims the
 * typed text and, if anything is left, hides the keyboard, shows a wait dialog and calls
 * ACApi.searchUsers. The reply array replaces the contents of the shared found list, which
 * ContactDeptAdapter draws from, so a tapped row's position indexes the same list that onItemClick
 * reads. A failed request shows the same "none found" toast as an empty result.
 */
package com.belretro.im.imapp.ui.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.api.ACApi;
import com.belretro.im.imapp.base.ECSuperActivity;
import com.belretro.im.imapp.common.utils.ToastUtil;
import com.belretro.im.imapp.util.UIHelper;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * Searches the server's users by login name, name or mobile; a found user opens its detail
 * (UIHelper.startContactDetailAction with the user as "peer").
 */
public class SearchFriendActivity extends ECSuperActivity implements AdapterView.OnItemClickListener {

    private EditText keyword;
    /**
     * Cleared and refilled in place, never reassigned, because the adapter was built around this
     * very list instance.
     */
    private final List<ECOrgMembers> found = new ArrayList<ECOrgMembers>();
    private ContactDeptAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.contacts_activity_search;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.contacts_search_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keyword = (EditText) findViewById(R.id.search_keyword);
        ListView list = (ListView) findViewById(R.id.search_result);
        adapter = new ContactDeptAdapter(this, found);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input of only spaces count as empty, so no request is sent for
                // it.
                search(keyword.getText().toString().trim());
            }
        });
    }

    private void search(String key) {
        // Returning before the dialog is shown means no path is left with a wait dialog that
        // nothing dismisses.
        if (key.length() == 0) {
            return;
        }
        hideSoftKeyboard();
        showCommonProcessDialog(getString(R.string.loading));
        ACApi.searchUsers(this, key, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // Every callback dismisses the dialog first, so it closes whether the search
                // succeeds or fails.
                dismissCommonPostingDialog();
                // Clearing first makes each search replace the previous results rather than append
                // to them.
                found.clear();
                for (int i = 0; i < response.length(); i++) {
                    found.add(ContactLogic.toOrgMember(response.optJSONObject(i)));
                }
                // The list view only rereads the adapter after this notification, so it must
                // follow the refill.
                adapter.notifyDataSetChanged();
                if (found.isEmpty()) {
                    ToastUtil.showMessage(R.string.contacts_search_none);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                dismissCommonPostingDialog();
                ToastUtil.showMessage(R.string.contacts_search_none);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dismissCommonPostingDialog();
                ToastUtil.showMessage(R.string.contacts_search_none);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No header rows are added here, so the clicked position is the index into found.
        UIHelper.startContactDetailAction(this, found.get(position));
    }
}
