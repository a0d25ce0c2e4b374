/*
 * Returns the OkHttp-backed client, or the no-op client once loading OkHttpClient2 has thrown
 * NoClassDefFoundError.
 */
package com.quavador.http;

import com.quavador.http.client2.HttpClient2;
import com.quavador.http.client2.NoOpHttpClient;
import com.quavador.http.client2.OkHttpClient2;

public class HttpProvider {

    /**
     * Once set, it is never cleared, so later calls skip the OkHttp attempt.
     */
    private static boolean useFallback = false;

    public static HttpClient2 getClient() {
        if (!useFallback) {
            try{
                return OkHttpClient2.getInstance();
            } catch (NoClassDefFoundError e) {
                useFallback = true;
            }
        }
        return NoOpHttpClient.getInstance();
    }

}
