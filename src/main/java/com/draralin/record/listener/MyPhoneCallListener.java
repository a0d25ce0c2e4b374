/*
 * Reduces call-state changes to start and end events using the inCall flag. RINGING followed by
 * OFFHOOK reports one start; IDLE after either reports the end.
 */
package com.draralin.record.listener;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Turns call-state changes into call started (ringing or off hook), call ended (idle after a
 * call) and any other state.
 */
public class MyPhoneCallListener extends PhoneStateListener {

    public interface CallListener {
        void onCallStarted();

        void onCallEnded();

        void onCallStateOther();
    }

    private CallListener callListener;
    private boolean inCall = false;

    public void setCallListener(CallListener callListener) {
        this.callListener = callListener;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        super.onCallStateChanged(state, phoneNumber);
        // Without a listener, states are ignored and inCall is not updated, so a call in progress
        // at that time produces no end event later.
        if (callListener == null) {
            return;
        }
        if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
            if (!inCall) {
                inCall = true;
                callListener.onCallStarted();
            }
        } else if (state == TelephonyManager.CALL_STATE_IDLE && inCall) {
            inCall = false;
            callListener.onCallEnded();
        } else {
            callListener.onCallStateOther();
        }
    }
}
