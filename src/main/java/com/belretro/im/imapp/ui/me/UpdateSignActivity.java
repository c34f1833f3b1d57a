/*
 * Edits the logged-in user's signature. initView prefills the box from the login user. Tapping the
 * top bar's right text sends a User with the uid and the box's text through ACApi.updateUserInfo.
 * Any success response stores the box's text in the cached login user, saves it, calls
 * actionRefreshUser and closes the screen.
 */
package com.belretro.im.imapp.ui.me;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belretro.im.imapp.AppContext;
import com.belretro.im.imapp.R;
import com.belretro.im.imapp.api.ACApi;
import com.belretro.im.imapp.base.ECSuperActivity;
import com.belretro.im.imapp.bean.User;
import com.belretro.im.imapp.common.utils.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class UpdateSignActivity  extends ECSuperActivity implements View.OnClickListener{

   /**
    * Kept for the response handler, where this would refer to the handler rather than the
    * activity.
    */
   private Context context;
    private EditText et_sign;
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
        String sign= AppContext.getInstance().getLoginUser().getSignature();
        et_sign=(EditText)findViewById(R.id.et_sign);
        et_sign.setText(sign);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_sign;
    }



    /**
     * Unlike the gender and nickname screens, no progress dialog is shown while the request runs.
     */
    private  void  updateSignature(String signature){
        User user=new User();
        user.setUid(AppContext.getInstance().getLoginUser().getUid());
        user.setSignature(signature);
        ACApi.updateUserInfo(this,user,handler);
    }

    JsonHttpResponseHandler handler =new JsonHttpResponseHandler(){
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            LogUtil.e("..response.."+response);
            User user=AppContext.getInstance().getLoginUser();
            // The box's current text is stored, not necessarily the value that was sent.
            user.setSignature(et_sign.getText().toString());
            AppContext.getInstance().saveUserInfo(user);
            AppContext.actionRefreshUser(context);
            finish();
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Failure is only logged; the screen stays open with the edited text.
            LogUtil.e("mCurrentPage" + responseString);
        }
    };
    @Override
    public void onClick(View v) {
      int id=v.getId();
        switch (id){
            // The left button closes without sending anything, dropping any unsaved edit.
            case R.id.btn_left:
                LogUtil.e("TAG","==left==click==");
                finish();
                break;
            case R.id.text_right:
                LogUtil.e("TAG","==right==click==");
                updateSignature(et_sign.getText().toString());
                break;
        }
    }
}
