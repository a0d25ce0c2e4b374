/*
 * Reads the type value from the "module" section of a global configuration that is fetched as a
 * JSON string over a bus RPC, and returns a module type. Any JSON parsing failure is logged and
 * yields 0.
 */
package com.quavador.dui.dds.utils;

import android.text.TextUtils;

import com.quavador.ailog.AILog;
import com.quavador.dui.BusClient;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalConfigUtil {

    private static final String TAG = "GlobalConfigUtil";

    public static int getModuleType(BusClient client) {
        int moduleType = 0;
        try {
            BusClient.RPCResult rpcResult = client.requestArgs("/local_keys/global_config", "get");
            String globalconfig = "";
            if (rpcResult != null && rpcResult.data != null && !TextUtils.isEmpty(new String(rpcResult.data))){
                globalconfig = new String(rpcResult.data);
            }
            AILog.debug(TAG, globalconfig);

            // An empty or absent RPC result leaves the string empty, which org.json rejects with a
            // JSONException, so the method returns 0.
            JSONObject jObject = new JSONObject(globalconfig);
            if (jObject.has("module")) {
                // A missing "type" keeps the current value 0.
                moduleType = jObject.optJSONObject("module").optInt("type", moduleType);
            }

            // 类型为 1 时，aecenable 为 false 则按 0 处理
            if (moduleType == 1){
                // A missing "aecenable" key defaults to true, so type 1 stays 1 unless the flag is
                // explicitly false.
                if (jObject.optJSONObject("module").optBoolean("aecenable", true)){
                    moduleType = 1;
                }else {
                    moduleType = 0;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return moduleType;
    }

}
