package com.draralin.record.base.callback;

import android.os.Handler;
import android.os.Message;

/**
 * Any message it receives runs the finish hook. callBack must be set before the first message
 * arrives.
 */
class JsonListNoModelCallBack$2 extends Handler {
    JsonListNoModelCallBack callBack;

    @Override
    public void handleMessage(Message msg) {
        JsonListNoModelCallBack.notifyFinish(this.callBack);
        super.handleMessage(msg);
    }
}
