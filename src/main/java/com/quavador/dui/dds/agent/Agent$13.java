package com.quavador.dui.dds.agent;

import com.quavador.ailog.AILog;
import com.quavador.dui.dds.auth.AuthInfo;
import com.quavador.dui.dds.utils.PrefUtil;
import com.quavador.dui.oauth.TokenListener;
import com.quavador.dui.oauth.TokenResult;

/**
 * On success it stores the auth type and user id, announces change.auth.type and saves the client
 * id, and only then notifies the wrapped listener. An error is logged and forwarded.
 */
class Agent$13
implements TokenListener {
    AuthInfo authInfo;
    TokenListener listener;
    Agent owner;

    Agent$13() {
    }

    @Override
    public void onSuccess(TokenResult tokenResult) {
        this.owner.getBusClient().requestArgs("/local_keys/auth_type", "set", "quavador_id", "true");
        this.owner.getBusClient().requestArgs("/local_keys/quavador_user_id", "set", this.authInfo.getUserId(), "true");
        this.owner.getBusClient().publishSticky("change.auth.type");
        PrefUtil.putString2(this.owner.context, "auth_type_cliendId", this.authInfo.getClientId());
        this.listener.onSuccess(tokenResult);
    }

    @Override
    public void onError(int code, String message) {
        AILog.warn("Agent", "setAuthCode failed due to TokenListener onError");
        this.listener.onError(code, message);
    }
}
