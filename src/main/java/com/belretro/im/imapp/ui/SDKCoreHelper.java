/*
 * Keeps one shared instance that logs the IM SDK in and records the connection state. init stores
 * the application context, marks the state CONNECTING and calls ECDevice.login with the current
 * user's credentials. The SDK then calls onConnectState, which stores the new state, attaches
 * IMChattingHelper as the message listener once connected and broadcasts the result within the
 * app's package. init must run before the first onConnectState, because the broadcast needs the
 * stored context.
 */
package com.belretro.im.imapp.ui;

import android.content.Context;
import android.content.Intent;

import com.belretro.im.imapp.AppContext;
import com.belretro.im.imapp.common.utils.FileAccessor;
import com.belretro.im.imapp.core.ClientUser;
import com.belretro.im.imapp.ui.chatting.IMChattingHelper;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECInitParams;

/**
 * Logs the IM SDK in with the ClientUser of AppContext and the app key/token of FileAccessor,
 * and broadcasts each connect result as ACTION_SDK_CONNECT with the int extra "error"
 * (200 connected, -1 bad login parameters, else the SDK's error code).
 */
public class SDKCoreHelper implements ECDevice.OnECDeviceConnectListener {

    public static final String ACTION_SDK_CONNECT = "com.belretro.Intent_Action_SDK_CONNECT";

    private static SDKCoreHelper sInstance;
    private Context mContext;
    /**
     * Starts as CONNECT_FAILED, so getConnectState reports not connected both before init and
     * after logout.
     */
    private ECDevice.ECConnectState mConnect = ECDevice.ECConnectState.CONNECT_FAILED;

    public static synchronized SDKCoreHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SDKCoreHelper();
        }
        return sInstance;
    }

    public static void init(Context context, ECInitParams.LoginMode mode) {
        SDKCoreHelper helper = getInstance();
        // The application context is stored so that the singleton does not keep an Activity alive.
        helper.mContext = context.getApplicationContext();
        helper.mConnect = ECDevice.ECConnectState.CONNECTING;
        ClientUser user = AppContext.getClientUser();
        ECInitParams params = ECInitParams.createParams();
        // With no ClientUser, the login goes ahead with a null user id and no password or auth
        // type.
        params.setUserid(user == null ? null : user.getUserId());
        params.setAppKey(FileAccessor.getAppKey());
        params.setToken(FileAccessor.getAppToken());
        if (user != null) {
            params.setPwd(user.getPassword());
            // The auth type is set only when the user has one; otherwise the SDK's default is left
            // in place.
            if (user.getLoginAuthType() != null) {
                params.setAuthType(user.getLoginAuthType());
            }
        }
        params.setMode(mode);
        params.setOnDeviceConnectListener(helper);
        ECDevice.login(params);
    }

    public static ECDevice.ECConnectState getConnectState() {
        return getInstance().mConnect;
    }

    public static void logout() {
        ECDevice.logout();
        getInstance().mConnect = ECDevice.ECConnectState.CONNECT_FAILED;
    }

    public boolean isSupportMedia() {
        return ECDevice.isSupportMedia();
    }

    @Override
    public void onConnectState(ECDevice.ECConnectState state, int errorCode) {
        mConnect = state;
        if (state == ECDevice.ECConnectState.CONNECT_SUCCESS) {
            // Incoming messages reach IMChattingHelper only after a successful connect.
            ECDevice.setOnChatReceiveListener(IMChattingHelper.getInstance());
        }
        Intent intent = new Intent(ACTION_SDK_CONNECT);
        // setPackage limits the broadcast to this app's own receivers.
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("error", errorCode);
        mContext.sendBroadcast(intent);
    }
}
