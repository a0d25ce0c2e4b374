/*
 * Uploads vocabulary lists to an HTTP service, using a URL signed with the device credentials that
 * AuthProxy holds. The service base comes from UPLOAD_ADDR when that setting is non-empty.
 * uploadVocab builds the signed URL, sends a JSON payload with executeSync and turns the HTTP
 * outcome into an UploadResult with an error id and message.
 */
package com.quavador.ddsupload;

import android.text.TextUtils;

import com.quavador.ailog.AILog;
import com.quavador.bean.UploadResult;
import com.quavador.http.client.HttpClient2;
import com.quavador.http.client.HttpResult;
import com.quavador.libbase.config.PathConfig;
import com.quavador.node.error.AuthProxy;
import com.quavador.util.RequestUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class VocabUploader {
    private String token;
    private Map<String, Object> config;
    private String userId;
    private String serviceUrl = "http://upload-service.example/cinfo/v1";


    public VocabUploader(Map<String, Object> config) {
        this.config = config;

        String tempUrl = PathConfig.getInstance().get("UPLOAD_ADDR");
        if (!TextUtils.isEmpty(tempUrl)) {
            this.serviceUrl = tempUrl;
        }


        this.token = (String) this.config.get("token");
        this.userId = (String) this.config.get("userId");
    }


    /**
     * Returns an empty string when AuthProxy has no device name, and uploadVocab treats that as an
     * auth failure. The signature covers deviceName, nonce, productId and timestamp, concatenated
     * in that order and keyed by the device secret. A fresh timestamp and UUID nonce make each URL
     * different.
     */
    private String buildSignedUrl(String uriql, String vocabName) {
        String deviceName = AuthProxy.getInstance().getDeviceName();

        if (TextUtils.isEmpty(deviceName)) {
            return "";
        }

        String deviceProfile = AuthProxy.getInstance().getDeviceSecret();
        String productId = AuthProxy.getInstance().getProfileKey();

        String timestamp = "" + System.currentTimeMillis();
        String nonce = "" + UUID.randomUUID();

        String sig = RequestUtils.sign(deviceName + nonce + productId + timestamp, deviceProfile);

        String aliasKey = PathConfig.getInstance().get("ALIAS_KEY");

        // LinkedHashMap keeps the query parameters in insertion order when buildUrl assembles
        // them.
        Map<String, Object> reqParams = new LinkedHashMap<>();
        reqParams.put("productId", productId);
        reqParams.put("deviceName", deviceName);
        reqParams.put("timestamp", timestamp);
        reqParams.put("nonce", nonce);
        reqParams.put("sig", sig);
        reqParams.put("aliasKey", aliasKey);

        // Segments are joined with File.separator, so uriql vocabs with vocab name cities gives
        // <base>/vocabs/cities, and an empty name leaves <base>/vocabs.
        String path = serviceUrl + File.separator + uriql;

        if (!TextUtils.isEmpty(vocabName)) {
            path += File.separator + vocabName;
        }

        return RequestUtils.buildUrl(path, reqParams);
    }

    public UploadResult uploadVocab(JSONObject reqParams) throws JSONException {
        UploadResult uploadResult = new UploadResult();

        String name = reqParams.optString("vocabName");
        String option = reqParams.optString("method");

        AILog.debug("Upload-Res", "upload vocab: " + name + "\t" + option);

        String url = buildSignedUrl("vocabs", name);

        // An empty URL fails at once with the auth error id, without any network request.
        if (TextUtils.isEmpty(url)) {
            uploadResult.setSuccess(false);
            uploadResult.setErrorId("071803");
            uploadResult.setErrorMsg("Auth Failed");
            return uploadResult;
        }

        JSONObject body = new JSONObject();

        JSONObject payload = new JSONObject();
        // A missing method gives an empty option string, and the vocabs array is sent as the
        // payload data.
        payload.put("option", option.toLowerCase());
        payload.put("type", "vocab");
        payload.put("data", reqParams.optJSONArray("vocabs"));

        body.put("payload", payload);

        AILog.debug("Upload-Res", "url " + url);
        AILog.debug("Upload-Res", "body " + body.toString());

        HttpResult httpResult = HttpClient2.getInstance().executeSync(url, body.toString(), null);

        boolean ok = httpResult.isSuccess();
        uploadResult.setSuccess(ok);

        int code = httpResult.getCode();
        AILog.debug("Upload-Res", "ok and code: " + ok + "\t" + code);

        // A 401 response is reported as an auth failure; any other unsuccessful result, whatever
        // its code, is reported as a network error.
        if (!ok) {
            if (code == 401) {
                uploadResult.setErrorMsg("Auth Failed");
                uploadResult.setErrorId("071803");
            } else {
                uploadResult.setErrorMsg("Network Invalid");
                uploadResult.setErrorId("071801");
            }
        } else {
            AILog.debug("Upload-Res", "upload vocab success");
        }

        return uploadResult;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    public void setToken(String token) {
        this.token = token;
    }

}
