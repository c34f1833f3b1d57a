/*
 * Stand-in for the yuntongxun IM SDK (not obtainable): VoIP calls, signalling only (no media).
 * One call at a time; an outgoing call to a number while logged in rings (ALERTING) and is
 * answered a second later (ANSWERED); releaseCall ends it (RELEASED). Events arrive on the main
 * thread.
 */
package com.yuntongxun.ecsdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.UUID;

public class ECVoIPCallManager {

    /** Order matters: the app's call menu picks values()[item]. */
    public enum CallType { VOICE, VIDEO, DIRECT }

    public enum ECCallState { ECCALL_ALERTING, ECCALL_ANSWERED, ECCALL_FAILED, ECCALL_RELEASED }

    public interface OnVoIPListener {
        void onCallEvents(String callId, ECCallState state);
    }

    private static final long ANSWER_MS = 1000;

    private OnVoIPListener mListener;
    private String mCurrentCall;

    ECVoIPCallManager() {
    }

    public void setOnVoIPCallListener(OnVoIPListener l) {
        mListener = l;
    }

    /** Answers the call's id; a call that cannot be placed reports ECCALL_FAILED. */
    public String makeCall(CallType type, String called) {
        String id = UUID.randomUUID().toString();
        if (ECDevice.sAccount == null || TextUtils.isEmpty(called) || mCurrentCall != null) {
            event(id, ECCallState.ECCALL_FAILED, 0);
            return id;
        }
        mCurrentCall = id;
        event(id, ECCallState.ECCALL_ALERTING, 0);
        event(id, ECCallState.ECCALL_ANSWERED, ANSWER_MS);
        return id;
    }

    public void releaseCall(String callId) {
        if (callId != null && callId.equals(mCurrentCall)) {
            mCurrentCall = null;
            event(callId, ECCallState.ECCALL_RELEASED, 0);
        }
    }

    private void event(final String id, final ECCallState state, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                boolean live = id.equals(mCurrentCall);
                if ((live || state == ECCallState.ECCALL_FAILED || state == ECCallState.ECCALL_RELEASED)
                        && mListener != null) {
                    mListener.onCallEvents(id, state);
                }
            }
        }, delay);
    }
}
