/*
 * Registers on the bus as "local_recorder" and delegates all audio work to a shared PcmExProxy
 * instead of reading the microphone itself. VAD begin and end, stream cancel, volume and
 * pickup-change messages are forwarded to that proxy. Start and stop requests, arriving either as
 * recorder.ctrl messages or as RPCs, maintain one shared caller list. When a start arrives with
 * the list empty, the proxy is configured from the global module type and a busy state is
 * published. Removing the last caller, or stopping all, publishes idle, and so does onExit after
 * undoing the subscriptions made in onJoin.
 */
package com.quavador.dui.dds.nodes;

import android.text.TextUtils;

import com.quavador.ailog.AILog;
import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.dui.dds.DDS;
import com.quavador.dui.dds.nodes.pcm.PcmExProxy;
import com.quavador.dui.dds.utils.GlobalConfigUtil;

import java.io.PrintWriter;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecorderExNode extends BaseNode {
    private static final String TAG = "AIRecorderEx";
    private static final String ACTION_SYS_VAD_BEGIN = "sys.vad.begin";
    private static final String ACTION_SYS_VAD_END = "sys.vad.end";
    private static final String ACTION_PICKUP_SWITCH = "pickup.switch";
    /**
     * Set in onJoin and read by the VAD branches of onMessage, which pass this node's bus client
     * to the shared proxy.
     */
    private static RecorderExNode instance;
    /**
     * One proxy is shared through this static field by every instance of the class.
     */
    private static PcmExProxy recorder = new PcmExProxy();
    /**
     * Holds "busy" or "idle" as last set by updateState, and is null until the first update, so a
     * pickup switch before any start is ignored.
     */
    private String state;

    @Override
    public void onMessage(String action, byte[]... args) throws Exception {
        if (action.equals(ACTION_PICKUP_SWITCH)) {
            // The proxy is reconfigured for the new pickup only while recording is active; when
            // idle, the next first start configures it anyway.
            if ("busy".equals(state)) {
                AILog.info(TAG, "pickup switch, should renew Recorder");
                //当前录音机重置到对应的硬件设备
                recorder.setSampleRate(GlobalConfigUtil.getModuleType(busClient));
            }
        } else if (action.equals(ACTION_SYS_VAD_BEGIN)) {
            AILog.debug(TAG, "vad.begin");
            String sessionID = null;
            // The session id is optional; with no argument the proxy receives null.
            if (args.length > 0) {
                sessionID = new String(args[0]);
            }
            recorder.onVadBegin(instance.busClient, sessionID);
        } else if (action.equals(ACTION_SYS_VAD_END)) {
            AILog.debug(TAG, "vad.end");
            recorder.onVadEnd(instance.busClient);
        } else if (action.equals("recorder.stream.cancel")) {
            AILog.debug(TAG, "recorder.stream.cancel");
            recorder.reset();
        } else if ("recorder.ctrl".equals(action)) {// 录音的统一通道开关
            // For start and stop, args[0] is the command and args[1] is the caller name.
            String command = new String(args[0]);
            if (command.equals("start")) {
                checkArgs(args);
                String caller = new String(args[1]);
                AILog.debug(TAG, "recorder.ctrl\t" + command + "\t" + caller);

                // addClient reports true only when the list was empty, so configuration and the
                // busy state happen once per session however many callers join.
                boolean shouldStartRecord = addClient(caller);
                if (shouldStartRecord) {//可以利用全局配置
                    AILog.info(TAG, "recoder start:" + caller);
                    recorder.setSampleRate(GlobalConfigUtil.getModuleType(busClient));
                    updateState("busy");
                }
                AILog.debug(TAG, clientsToString());
            } else if (command.equals("stop")) {
                checkArgs(args);
                String caller = new String(args[1]);
                AILog.debug(TAG, "recorder.ctrl\t" + command + "\t" + caller);

                // True only when this caller was registered and was the last one; stopping an
                // unknown caller changes nothing.
                boolean shouldStopRecord = removeClient(caller);
                if (shouldStopRecord) {
                    AILog.info(TAG, "recoder stop:" + caller);
                    updateState("idle");
                }
            } else if (command.equals("stopall")) {
                // Drops every caller regardless of who started recording, and publishes idle even
                // if already idle.
                clearClients();
                updateState("idle");
            }

        } else if (action.equals("recorder.enable_volume")) {
            String arg = new String(args[0]);
            // Any value other than exactly "true" disables the proxy's volume output.
            recorder.setEnabled(TextUtils.equals(arg, "true"));
        } else if (action.equals("sys.dialog.start")) {
        } else if (action.equals("sys.dialog.end")) {
        }
    }

    @Override
    public void onExit() {
        super.onExit();
        // Lists the same topics as onJoin so that no subscription outlives the node.
        busClient.unsubscribe(ACTION_PICKUP_SWITCH,
                ACTION_SYS_VAD_BEGIN,
                ACTION_SYS_VAD_END,
                "recorder.ctrl",
                "recorder.enable_volume",
                "sys.dialog.start",
                "sys.dialog.end",
                "recorder.stream.cancel"
        );
        // updateState records idle even when busClient is null, but publishes it only if a bus
        // client exists.
        updateState("idle");
    }

    @Override
    public void onJoin() {
        super.onJoin();
        // Set before subscribing, so the static instance is in place when the first VAD message
        // arrives.
        instance = this;
        busClient.subscribe(ACTION_PICKUP_SWITCH,
                ACTION_SYS_VAD_BEGIN,
                ACTION_SYS_VAD_END,
                "recorder.ctrl",
                "recorder.enable_volume",
                "sys.dialog.start",
                "sys.dialog.end",
                "recorder.stream.cancel"
        );
    }

    /**
     * Callers currently holding the recorder, without duplicates and in join order; the message
     * and RPC paths both use this list, so they see the same count.
     */
    private ArrayList<String> clients = new ArrayList<>();

    /**
     * Example: on an empty list, adding "wakeup" returns true; adding "asr" then returns false, as
     * does adding "wakeup" again, which is not duplicated.
     */
    private boolean addClient(String client) {
        boolean shouldStartRecord = false;
        if (clients.size() == 0) shouldStartRecord = true;
        if (!clients.contains(client)) {
            clients.add(client);
        }
        return shouldStartRecord;
    }

    /**
     * Continuing the example, removing "wakeup" returns false, and removing "asr" returns true
     * because the list is then empty.
     */
    private boolean removeClient(String client) {
        boolean shouldStopRecord = false;
        if (clients.contains(client)) {
            clients.remove(client);
            if (clients.size() == 0) shouldStopRecord = true;
        }
        return shouldStopRecord;
    }

    private void clearClients() {
        clients.clear();
    }

    private String clientsToString() {
        StringBuilder sb = new StringBuilder();
        sb.append("====Clients list: ");
        for (String e : clients) {
            sb.append(e);
            sb.append("\t");
        }
        sb.append("=====");
        return sb.toString();
    }

    @Override
    public void dump(PrintWriter writer) {
        super.dump(writer);
    }

    /**
     * Stores the new state before publishing it as {"state": ...} on local_recorder.state; without
     * a bus client the field still changes but nothing is sent.
     */
    private void updateState(String state) {
        AILog.debug(TAG, "updateState : " + this.state + " -> " + state);
        this.state = state;
        if (busClient != null) {
            JSONObject jObj = new JSONObject();
            String action = "local_recorder.state";
            try {
                jObj.put("state", state);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            busClient.publishArgs(action, jObj.toString());
        }
    }

    /**
     * Rejects only a null or empty argument array; it does not check how many arguments follow.
     */
    private void checkArgs(byte[]... args) {
        if (args == null || args.length == 0) {
            throw new IllegalArgumentException("/local_recorder/start or stop needs argument to identify caller. For example: bc.call('/local_recorder/start', 'wakeup')");
        }
    }

    /**
     * RPC counterpart of recorder.ctrl: the action itself names the command, so the caller is
     * args[0]; every branch returns null.
     */
    @Override
    public BusClient.RPCResult onCall(String action, byte[]... args) throws Exception {
        if ("/local_recorder/start".equals(action)) {
            checkArgs(args);
            String caller = new String(args[0]);
            AILog.debug(TAG, "/local_recorder/start\t" + caller);
            boolean shouldStartRecord = addClient(caller);
            if (shouldStartRecord) {
                AILog.info(TAG, "recoder start:" + caller);
                recorder.setSampleRate(GlobalConfigUtil.getModuleType(busClient));
                updateState("busy");
            }
            AILog.debug(TAG, clientsToString());
        } else if ("/local_recorder/stop".equals(action)) {
            checkArgs(args);
            String caller = new String(args[0]);
            AILog.debug(TAG, "/local_recorder/stop\t" + caller);
            boolean shouldStopRecord = removeClient(caller);
            if (shouldStopRecord) {
                AILog.info(TAG, "recoder stop:" + caller);
                updateState("idle");
            }
        } else if ("/local_recorder/stop_all".equals(action)) {
            clearClients();
            updateState("idle");
        } else {
            AILog.warn(TAG, "Unsupported RPC: " + action);
        }
        return null;
    }

    @Override
    public String getAddress() {
        return DDS.defaultAddress;
    }

    @Override
    public String getName() {
        return "local_recorder";
    }

}
