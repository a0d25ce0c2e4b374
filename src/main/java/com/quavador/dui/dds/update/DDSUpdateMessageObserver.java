/*
 * Turns update bus messages into listener callbacks and, when enabled, notification-bar updates on
 * its DDSUpdater. Found, finish and percentage events are each handled separately, and any other
 * node is ignored. On a successful finish it stops all recorders and, when the Java node mode is
 * off, syncs the home config and resets the voiceprint node before reporting. Failed finishes are
 * mapped to an error text through the updater's errorMessages table.
 */
package com.quavador.dui.dds.update;

import android.text.TextUtils;

import com.quavador.ailog.AILog;
import com.quavador.dui.dds.agent.MessageObserver;
import com.quavador.bootloader.NodeManager;
import com.quavador.libbase.config.PathConfig;

import org.json.JSONException;
import org.json.JSONObject;

class DDSUpdateMessageObserver implements MessageObserver {
    /**
     * Must be set before any message arrives, because every branch dereferences it without a null
     * check.
     */
    DDSUpdater updater;

    @Override
    public void onMessage(String node, String message) {
        AILog.debug("DDSUpdater", "onMessage->" + node);
        if ("local_update.found".equals(node)) {
            try {
                // optString returns an empty string when "changeLogs" is absent. Only malformed
                // JSON skips both the notification and the callback.
                String changeLogs = new JSONObject(message).optString("changeLogs");

                if (updater.isNotificationEnabled()) {
                    AILog.debug("DDSUpdater", "use notification bar");
                    updater.showProgressNotification("发现新的更新资源, 正在为您更新...", changeLogs);
                }
                if (updater.listener != null) {
                    updater.listener.onUpdateFound(changeLogs);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if ("local_update.finish".equals(node)) {
            try {
                JSONObject jo = new JSONObject(message);
                if ("success".equals(jo.optString("state"))) {
                    // isLegacyVersion chooses between sending the old "recorder.ctrl" bus message
                    // and making the newer stop_all RPC request.
                    if (updater.isLegacyVersion()) {
                        updater.agent.getBusClient().publishArgs("recorder.ctrl", "stopall");
                    } else {
                        updater.agent.getBusClient().request("/local_recorder/stop_all");
                    }
                    if (!PathConfig.getInstance().isTrue("USE_JAVA_NODE")) {
                        NodeManager.syncHomeConfig(updater.agent.getBusClient());
                        NodeManager.resetNode("local_vprint");
                    }
                    if (updater.isNotificationEnabled()) {
                        updater.showResultNotification("资源加载成功");
                    }
                    if (updater.listener != null) {
                        updater.listener.onUpdateFinished();
                    }
                } else {
                    String errorId = jo.optString("errId");
                    // Code 070303 ends the update with no notification and no callback.
                    if ("070303".equals(errorId)) {
                        // nothing is reported for this code

                    } else if ("070304".equals(errorId)) {
                        // Update Unavailable
                        if (updater.listener != null) {
                            updater.listener.onUpdateUnavailable("");
                        }
                    } else {
                        // An empty errId becomes 0. An errId that is not a number throws
                        // NumberFormatException, which the JSONException handler does not catch.
                        int errorCode = Integer.valueOf(TextUtils.isEmpty(jo.optString("errId")) ? "0" : jo.optString("errId"));
                        int errorIndex = errorCode - 70300;
                        int length = updater.errorMessages.length;
                        // An errId of "070305" gives 70305 and index 5. An index below 0 or past
                        // the end, for example -70300 when errId is empty, falls back to the last
                        // message.
                        if (errorIndex < 0 || errorIndex >= length) {
                            errorIndex = length - 1;
                        }
                        String errorResult = updater.errorMessages[errorIndex];
                        if (updater.isNotificationEnabled()) {
                            updater.showResultNotification(errorResult);
                        }
                        if (updater.listener != null) {
                            updater.listener.onError(errorCode, errorResult);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("local_update.percentage".equals(node)) {
            // The whole message is parsed as a float. A non-numeric message throws
            // NumberFormatException from here.
            float progress = Float.valueOf(message);
            if (updater.isNotificationEnabled()) {
                updater.updateProgressNotification(progress);
            }
            if (updater.listener != null) {
                updater.listener.onProgress(progress);
            }
        }
    }
}
