/*
 * Places one outgoing call when the screen is created and follows that call by its id. onCreate
 * fills in the name and number, registers this activity as the manager's listener and keeps the id
 * returned by makeCall. onCallEvents updates the state text only for that id and clears mCallId
 * when the call fails or ends. Hang-up and onDestroy release the call only while mCallId is set,
 * so an ended call is not released a second time.
 */
package com.belretro.im.imapp.ui.voip;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belretro.im.imapp.R;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

/**
 * Outgoing call screen: shows the callee's name and number, places the call of the given type
 * through the SDK and shows its state; hang-up (or the call's end) closes it.
 */
public class VoIPCallActivity extends Activity implements ECVoIPCallManager.OnVoIPListener {

    /**
     * Intent extra keys callers must use; the type extra holds a serialized CallType.
     */
    public static final String EXTRA_CALL_NAME = "con.yuntongxun.ecdemo.VoIP_CALL_NAME";
    public static final String EXTRA_CALL_NUMBER = "con.yuntongxun.ecdemo.VoIP_CALL_NUMBER";
    public static final String EXTRA_CALL_TYPE = "com.ccp.phone.call_type";

    /**
     * Null before makeCall returns, and again after the call failed or ended.
     */
    private String mCallId;
    private TextView mState;

    protected int getLayoutId() {
        return R.layout.im_voip_call;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        String number = getIntent().getStringExtra(EXTRA_CALL_NUMBER);
        ((TextView) findViewById(R.id.voip_call_name)).setText(getIntent().getStringExtra(EXTRA_CALL_NAME));
        ((TextView) findViewById(R.id.voip_call_number)).setText(number);
        mState = (TextView) findViewById(R.id.voip_call_state);
        mState.setText(R.string.voip_calling);
        findViewById(R.id.voip_hangup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no live call, for example after a failure, the button just closes the
                // screen.
                if (mCallId != null) {
                    // The RELEASED event closes the screen.
                    ECDevice.getECVoIPCallManager().releaseCall(mCallId);
                } else {
                    finish();
                }
            }
        });
        // A missing type extra falls back to a voice call.
        ECVoIPCallManager.CallType type =
                (ECVoIPCallManager.CallType) getIntent().getSerializableExtra(EXTRA_CALL_TYPE);
        ECVoIPCallManager manager = ECDevice.getECVoIPCallManager();
        manager.setOnVoIPCallListener(this);
        mCallId = manager.makeCall(type == null ? ECVoIPCallManager.CallType.VOICE : type, number);
    }

    @Override
    public void onCallEvents(String callId, ECVoIPCallManager.ECCallState state) {
        // Events for other calls, or for ours after the id was cleared, are ignored.
        if (mCallId == null || !mCallId.equals(callId)) {
            return;
        }
        switch (state) {
            case ECCALL_ALERTING:
                mState.setText(R.string.voip_alerting);
                break;
            case ECCALL_ANSWERED:
                mState.setText(R.string.voip_answered);
                break;
            // A failed call keeps the screen open with the failure text; clearing the id makes
            // hang-up simply finish.
            case ECCALL_FAILED:
                mCallId = null;
                mState.setText(R.string.voip_failed);
                break;
            // Any other state ends the screen. The id is cleared first so onDestroy does not
            // release the call again.
            default:
                mCallId = null;
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen while a call is still live releases it.
        if (mCallId != null) {
            ECDevice.getECVoIPCallManager().releaseCall(mCallId);
            mCallId = null;
        }
        super.onDestroy();
    }
}
