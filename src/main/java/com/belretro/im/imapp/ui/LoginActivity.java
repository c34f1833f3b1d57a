/*
 * Login screen that signs a user in to the app server and then to the IM SDK. Tapping login shows
 * a progress dialog and posts the credentials through ACApi.login. mHandler reads the reply,
 * fetches the profile with ACApi.getUserInfo, saves it and hands its voip account to ECLogin.
 * ECLogin stores a ClientUser, clears storage on an account switch and starts SDKCoreHelper.init.
 * The outcome arrives as an ACTION_SDK_CONNECT broadcast in handleReceiver, which either saves the
 * account and opens MainActivity or shows an error.
 */
package com.belretro.im.imapp.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.belretro.im.imapp.AppContext;
import com.belretro.im.imapp.AppManager;
import com.belretro.im.imapp.R;
import com.belretro.im.imapp.api.ACApi;
import com.belretro.im.imapp.base.ECSuperActivity;
import com.belretro.im.imapp.bean.User;
import com.belretro.im.imapp.common.dialog.ECProgressDialog;
import com.belretro.im.imapp.common.utils.ECPreferenceSettings;
import com.belretro.im.imapp.common.utils.ECPreferences;
import com.belretro.im.imapp.common.utils.FileAccessor;
import com.belretro.im.imapp.common.utils.LogUtil;
import com.belretro.im.imapp.common.utils.ToastUtil;
import com.belretro.im.imapp.core.ClientUser;
import com.belretro.im.imapp.storage.ActionItemsSQLManager;
import com.belretro.im.imapp.storage.ContactSqlManager;
import com.belretro.im.imapp.storage.ConversationSqlManager;
import com.belretro.im.imapp.storage.FriendMemberSqlManager;
import com.belretro.im.imapp.storage.GroupMemberSqlManager;
import com.belretro.im.imapp.storage.GroupNoticeSqlManager;
import com.belretro.im.imapp.storage.GroupSqlManager;
import com.belretro.im.imapp.storage.IMessageSqlManager;
import com.belretro.im.imapp.storage.ImgInfoSqlManager;
import com.belretro.im.imapp.storage.OrgMemberSqlManager;
import com.belretro.im.imapp.storage.PluginSQLManager;
import com.belretro.im.imapp.ui.dialog.DialogControl;
import com.belretro.im.imapp.util.ACLog;
import com.belretro.im.imapp.util.DialogHelp;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECInitParams;

import cz.msebera.android.httpclient.Header;

