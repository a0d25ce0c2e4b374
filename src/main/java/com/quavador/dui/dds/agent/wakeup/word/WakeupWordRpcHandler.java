package com.quavador.dui.dds.agent.wakeup.word;

import com.quavador.dui.BusClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Answers the kernel's /WakeupEngine/getCustomGreeting: the greeting kept for the wakeup word
 * named in the request ("word"), or "" when there is none, so the kernel uses its own.
 */
public class WakeupWordRpcHandler {

    private final Map<String, String> greetings = new HashMap<>();

    public BusClient.RPCResult handleRpc(JSONObject json) {
        String word = json.optString("word");
        String greeting;
        synchronized (greetings) {
            greeting = greetings.get(word);
        }
        return new BusClient.RPCResult(greeting == null ? "" : greeting);
    }
}
