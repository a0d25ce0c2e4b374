/*
 * Static holder filled by init: the application context, the key and secret, and one shared
 * OkHttpClient. The client has redirects turned off so callers see 302 responses, and it uses a
 * 5-second connect timeout; both getters return null before init.
 */
package com.quavador.dui.oauth;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OAuthSdk {

    private static String appKey = "";
    private static String appSecret = "";
    private static OkHttpClient httpClient;
    private static Context context;

    public static void init(Context applicationContext,String key,String secret){
        context = applicationContext;
        appKey = key;
        appSecret = secret;
        // The client is built only on the first init, and later calls keep it.
        if(httpClient == null){
            httpClient = new OkHttpClient.Builder()
                    .followRedirects(false)
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .build();
        }
    }

    public static Context getContext(){
        return context;
    }

    public static OkHttpClient getHttpClient(){
        return httpClient;
    }
}
