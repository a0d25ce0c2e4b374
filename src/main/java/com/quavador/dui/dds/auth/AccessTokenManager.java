package com.quavador.dui.dds.auth;

import android.content.Context;
import android.text.TextUtils;

import com.quavador.ailog.AILog;
import com.quavador.dui.BusClient;
import com.quavador.dui.dds.DDS;
import com.quavador.dui.dds.agent.Agent;
import com.quavador.dui.oauth.AuthorizationManager;
import com.quavador.dui.oauth.TokenListener;
import com.quavador.dui.oauth.TokenResult;
import com.quavador.dui.oauth.utils.OauthPreferenceUtil;

/**
 * Keeps the OAuth access token of auth type "quavador_id" fresh: refreshes it through
 * AuthorizationManager when it is expired (or when the kernel calls it invalid), hands the new
 * token to the kernel (/local_auth/update_access_token) and announces token_refresh.finish.
 */
public class AccessTokenManager {

    private static final String TAG = "AccessTokenManager";
    /** refresh this long before the token expires */
    private static final long MARGIN_MS = 5 * 60 * 1000L;

    private static volatile AccessTokenManager instance;
    private final Context context;

    private AccessTokenManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static AccessTokenManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AccessTokenManager.class) {
                if (instance == null) {
                    instance = new AccessTokenManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Refreshes the token if it is expired or about to be; otherwise, when notify is set, hands
     * the current one to the kernel at once.
     */
    public void checkTokenForRefresh(boolean notify) {
        long created = OauthPreferenceUtil.getAccessTokenCreated(context);
        long expires = OauthPreferenceUtil.getAccessTokenExpires(context);
        String token = AuthorizationManager.getInstance().getAccessToken();
        if (TextUtils.isEmpty(token) || created + expires - MARGIN_MS <= System.currentTimeMillis()) {
            refresh();
        } else if (notify) {
            deliver(token);
        }
    }

    /**
     * Called when the kernel reports the token invalid: refreshes it whatever its age.
     */
    public void refreshForInit() {
        refresh();
    }

    private void refresh() {
        String refreshToken = AuthorizationManager.getInstance().getRefreshToken();
        if (TextUtils.isEmpty(refreshToken)) {
            AILog.warn(TAG, "no refresh token, login needed");
            return;
        }
        AuthorizationManager.getInstance().refreshToken(refreshToken, new TokenListener() {
            @Override
            public void onSuccess(TokenResult result) {
                deliver(result.getAccessToken());
            }

            @Override
            public void onError(int code, String message) {
                AILog.error(TAG, "refresh token failed: " + code + " " + message);
            }
        });
    }

    private void deliver(String token) {
        Agent agent = DDS.getInstance() != null ? DDS.getInstance().getAgent() : null;
        BusClient client = agent != null ? agent.getBusClient() : null;
        if (client == null) {
            AILog.warn(TAG, "kernel not joined, token kept in preferences");
            return;
        }
        client.requestArgs("/local_auth/update_access_token", token);
        client.publishArgs("token_refresh.finish", token);
    }
}