import java.io.InvalidClassException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
@SuppressLint("InflateParams")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LoginActivity extends ECSuperActivity implements DialogControl {

    private static final String TAG = "LoginActivity";
    @InjectView(R.id.username)
    public EditText mNameView;

    @InjectView(R.id.password)
    public EditText mPasswordView;

    @InjectView(R.id.btn_login)
    public Button btnLogin;

    /**
     * Set when the profile's voip account differs from the ClientUser already held. ECLogin then
     * resets storage and the sync times.
     */
    private boolean isNewUser = false;

    /**
     * Progress dialog shown from the button tap until login ends. dismissPostingDialog nulls it
     * after closing it.
     */
    private ECProgressDialog mPostingdialog;

    /**
     * App token and key, copied from FileAccessor in ECLogin and reused by saveAccount once the
     * connect broadcast reports success.
     */
    private String token;
    private String appkey;
    private Context mContext;

    /**
     * Auth type applied to the ClientUser built in ECLogin and to the one built in saveAccount.
     */
    ECInitParams.LoginAuthType mLoginAuthType = ECInitParams.LoginAuthType.NORMAL_AUTH;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the nested response handler can pass this activity as the context for
        // getUserInfo.
        mContext = this;
        setTheme(R.style.LoginTheme);
        getTopBarView().setVisibility(View.GONE);
        // Must run before initView, which dereferences the injected views; without it those fields
        // stay null.
        ButterKnife.inject(this);

        initView();
        // Subscribes to the SDK connect broadcast, which handleReceiver processes after ECLogin
        // starts the SDK init.
        registerReceiver(new String[]{SDKCoreHelper.ACTION_SDK_CONNECT});

        AppManager.getAppManager().addActivity(LoginActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the config warning reappears each time the user returns while
        // the appkey or token is empty.
        initConfig();
    }

    private boolean _isVisible;

    public void initView() {
        // Gates showWaitDialog and hideWaitDialog, which do nothing while this flag is false.
        _isVisible = true;
        setTitle("");
        // Pre-fills the username with the last saved user's login name when there is one; the
        // password field is left empty.
        User oldUser = AppContext.getInstance().getLoginUser();
        if (oldUser != null) {
            if (!TextUtils.isEmpty(oldUser.getLoginname())) {
                mNameView.setText(oldUser.getLoginname());
            }
        }
        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                LogUtil.e("===username===" + mNameView.getText());

                // 显示登陆对话框
                showCommonProcessDialog();
                // 登录服务器
                final String username = mNameView.getText().toString();
                final String password = mPasswordView.getText().toString();

                // The reply goes to mHandler, whose failure paths each close the dialog shown
                // above.
                ACApi.login(view.getContext(), username, password, mHandler);
            }
        });
    }

    private void initConfig() {
        // 获取设置的appkey 和 appToken
        String appkey = FileAccessor.getAppKey();
        // These locals shadow the appkey and token fields, so this method only warns; ECLogin
        // reads both values again itself.
        String token = FileAccessor.getAppToken();

        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(token)) {
            ToastUtil.showMessage(R.string.app_server_config_error_tips);
        }
    }

    /**
     * Each field is read with get, so a missing key throws JSONException and ends in the failure
     * toast.
     */
    private final JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            LogUtil.e("===Login Success====");
            final JSONObject jsonobj = response;
            String uid = "";
            String token = "";
            String loginname = "";
            String orgid = "";
            String orgname = "";
            String category = "";
            try {
                uid = jsonobj.get("id").toString();
                token = jsonobj.get("token").toString();
                // status is read only so that its absence also fails the login; the value is
                // discarded.
                jsonobj.get("status").toString();
                loginname = jsonobj.get("loginname").toString();
                orgid = jsonobj.get("orgid").toString();
                orgname = jsonobj.get("orgname").toString();
                category = jsonobj.get("category").toString();

                // The token and the whole raw reply are stored as properties before the uid check,
                // so they are kept even if the login goes no further.
                AppContext.getInstance().setProperty("token", token);

                AppContext.getInstance().setProperty("userinfostr", jsonobj.toString());

                // An empty id counts as a failed login; the profile request is made only for a
                // non-empty id.
                if (!uid.equals("")) {

                    // Copied into finals so the nested profile handler can read them.
                    final String f_loginname = loginname;
                    final String f_orgid = orgid;
                    final String f_orgname = orgname;
                    final String f_category = category;

                    ACApi.getUserInfo(LoginActivity.this.mContext, uid, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                            LogUtil.e(TAG, "=GetUserInfo=" + statusCode);
                            try {
                                User user = new User();
                                user.setUid(res.getString("id"));
                                user.setName(res.getString("username"));
                                // isNull is true for both a missing key and JSON null; gender then
                                // defaults to "0" and location to an empty string.
                                if (!res.isNull("gender")) {
                                    user.setGender(res.getString("gender"));
                                } else {
                                    user.setGender("0");
                                }

                                if (!res.isNull("location")) {
                                    user.setLocation(res.getString("location"));
                                } else {
                                    user.setLocation("");
                                }

                                user.setOrgid(f_orgid);
                                user.setOrgname(f_orgname);
                                user.setLoginname(f_loginname);
                                user.setCategory(f_category);

                                LogUtil.e("setGender" + res.isNull("gender") + " - " + res.has("gender"));

                                // getJSONObject throws when avatars is absent, which lands in the
                                // catch below. An empty avatars object falls back to the server's
                                // default large avatar path.
                                JSONObject portraits = res.getJSONObject("avatars");
                                if (portraits.length() != 0) {
                                    user.setPortrait(portraits.getString("bigAvatar"));
                                } else {
                                    user.setPortrait(ACApi.getServerUrl() + "/addons/theme/stv1/_static/image/noavatar/big.jpg");
                                }

                                user.setAccount(res.getString("voipaccount"));
                                user.setPwd(res.getString("voippass"));
                                // Without a voip account the IM login cannot start, so the flow
                                // stops here with a toast and closes the dialog.
                                if (!TextUtils.isEmpty(user.getAccount())) {

                                    ClientUser olduser = AppContext.getClientUser();
                                    // Example: a previous ClientUser with id A and a new account B
                                    // sets isNewUser to true. With no previous ClientUser, or with
                                    // the same id, the flag keeps its value.
                                    if (olduser != null && !user.getAccount().equals(olduser.getUserId())) {
                                        isNewUser = true;
                                    }

                                    // The profile is saved before ECLogin because saveAccount
                                    // later reads the account and password back through
                                    // getLoginUser.
                                    AppContext.getInstance().saveUserInfo(user);
                                    ECLogin(user.getAccount(), user.getPwd());

                                } else {
                                    AppContext.showToast("创建IM账号失败！");
                                    dismissPostingDialog();
                                }
                            } catch (JSONException e1) {
                                AppContext.showToast("登陆失败");
                                LogUtil.e(TAG, "==login error...");
                                dismissPostingDialog();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            AppContext.showToast("登陆失败");
                            dismissPostingDialog();
                        }
                    });
                } else {
                    AppContext.showToast("登陆失败");
                    dismissPostingDialog();
                }
            } catch (JSONException e) {
                AppContext.showToast("登陆失败");
                dismissPostingDialog();
                ACLog.logv(e.toString());
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            ACLog.error("LoginErrir" + responseString);
            AppContext.showToast("登陆失败");
            dismissPostingDialog();
        }
    };

    /**
     * Builds the SDK's ClientUser from the voip credentials plus the app key and token, then
     * starts a forced SDK login. The result comes back through handleReceiver.
     */
    private void ECLogin(String voipid, String voippass) {
        // 获取登录数据
        appkey = FileAccessor.getAppKey();
        token = FileAccessor.getAppToken();
        ClientUser clientUser = new ClientUser(voipid);
        clientUser.setAppKey(appkey);
        clientUser.setAppToken(token);
        clientUser.setLoginAuthType(mLoginAuthType);
        clientUser.setPassword(voippass);

        AppContext.setClientUser(clientUser);

        // Only on an account switch: resetDB runs and both last-update times go back to 0, all
        // before the SDK init starts.
        if (isNewUser) {
            LogUtil.e("new user resetDB");
            resetDB();

            AppContext.setLastFriendUptime(0);
            AppContext.setLastOrgMemberUptime(0);
        }

        LogUtil.e("===user===" + clientUser.getAppKey() + " " + clientUser.getUserId());

        // Uses FORCE_LOGIN mode. handleReceiver picks up the ACTION_SDK_CONNECT broadcast that was
        // registered in onCreate.
        SDKCoreHelper.init(LoginActivity.this, ECInitParams.LoginMode.FORCE_LOGIN);
    }

    /**
     * 显示登陆对话框
     */
    public void showCommonProcessDialog() {
        // Each tap creates a new dialog and replaces the reference to any earlier one.
        mPostingdialog = new ECProgressDialog(this, R.string.login_posting);
        mPostingdialog.show();
    }

    /**
     * 关闭登陆对话框
     */
    private void dismissPostingDialog() {
        // Returns early when there is no dialog or it is already hidden, so calls from several
        // failure paths add nothing.
        if (mPostingdialog == null || !mPostingdialog.isShowing()) {
            return;
        }
        mPostingdialog.dismiss();
        mPostingdialog = null;
    }

    /**
     * 接受指定广播
     *
     * @param context
     * @param intent
     */
    @Override
    protected void handleReceiver(Context context, Intent intent) {
        // 处理指定广播
        int error = intent.getIntExtra("error", -1);

        // The error value falls back to -1 when the broadcast carries no error extra.
        if (SDKCoreHelper.ACTION_SDK_CONNECT.equals(intent.getAction())) {

            // Success needs both the CONNECT_SUCCESS state and error 200; any other combination
            // goes to the else branch.
            if (SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS && error == 200) {
                dismissPostingDialog();

                try {
                    // Relies on ECLogin having set appkey and token. An InvalidClassException is
                    // only printed, and the launch still goes ahead.
                    saveAccount();
                } catch (InvalidClassException e) {
                    e.printStackTrace();
                }
                doLauncherAction();
            } else {
                if (intent.hasExtra("error")) {
                    // Error 100 returns without dismissing anything, so the progress dialog stays
                    // on screen.
                    if (100 == error) {
                        return;
                    }
                    // This case means the error extra is present with the value -1. It shows a
                    // parameter-check toast before the generic failure toast.
                    if (error == -1) {
                        ToastUtil.showMessage("请检查登陆参数是否正确[" + error + "]");
                    } else {
                        dismissPostingDialog();
                    }
                    ToastUtil.showMessage("登陆失败，请稍后重试[" + error + "]");
                }
                // Also reached when there is no error extra, so every non-success path except
                // error 100 closes the dialog.
                dismissPostingDialog();
            }
        }
    }

    /**
     * 一切就绪之后进入登录动作
     */
    private void doLauncherAction() {
        try {
            // Passes launcher_from 1 to MainActivity; finish removes the login screen from the
            // back stack.
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("launcher_from", 1);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记住最后一次登陆用户信息
     */
    private void saveAccount() throws InvalidClassException {

        // Reads the user saved during the profile step; if getLoginUser returns null, this line
        // throws.
        String mobile = AppContext.getInstance().getLoginUser().getAccount();
        String voippass = AppContext.getInstance().getLoginUser().getPwd();

        ClientUser clientUser = new ClientUser(mobile);
        clientUser.setAppToken(token);
        clientUser.setAppKey(appkey);
        clientUser.setPassword(voippass);
        clientUser.setLoginAuthType(mLoginAuthType);

        AppContext.setClientUser(clientUser);
        // Persists the ClientUser's string form under the auto-login setting.
        ECPreferences.savePreference(ECPreferenceSettings.SETTINGS_REGIST_AUTO, clientUser.toString(), true);
    }

    @Override
    public ProgressDialog showWaitDialog() {
        // Both overloads end up in showWaitDialog(String), with the resource id resolved to its
        // string.
        return showWaitDialog(R.string.loading);
    }

    @Override
    public ProgressDialog showWaitDialog(int resid) {
        return showWaitDialog(getString(resid));
    }

    @Override
    public ProgressDialog showWaitDialog(String message) {
        // Returns null while _isVisible is false. Otherwise one dialog is reused: DialogHelp
        // creates it on first use, and each call sets a new message.
        if (_isVisible) {
            if (_waitDialog == null) {
                _waitDialog = DialogHelp.getWaitDialog(this, message);
            }
            if (_waitDialog != null) {
                _waitDialog.setMessage(message);
                _waitDialog.show();
            }

            return _waitDialog;
        }
        return null;
    }

    @Override
    public void hideWaitDialog() {
        // Nulls the dialog after dismissing it, so the next showWaitDialog builds a fresh one. If
        // dismiss throws, the exception is printed and the reference is kept.
        if (_isVisible && _waitDialog != null) {
            try {
                _waitDialog.dismiss();
                _waitDialog = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private ProgressDialog _waitDialog;

    /**
     * Stores a JSON array reply as the channels property; failures are only logged.
     */
    JsonHttpResponseHandler channelhandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            ACLog.logv("res" + response);
            AppContext.getInstance().setProperty("channels", response.toString());
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            ACLog.logv("mCurrentPage" + responseString);
        }
    };

    /**
     * Calls reset on each local storage manager. ECLogin runs this only for a changed account,
     * before the SDK init.
     */
    private void resetDB() {
        ContactSqlManager.reset();
        ConversationSqlManager.reset();
        GroupMemberSqlManager.reset();
        GroupNoticeSqlManager.reset();
        GroupSqlManager.reset();
        IMessageSqlManager.reset();
        ImgInfoSqlManager.reset();
        FriendMemberSqlManager.reset();
        OrgMemberSqlManager.reset();
        PluginSQLManager.reset();
        ActionItemsSQLManager.reset();
    }
}
