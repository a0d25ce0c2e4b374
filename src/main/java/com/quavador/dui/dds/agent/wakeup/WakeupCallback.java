package com.quavador.dui.dds.agent.wakeup;

import org.json.JSONObject;

/**
 * 唤醒回调接口
 */

public interface WakeupCallback {

    /**
     * 唤醒回调处理
     */
    JSONObject handleWakeup(JSONObject rpcParams);
}
