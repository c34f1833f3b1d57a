/*
 * Lets the logged-in user pick a gender, stored as "0" or "1", and save it to the server. initView
 * reads the current value from the login user and marks the matching check icon. Tapping either
 * row flips the icons and mGender, and the top bar's right text sends mGender through
 * ACApi.updateUserInfo. On success the handler copies mGender into the cached login user, saves
 * it, calls actionRefreshUser and closes the screen.
 */
package com.belretro.im.imapp.ui.me;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.belretro.im.imapp.AppContext;
import com.belretro.im.imapp.R;
import com.belretro.im.imapp.api.ACApi;
import com.belretro.im.imapp.base.ECSuperActivity;
import com.belretro.im.imapp.bean.User;
import com.belretro.im.imapp.common.dialog.ECProgressDialog;
import com.belretro.im.imapp.common.utils.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class UpdateGenderActivity extends ECSuperActivity implements View.OnClickListener {

    private ECProgressDialog progressDialog;
    /**
     * Kept as fields so onClick can swap both icons without looking them up again.
     */
    private ImageView femalecheck, malecheck;

    /**
     * Selected gender code: it starts as the login user's value and only the two row taps change
     * it.
     */
    private String mGender;
    /**
     * Held so the anonymous response handler can hand this activity to actionRefreshUser.
     */
    private Context context;
    private static final String TAG = "UpdateGenderActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        getTopBarView()
                .setTopBarToStatus(1, R.drawable.header_btn_back, R.drawable.header_btn_save, null
                        , getString(R.string.btn_save), getString(R.string.userInfoEdit), null, this);
        initView();
    }

    private void initView() {

        setActionBarTitle(R.string.actionbar_title_ch_gender);
        String gender= AppContext.getInstance().getLoginUser().getGender();

        malecheck = (ImageView)findViewById(R.id.male_check);
        femalecheck = (ImageView) findViewById(R.id.female_check);

        findViewById(R.id.maleselect).setOnClickListener(this);
        findViewById(R.id.femaleselect).setOnClickListener(this);
        mGender=gender;
        // A value other than "0" or "1" leaves both icons as the layout draws them.
        if (mGender.equals("0")){
            malecheck.setImageResource(R.drawable.round_selector_checked);
            femalecheck.setImageResource(R.drawable.round_selector_normal);
        }
        if (mGender.equals("1")){
            malecheck.setImageResource(R.drawable.round_selector_normal);
            femalecheck.setImageResource(R.drawable.round_selector_checked);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_gender;
    }


    /**
     * The request carries a new User holding only the uid and the chosen gender, so no other
     * profile field is sent with it.
     */
    private void updateGender() {// 更新性别
        User user=new User();
        user.setUid(AppContext.getInstance().getLoginUser().getUid());
        user.setGender(""+mGender);
        progressDialog = new ECProgressDialog(this, "更新用户信息");
        progressDialog.show();
        ACApi.updateUserInfo(this,user,handler);
        Log.d(TAG,""+mGender);
    }
    /**
     * 取消dialog
     */
    private void dismissPostingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Clearing the field makes later calls do nothing until a new dialog is shown.
            progressDialog = null;
        }
    }


    /**
     * Created as a field initializer, so it exists before onCreate and serves every save request
     * from this screen.
     */
    JsonHttpResponseHandler handler =new JsonHttpResponseHandler(){
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            dismissPostingDialog();
            LogUtil.w("update gender response "+response);
            User user=AppContext.getInstance().getLoginUser();
            // Uses mGender as it stands when the response arrives.
            user.setGender(mGender);
            AppContext.getInstance().saveUserInfo(user);
            AppContext.actionRefreshUser(context);
            finish();
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            LogUtil.e("mCurrentPage" + responseString);
            dismissPostingDialog();
        }
    };
    @Override
    public void onClick(View v) {
       switch (v.getId()){
           case R.id.maleselect:
                malecheck.setImageResource(R.drawable.round_selector_checked);
                femalecheck.setImageResource(R.drawable.round_selector_normal);
               mGender="0";
               break;
           case R.id.femaleselect:
                malecheck.setImageResource(R.drawable.round_selector_normal);
                femalecheck.setImageResource(R.drawable.round_selector_checked);
               mGender="1";
               break;
           case R.id.btn_left:
               LogUtil.w("====btn_left===");
               finish();
               break;
           case R.id.text_right:
               updateGender();
               LogUtil.w("====btn_right===");
               break;

       }
    }
}
