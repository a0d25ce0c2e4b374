/*
 * Sends one text per call to the translator service as a POST to the configured address plus
 * "/translate". The request carries api-version, from and to as query parameters and a JSON array
 * holding one {"Text": text} object, with the key taken from the "microsoft_key" setting. The
 * first translation of the answer's first element goes to the callback, and every failure path
 * hands the callback null instead.
 */
package com.draralin.record.translate;

import com.draralin.record.translate.demo.TransCallBack;
import com.draralin.record.utils.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Text translation through the Microsoft Translator REST service. Its address is the
 * "microsoft_translator_url" setting.
 */
public class Main {

    /**
     * One shared client reuses its connections and threads across calls.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static String translatorUrl() {
        // The address is read on every call, so a changed setting applies to the next request.
        return SharedPreferencesUtil.getString("cySpName", "microsoft_translator_url", "http://127.0.0.1:8080/translator");
    }

    /** The callback gets the translation, or null when the request fails. */
    public static void translateWithMicrosoft(String text, String from, String to, final TransCallBack callBack) {
        try {
            // A malformed address makes building the URL throw, and the outer catch then reports
            // null.
            HttpUrl url = HttpUrl.get(translatorUrl() + "/translate").newBuilder()
                    .addQueryParameter("api-version", "3.0")
                    .addQueryParameter("from", from)
                    .addQueryParameter("to", to)
                    .build();
            JSONArray body = new JSONArray().put(new JSONObject().put("Text", text));
            Request request = new Request.Builder()
                    .url(url)
                    .header("Ocp-Apim-Subscription-Key", SharedPreferencesUtil.getString("cySpName", "microsoft_key", ""))
                    .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), body.toString()))
                    .build();
            // The request runs asynchronously, so the callback fires on an OkHttp thread rather
            // than the caller's.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callBack.onResult(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = null;
                    try {
                        // A non-2xx answer or any parse error leaves result null. The response is
                        // closed before the callback runs.
                        if (response.isSuccessful()) {
                            result = new JSONArray(response.body().string()).getJSONObject(0)
                                    .getJSONArray("translations").getJSONObject(0).getString("text");
                        }
                    } catch (Exception e) {
                        result = null;
                    } finally {
                        response.close();
                    }
                    callBack.onResult(result);
                }
            });
        } catch (Exception e) {
            callBack.onResult(null);
        }
    }
}
