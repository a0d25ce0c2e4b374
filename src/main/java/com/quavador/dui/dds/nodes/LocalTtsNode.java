/*
 * Receives local text-to-speech start and stop commands either as RPC calls on the local_tts paths
 * or as "tts.ctrl" bus messages, and forwards each one to an optional TTSRequestListener. Both
 * entry points share one idle/busy state: a start moves it to busy and a stop moves it back to
 * idle. Each real state change is published on the bus. onJoin must run before onMessage can
 * receive anything, because it is what subscribes to "tts.ctrl"; onExit undoes that and clears the
 * static instance.
 */
package com.quavador.dui.dds.nodes;

import com.quavador.ailog.AILog;
import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.dui.dds.DDS;
import com.quavador.dui.dds.agent.tts.TTSRequestListener;

import java.io.PrintWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalTtsNode extends BaseNode {

    /**
     * Holds the most recently constructed node; it is set in the constructor and cleared in
     * onExit.
     */
    private static LocalTtsNode instance;

    private TTSRequestListener ttsListener;
    /**
     * Either "idle" or "busy"; it starts as "idle" so that the first stop publishes nothing.
     */
    private String state ;

    public LocalTtsNode() {
        state = "idle";
        instance = this;
    }

    /**
     * Does nothing when the state is unchanged, so repeated starts or stops publish only once;
     * with no bus client the state still changes silently.
     */
    private void updateState(String newState) {
        if (state.equals(newState)) {
            AILog.debug("AITtsEx", "state not changed, ignore");
            return;
        }
        state = newState;

        if (busClient != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("state", newState);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The same {"state": ...} payload goes to both the TTS and player state topics, so
            // listeners on either topic see every change.
            busClient.publishArgs("local_tts.state", json.toString());
            busClient.publishArgs("local_player.state", json.toString());
        }
    }

    /**
     * args[0] is the text and the optional args[1] marks SSML; an empty args[1] still means plain
     * text. Fewer than one argument throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public BusClient.RPCResult onCall(String address, byte[]... args) throws Exception {
        AILog.debug("AITtsEx", address);
        if ("/local_tts/start".equals(address)) {
            String text = new String(args[0]);
            String value = "text";
            if (args.length >= 2) {
                String ssml = new String(args[1]);
                if (ssml.length() > 0) {
                    value = "ssml";
                }
            }
            if (ttsListener != null) {
                // The text from args[0] is sent as it is; only the kind label switches between
                // "text" and "ssml".
                ttsListener.onRequest(value, text);
            }
            updateState("busy");
        } else if ("/local_tts/stop".equals(address)) {
            if (ttsListener != null) {
                ttsListener.onStop();
            }
            updateState("idle");
        } else {
            AILog.debug("AITtsEx", "Ignored RPC: " + address);
        }
        // Every address, whether known or ignored, gets a null RPC result.
        return null;
    }

    @Override
    public void onMessage(String message, byte[]... args) throws Exception {
        super.onMessage(message, args);
        if ("tts.ctrl".equals(message)) {
            String ctrl = new String(args[0]);
            if (ctrl.equals("start")) {
                // Here the payload is shifted by one place compared with onCall: args[0] is the
                // command, args[1] the text and args[2] the optional SSML flag.
                String text = new String(args[1]);
                String value = "text";
                if (args.length > 2) {
                    String ssml = new String(args[2]);
                    if (ssml.length() > 0) {
                        value = "ssml";
                    }
                }
                if (ttsListener != null) {
                    ttsListener.onRequest(value, text);
                }
                updateState("busy");
            } else if (ctrl.equals("stop")) {
                if (ttsListener != null) {
                    ttsListener.onStop();
                }
                updateState("idle");
            } else {
                AILog.info("AITtsEx", "Unsupported tts ctrl");
            }
        }
    }

    @Override
    public void onExit() {
        super.onExit();
        // The state is reset to idle while busClient is still usable, so the final idle state can
        // be published before the node unsubscribes.
        updateState("idle");
        busClient.unsubscribe("tts.ctrl");
        instance = null;
    }

    @Override
    public void onJoin() {
        super.onJoin();
        busClient.subscribe("tts.ctrl");
    }

    @Override
    public void dump(PrintWriter outer) {
        super.dump(outer);
    }

    @Override
    public String getAddress() {
        return DDS.defaultAddress;
    }

    @Override
    public String getName() {
        return "local_tts";
    }

}
