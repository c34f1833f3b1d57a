/*
 * Holds the fields of an IM login. Only the user id is fixed at construction; the rest are set
 * afterwards. toString() serializes all five fields to JSON, the form that is saved for automatic
 * login.
 */
package com.belretro.im.imapp.core;

import com.yuntongxun.ecsdk.ECInitParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The IM login identity: account, app key/token, password and auth type.
 */
public class ClientUser {

    private String userId;
    private String appKey;
    private String appToken;
    private String password;
    private ECInitParams.LoginAuthType loginAuthType;

    public ClientUser(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public ECInitParams.LoginAuthType getLoginAuthType() {
        return loginAuthType;
    }

    public void setLoginAuthType(ECInitParams.LoginAuthType loginAuthType) {
        this.loginAuthType = loginAuthType;
    }

    /** JSON form, stored for the next automatic login. */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("appKey", appKey);
            json.put("appToken", appToken);
            json.put("password", password);
            // The auth type is written by its enum name, so valueOf can restore it. Because
            // org.json's put removes the key for a null value, unset fields are left out of the
            // JSON.
            json.put("loginAuthType", loginAuthType == null ? null : loginAuthType.name());
        } catch (JSONException e) {
            // put throws only for a null key or a non-finite number, and neither can occur here,
            // so the checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
