/* Stand-in for the yuntongxun IM SDK (not obtainable): login parameters. */
package com.yuntongxun.ecsdk;

import android.text.TextUtils;

public class ECInitParams {

    public enum LoginAuthType { NORMAL_AUTH, PASSWORD_AUTH }

    public enum LoginMode { AUTO, FORCE_LOGIN }

    String userid;
    String appKey;
    String token;
    String pwd;
    LoginMode mode = LoginMode.AUTO;
    LoginAuthType authType = LoginAuthType.NORMAL_AUTH;
    ECDevice.OnECDeviceConnectListener connectListener;

    public static ECInitParams createParams() {
        return new ECInitParams();
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setMode(LoginMode mode) {
        this.mode = mode;
    }

    public void setAuthType(LoginAuthType authType) {
        this.authType = authType;
    }

    public void setOnDeviceConnectListener(ECDevice.OnECDeviceConnectListener l) {
        connectListener = l;
    }

    /** Account, app key and token are required (and the password for PASSWORD_AUTH). */
    public boolean validate() {
        return !TextUtils.isEmpty(userid) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(token)
                && (authType != LoginAuthType.PASSWORD_AUTH || !TextUtils.isEmpty(pwd));
    }
}
