package com.quavador.dui.dds.agent;

import android.os.Handler;
import android.os.Message;

/**
 * Does no message handling of its own; handleMessage only defers to Handler.
 */
class Agent$1 extends Handler {

    Agent$1() {
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
    }
}
