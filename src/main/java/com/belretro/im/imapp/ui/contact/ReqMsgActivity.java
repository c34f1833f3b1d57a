/*
 * Shows whom a friend request goes to and lets the user edit and send its message. onCreate fills
 * the name and avatar from the "peer" extra when it is present, prefills the text with the
 * logged-in user's name and wires the send button. send posts the request with the current text
 * and closes the screen only when the server answers with status "success".
 */
package com.belretro.im.imapp.ui.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belretro.im.imapp.AppContext;
import com.belretro.im.imapp.R;
import com.belretro.im.imapp.api.ACApi;
import com.belretro.im.imapp.base.ECSuperActivity;
import com.belretro.im.imapp.common.utils.ToastUtil;
import com.belretro.im.imapp.util.LoadUserAvatar;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * Sends a friend request with a message to the user of extra "touserid" (extra "peer": whom it
 * shows); the server passes it on to that user's IM account.
 */
public class ReqMsgActivity extends ECSuperActivity {

    private EditText text;

    @Override
    protected int getLayoutId() {
        return R.layout.contacts_activity_req_msg;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.contacts_req_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ECOrgMembers peer = getIntent().getParcelableExtra("peer");
        final String toUserId = getIntent().getStringExtra("touserid");
        // Without a peer, the name and avatar stay as the layout has them, and the request can
        // still be sent to the touserid extra.
        if (peer != null) {
            ((TextView) findViewById(R.id.req_name)).setText(peer.getNickname());
            LoadUserAvatar.loadcircleAvatar(peer.getRemark(), (ImageView) findViewById(R.id.req_avatar));
        }
        text = (EditText) findViewById(R.id.req_text);
        text.setText(getString(R.string.contacts_req_default, AppContext.getInstance().getLoginUser().getName()));
        findViewById(R.id.req_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toUserId is captured once in onCreate, while the message text is read only when
                // send runs, so the user's edits are included.
                send(toUserId);
            }
        });
    }

    private void send(String toUserId) {
        // Each callback below dismisses this dialog before showing its message.
        showCommonProcessDialog(getString(R.string.login_posting_submit));
        ACApi.sendFriendRequest(this, AppContext.getInstance().getLoginUid(), toUserId,
                text.getText().toString(), new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        dismissCommonPostingDialog();
                        // A reply without "success" leaves the screen open so the user can change
                        // the text and try again.
                        if ("success".equals(response.optString("status"))) {
                            ToastUtil.showMessage(R.string.contacts_req_sent);
                            finish();
                        } else {
                            ToastUtil.showMessage(R.string.contacts_req_failed);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        dismissCommonPostingDialog();
                        ToastUtil.showMessage(R.string.contacts_req_failed);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        dismissCommonPostingDialog();
                        ToastUtil.showMessage(R.string.contacts_req_failed);
                    }
                });
    }
}
