/*
 * Edits the logged-in user's nickname and saves it through the server. initView prefills the text
 * box from the login user. The save item from user_update_menu sends the box's text with
 * ACApi.updateUserInfo while a progress dialog is showing. The handler updates and saves the
 * cached login user, and closes the screen, only when the response's "status" is 1.
 */
package com.belretro.im.imapp.ui.me;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.belretro.im.imapp.AppContext;
import com.belretro.im.imapp.R;
import com.belretro.im.imapp.api.ACApi;
import com.belretro.im.imapp.base.ECSuperActivity;
import com.belretro.im.imapp.bean.User;
import com.belretro.im.imapp.common.dialog.ECProgressDialog;
import com.belretro.im.imapp.util.ACLog;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNickActivity extends ECSuperActivity {


    private EditText et_nick;
    private static final String TAG = "UpdateNickActivity";

    private ECProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setActionBarTitle(R.string.actionbar_title_ch_nick);
        String nick= AppContext.getInstance().getLoginUser().getName();
        et_nick=(EditText)findViewById(R.id.et_nick);
        et_nick.setText(nick);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_nick;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.actionbar_title_ch_nick;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_update_menu, menu);
        // The menu is inflated before super runs, so the save item is present whatever super adds
        // or returns.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        switch (id){
            case R.id.public_menu_save:
                // The text is sent exactly as typed; no trimming or empty check happens here.
                String newNickName=et_nick.getText().toString();
                updateNick(newNickName);
                break;
        }

        // The save item also falls through to super, and super's result is returned for every
        // item.
        return super.onOptionsItemSelected(item);
    }

    private void updateNick(String nickname) {//更新昵称
        // The request User is filled with nothing but the new name.
        User user=new User();
        user.setName(nickname);
        progressDialog = new ECProgressDialog(this, "更新用户信息");
        progressDialog.show();
        ACApi.updateUserInfo(this,user,handler);
        Log.d(TAG,nickname);
    }

    /**
     * 取消dialog
     */
    private void dismissPostingDialog() {
        // Both checks matter: the dialog may never have been created, or may already be gone after
        // an earlier call.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    JsonHttpResponseHandler handler =new JsonHttpResponseHandler(){
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            dismissPostingDialog();
            try {
                ACLog.logv("==res"+response);
                // getInt throws JSONException when "status" is missing or not numeric; that lands
                // in the catch with the dialog already closed and the screen still open.
                int status=response.getInt("status");
                if (status==1){
                    User user= AppContext.getInstance().getLoginUser();
                    // The box is read again at response time, so an edit made while the request
                    // was in flight is what gets cached.
                    user.setName(et_nick.getText().toString());
                    AppContext.getInstance().saveUserInfo(user);
                    ACLog.logv("Success...." + response.getString("info"));
                    finish();
                }else {
                    ACLog.logv("Error...." + response.getString("info"));
                }
            } catch (JSONException e) {
                ACLog.logv("Parse Error....");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // A transport or HTTP failure closes the dialog but leaves the screen and the typed
            // nickname in place for another try.
            ACLog.logv("mCurrentPage" + responseString);
            dismissPostingDialog();
        }

    };
    
}
