/*
 * Loads the product.cfg JSON file from the custom directory that PathConfig resolves, and serves
 * values from its global_config object. Loading happens once in the singleton's constructor. Any
 * failure there is swallowed and leaves the object null, so getConfigString retries the load on
 * each call until it succeeds. getGlobalConfig hands the whole global_config text to JsonManager
 * to build a GlobalConfig.
 */
package com.quavador.libbase.config;

import android.text.TextUtils;
import android.util.Log;

import com.quavador.libbase.JsonManager;
import com.quavador.libbase.export.bean.GlobalConfig;
import com.quavador.libbase.file.FileIOUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductConfig {

    private volatile static ProductConfig instance;
    private volatile static JSONObject productConfig;

    public static ProductConfig getInstance() {
        if (instance == null) {
            synchronized (ProductConfig.class) {
                if (instance == null) {
                    instance = new ProductConfig();
                }
            }
        }
        return instance;
    }

    private ProductConfig() {
        //载入product.cfg配置文件
        loadProductConfig();

    }

    private void loadProductConfig() {
        try {
            String productConfigPath = PathConfig.getInstance().getCustomPath("product.cfg");
            Log.d("AIConfig", "productConfigPath = " + productConfigPath);
            String productConfigStr = FileIOUtils.readFile(productConfigPath);
            Log.d("AIConfig", "productConfigStr = " + productConfigStr);
            //获取product.cfg文件
            productConfig = new JSONObject(productConfigStr);

        } catch (Exception e) {
            //ignore
        }
    }

    @SuppressWarnings("WeakerAccess")
    public String getConfigString(String... keys) {
        if (productConfig == null) {
            loadProductConfig();
        }
        String configStr = null;
        if (productConfig != null) {
            JSONObject globalConfigObj;
            try {
                globalConfigObj = productConfig.optJSONObject("global_config");
                // Without a global_config object the result is null, whatever keys were asked for.
                if (globalConfigObj == null) {
                    return null;
                }
                // Keys walk down nested objects: each non-empty value from the previous key is
                // parsed as a JSON object for the next key. For example, global_config
                // {"asr":{"lang":"zh"}} with keys asr and lang yields zh. A value that is not
                // object text raises JSONException, and the result becomes null.
                if (keys != null && keys.length != 0) {
                    for (String key : keys) {
                        if (!TextUtils.isEmpty(configStr)) {
                            globalConfigObj = new JSONObject(configStr);
                        }
                        configStr = globalConfigObj.optString(key);
                    }
                } else {
                    // 没有 keys参数，取全部global
                    configStr = globalConfigObj.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                configStr = null;
            }
        }
        Log.d("AIConfig", "configStr = " + configStr);
        return configStr;
    }

    public GlobalConfig getGlobalConfig(){
        String globalJsonString = getConfigString();
        GlobalConfig globalConfig = null;
        // Null or empty text, as when product.cfg never loaded, leaves the result null.
        if (!TextUtils.isEmpty(globalJsonString)){
            globalConfig = (GlobalConfig) JsonManager.getInstance().get(globalJsonString, GlobalConfig.class);
        }
        return globalConfig;
    }
}
