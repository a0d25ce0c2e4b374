package com.quavador.dui.dds.agent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.quavador.ailog.AILog;
import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.dui.dds.DDS;
import com.quavador.dui.dds.agent.tts.TTSEngine;
import com.quavador.dui.dds.agent.wakeup.WakeupEngine;
import com.quavador.dui.dds.utils.DeviceUtil;
import com.quavador.dui.dds.utils.IpUtils;
import com.quavador.dui.dds.utils.NetworkUtils;
import com.quavador.dui.dsk.duiwidget.CommandObserver;
import com.quavador.dui.dsk.duiwidget.NativeApiObserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Message;
import com.quavador.dui.dds.auth.AuthInfo;
import com.quavador.dui.dds.utils.PrefUtil;
import com.quavador.dui.oauth.TokenListener;
import com.quavador.dui.oauth.TokenResult;

public class Agent extends BaseNode implements KeyListRegistry.KeyChangeListener {

    /**
     * Created in registerPhoneStateListener and used by onDestroy to unregister on the main
     * thread, so onDestroy expects onCreate to have run first.
     */
    private Handler mainHandler;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    /**
     * Used for system services, receiver registration and preference writes, including by
     * AuthCodeTokenListener.
     */
    Context context;
    KeyListRegistry<MessageObserver> messageObservers;
    KeyListRegistry<CommandObserver> commandObservers;
    KeyListRegistry<NativeApiObserver> nativeApiObservers;
    private ConnectionChangeReceiver connectionReceiver;
    /**
     * Guards observedNames, which the key callbacks change while onJoin iterates it. A HashSet is
     * not thread-safe, and changing it during iteration can throw ConcurrentModificationException.
     */
    private Object lock;
    /**
     * Names currently subscribed through the registries. onJoin replays them, so subscriptions
     * survive a bus reconnect.
     */
    private Set<String> observedNames;

    private DMCallback dmCallback;

    /**
     * The worker thread is created again on the next post after it has ended. A thread that has
     * already ended is not alive, and Thread.start would throw IllegalThreadStateException for it.
     */
    private void postToWorker(Runnable runnable) {
        if (!workerThread.isAlive()) {
            workerThread = new HandlerThread("AgentWorker");
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
        }
        workerHandler.post(runnable);
    }

    /**
     * Message observers are keyed by the event name as given, with no prefix added.
     */
    final void addMessageObserver(String name, MessageObserver observer) {
        messageObservers.addValue(name, observer);
    }

    final void addCommandObserver(String module, CommandObserver commandObserver) {
        String name = "command://" + module;
        commandObservers.addValue(name, commandObserver);
    }

    final void addNativeApiObserver(String namespace, NativeApiObserver observer) {
        String name = "native://" + namespace;
        nativeApiObservers.addValue(name, observer);
    }

    /**
     * Translates each connectivity broadcast into a sticky or plain "sys.network.type" publish;
     * network types other than mobile, Wi-Fi and Ethernet publish nothing.
     */
    private class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo currentNetwork = connectivityManager.getActiveNetworkInfo();
                // Built before the switch, so every published type carries the current ip and mac.
                JSONObject obj = buildNetworkJson();
                if (currentNetwork != null) {
                    switch (currentNetwork.getType()) {
                        case ConnectivityManager.TYPE_MOBILE:
                            // Classifies by subtype name. GPRS gives 2G, "HSPA+" gives 3G because
                            // it contains "HS", "EVDO revision A" gives 3G because it contains
                            // "EVDO", and LTE gives 4G.
                            String networkName = getNetworkTypeName(currentNetwork.getSubtype());
                            String networkType = "";
                            if (networkName.equals("GPRS") || networkName.equals("EDGE") || networkName.equals("CDMA")) {
                                networkType = "2G";
                            } else if (networkName.equals("UMTS") || networkName.equals("HSDPA") || networkName.equals("TD_SCDMA") || networkName.contains("EVDO") || networkName.contains("HS")) {
                                networkType = "3G";
                            } else if (networkName.equals("LTE")) {
                                networkType = "4G";
                            }
                            // Without a bus client the change is dropped, not queued.
                            if (busClient != null) {
                                try {
                                    obj.put("type", networkType);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                busClient.publishSticky("sys.network.type", obj.toString());
                            }
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                            if (busClient != null) {
                                try {
                                    obj.put("type", "WIFI");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                AILog.error("Agent", "net = " + obj.toString());
                                busClient.publishSticky("sys.network.type", obj.toString());
                            }
                            break;
                        case ConnectivityManager.TYPE_ETHERNET:
                            if (busClient != null) {
                                try {
                                    obj.put("type", "ETHERNET");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                busClient.publishArgs("sys.network.type", obj.toString());
                            }
                            break;
                    }
                } else {
                    // With no active network, observers of "sys.fatal.exception" are called
                    // directly with null data before type "none" is published.
                    ArrayList<MessageObserver> networkObserver = messageObservers.getValues("sys.fatal.exception");
                    if (networkObserver != null) {
                        for (MessageObserver observer : networkObserver) {
                            try {
                                AILog.error("Agent", "MESSAGE_FATAL_EXCEPTION for TVUI!");
                                observer.onMessage("sys.fatal.exception", null);
                            } catch (Exception exception) {
                                // The wrapped exception escapes onReceive, so the remaining
                                // observers and the "none" publish are skipped.
                                throw new BusClient.BusClientImplementException(exception);
                            }
                        }
                    }
                    if (busClient != null) {
                        try {
                            obj.put("type", "none");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        busClient.publishSticky("sys.network.type", obj.toString());
                    }
                }
            }
        }
    }

    /**
     * The no-argument PhoneStateListener constructor binds its callbacks to the creating thread's
     * Looper, which is why the listener is built and registered inside a runnable on the main
     * looper.
     */
    private void registerPhoneStateListener() {
        // 在主线程注册通话状态监听
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mainHandler = new Handler(context.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                phoneStateListener = new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, String incomingNumber) {
                        super.onCallStateChanged(state, incomingNumber);
                        final String action;
                        // Ringing, offhook and idle each publish their word on "sys.call.state";
                        // other states publish nothing.
                        switch (state) {
                            case TelephonyManager.CALL_STATE_RINGING:
                                action = "ringing";
                                if (busClient != null) {
                                    busClient.publishArgs("sys.call.state", action);
                                }
                                break;
                            case TelephonyManager.CALL_STATE_OFFHOOK:
                                action = "offhook";
                                if (busClient != null) {
                                    busClient.publishArgs("sys.call.state", action);
                                }
                                break;
                            case TelephonyManager.CALL_STATE_IDLE:
                                action = "idle";
                                if (busClient != null) {
                                    busClient.publishArgs("sys.call.state", action);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                };
                if (telephonyManager != null) {
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                }
            }
        });
    }

    private HandlerThread workerThread;
    private Handler workerHandler;

    /**
     * The worker thread starts here, so observer registration can be posted before the node joins
     * the bus.
     */
    public Agent(Context context) {
        this.context = context;
        messageObservers = new KeyListRegistry<MessageObserver>();
        commandObservers = new KeyListRegistry<CommandObserver>();
        nativeApiObservers = new KeyListRegistry<NativeApiObserver>();
        // One Agent listens to all three registries, so observedNames mixes keys from all of them.
        messageObservers.listener = commandObservers.listener = nativeApiObservers.listener = this;
        lock = new Object();
        observedNames = new HashSet<String>();
        workerThread = new HandlerThread("AgentWorker");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    /**
     * Runs on each bus (re)connect from onJoin, so the network type is known before any
     * connectivity broadcast.
     */
    private void uploadDeviceInfo() {
        // The type published here comes from NetworkUtils, not from the receiver's 2G/3G/4G
        // classification.
        String info = DeviceUtil.getHardwareInfo(context);
        publish("upload.hardware.info", info);

        try {
            JSONObject networkJson = buildNetworkJson();
            networkJson.put("type", NetworkUtils.getNetworkType(context));
            publish("sys.network.type", networkJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call logs the ip and mac. "inteface" is always "wlan0" whatever the active network. If
     * a put throws, the partly filled object is still returned.
     */
    private JSONObject buildNetworkJson() {
        JSONObject obj = new JSONObject();
        String ip = IpUtils.getIpAddress(context);
        AILog.error("Agent", "ipAddress : " + ip);

        String mac = DeviceUtil.getMacAddress(context);
        AILog.error("Agent", "mac : " + mac);
        try {
            obj.put("ip", ip);
            obj.put("mac", mac);
            obj.put("inteface", "wlan0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public BusClient.RPCResult onCall(String api, byte[]... params) throws Exception {
        // Handles only "/Agent/getDMOperation" carrying at least one parameter; every other api,
        // or an empty parameter list, returns null.
        String event = api;
        if (event.equals("/Agent/getDMOperation") && params.length > 0) {
            // params[0] must be JSON object text, otherwise JSONException propagates.
            JSONObject obj = new JSONObject(new String(params[0]));
            if (dmCallback == null) {
                // With no DM callback installed the request JSON is echoed back unchanged.
                return new BusClient.RPCResult(obj.toString());
            }
            JSONObject returnObj = dmCallback.handleDMOperation(obj);
            // A null answer from the callback falls through to the final return null.
            if (returnObj != null) {
                return new BusClient.RPCResult(returnObj.toString());
            }
        }
        return null;
    }

    /**
     * Registration runs later on the worker thread, so the observers may not be registered yet
     * when this returns.
     */
    public void addMessageObservers(final String[] names, final MessageObserver observer) {
        postToWorker(new Runnable() {

            @Override
            public void run() {
                for (String name : names) {
                    addMessageObserver(name, observer);
                }
            }
        });
    }

    /**
     * The key is recorded even without a bus client, so onJoin's replay subscribes it later.
     */
    @Override
    public void onKeyAdded(String key) {
        AILog.debug("Agent", "onFirstObserverAttached: " + key);
        synchronized (lock) {
            observedNames.add(key);
        }
        if (busClient != null) {
            busClient.subscribe(key);
        }
    }

    @Override
    public void onKeyRemoved(String key) {
        AILog.debug("Agent", "onNoObserverAttached: " + key);
        synchronized (lock) {
            observedNames.remove(key);
        }
        if (busClient != null) {
            busClient.unsubscribe(key);
        }
    }


    @Override
    public void onMessage(String event, byte[]... params) throws Exception {
        // Base handling runs before any observer is called.
        super.onMessage(event, params);

        if (event.startsWith("command://")) {
            ArrayList<CommandObserver> commandObserver = commandObservers.getValues(event);
            if (commandObserver != null) {
                int i = 0;
                CommandObserver item;
                // Walks by index and stops at the end of the list or at the first null entry.
                while (true) {
                    if (i < commandObserver.size()) item = commandObserver.get(i);
                    else item = null;
                    if (item == null) {
                        break;
                    }
                    try {
                        // Observers receive the first parameter as a string, or null when there
                        // are no parameters.
                        item.onCommand(event.replaceFirst("command://", ""), params != null && params.length > 0 ? new String(params[0]) : null);
                    } catch (Exception exception) {
                        // The first failing observer aborts the loop, so observers after it miss
                        // this event.
                        throw new BusClient.BusClientImplementException(exception);
                    }
                    i += 1;
                }
            }
        } else if (event.startsWith("native://")) {
            ArrayList<NativeApiObserver> nativeApiObserver = nativeApiObservers.getValues(event);
            if (nativeApiObserver != null) {
                int i = 0;
                NativeApiObserver item;
                while (true) {
                    if (i < nativeApiObserver.size()) item = nativeApiObserver.get(i);
                    else item = null;
                    if (item == null) {
                        break;
                    }
                    try {
                        item.onNativeApi(event.replaceFirst("native://", ""), params != null && params.length > 0 ? new String(params[0]) : null);
                    } catch (Exception exception) {
                        throw new BusClient.BusClientImplementException(exception);
                    }
                    i += 1;
                }
            }
        } else {
            // Message observers receive the full event name, unchanged.
            ArrayList<MessageObserver> observer = messageObservers.getValues(event);
            if (observer != null) {
                int i = 0;
                MessageObserver item;
                while (true) {
                    if (i < observer.size()) item = observer.get(i);
                    else item = null;
                    if (item == null) {
                        break;
                    }
                    try {
                        item.onMessage(event, params != null && params.length > 0 ? new String(params[0]) : null);
                    } catch (Exception exception) {
                        throw new BusClient.BusClientImplementException(exception);
                    }
                    i += 1;
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        connectionReceiver = new ConnectionChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(connectionReceiver, intentFilter);

        registerPhoneStateListener();
    }

    @Override
    public void onDestroy() {
        // Unregistering the call listener is posted to the main thread, the thread it was
        // registered on.
        super.onDestroy();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (telephonyManager != null) {
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                }
                phoneStateListener = null;
                telephonyManager = null;
            }
        });
        // The posted runnable does not read mainHandler, so clearing it right after posting is
        // harmless.
        mainHandler = null;
        // A later postToWorker starts a fresh worker thread, because this one is no longer alive
        // after quitting.
        workerThread.quit();
        context.unregisterReceiver(connectionReceiver);
        if (TTSEngine.getInstance() != null) {
            TTSEngine.getInstance().release();
        }
        if (ASREngine.getInstance() != null) {
            ASREngine.getInstance().release();
        }
        if (WakeupEngine.getInstance() != null) {
            WakeupEngine.getInstance().release();
        }
    }

    @Override
    public void onJoin() {
        // Replayed under lock before uploading device info and before the base join handling.
        synchronized (lock) {
            for (String eventName : observedNames) {
                busClient.subscribe(eventName);
            }
        }
        uploadDeviceInfo();
        super.onJoin();
    }

    /**
     * Unrecognized subtypes return "UNKNOWN", which the receiver classifies as an empty type.
     */
    private String getNetworkTypeName(int type) {
        String typeName = "UNKNOWN";
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
                typeName = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                typeName = "1xRTT";
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                typeName = "EVDO revision 0";
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                typeName = "EVDO revision A";
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                typeName = "EVDO revision B";
                break;

            case TelephonyManager.NETWORK_TYPE_IDEN:
                typeName = "iDen";
                break;

            case TelephonyManager.NETWORK_TYPE_LTE:
                typeName = "LTE";
                break;

            case TelephonyManager.NETWORK_TYPE_EHRPD:
                typeName = "eHRPD";
                break;

            case TelephonyManager.NETWORK_TYPE_GPRS:
                typeName = "GPRS";
                break;

            case TelephonyManager.NETWORK_TYPE_HSUPA:
                typeName = "HSUPA";
                break;

            case TelephonyManager.NETWORK_TYPE_HSPA:
                typeName = "HSPA";
                break;

            case TelephonyManager.NETWORK_TYPE_HSDPA:
                typeName = "HSDPA";
                break;

            case TelephonyManager.NETWORK_TYPE_EDGE:
                typeName = "EDGE";
                break;

            case TelephonyManager.NETWORK_TYPE_UMTS:
                typeName = "UMTS";
                break;

            case TelephonyManager.NETWORK_TYPE_HSPAP:
                typeName = "HSPA+";
                break;

            case TelephonyManager.NETWORK_TYPE_GSM:
                typeName = "GSM";
                break;

            case 17:
                typeName = "TD_SCDMA";
                break;
            case 18:
                typeName = "IWLAN";
                break;
        }
        return typeName;
    }

    @Override
    public String getAddress() {
        return DDS.defaultAddress;
    }

    @Override
    public String getName() {
        return "Agent";
    }

    public enum DuplexMode {
        /**
         * 半双工模式
         */
        HALF_DUPLEX,
        /**
         * 全双工模式
         */
        FULL_DUPLEX
    }

    public enum RecorderMode {
        /**
         * PCM格式
         */
        PCM,
        /**
         * SBC格式
         */
        SBC,
        /**
         * OPUS格式
         */
        OPUS
    }

    /**
     * Adds no behaviour; handleMessage only defers to Handler's default.
     */
    static class PassThroughHandler extends Handler {

        PassThroughHandler() {
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    }

    static class AddCommandObserversTask
    implements Runnable {
        String[] names;
        CommandObserver observer;
        Agent owner;

        AddCommandObserversTask() {
        }

        @Override
        public void run() {
            String[] nameArray = this.names;
            int count = nameArray.length;
            for (int i = 0; i < count; ++i) {
                String name = nameArray[i];
                this.owner.addCommandObserver(name, this.observer);
            }
        }
    }

    /**
     * Single-name form of AddCommandObserversTask, prefixing the name in the same way.
     */
    static class AddCommandObserverTask
    implements Runnable {
        String name;
        CommandObserver observer;
        Agent owner;

        AddCommandObserverTask() {
        }

        @Override
        public void run() {
            this.owner.addCommandObserver(this.name, this.observer);
        }
    }

    static class AddNativeApiObserversTask
    implements Runnable {
        String[] names;
        NativeApiObserver observer;
        Agent owner;

        AddNativeApiObserversTask() {
        }

        @Override
        public void run() {
            String[] nameArray = this.names;
            int count = nameArray.length;
            for (int i = 0; i < count; ++i) {
                String name = nameArray[i];
                this.owner.addNativeApiObserver(name, this.observer);
            }
        }
    }

    /**
     * Single-name native-API registration; the fields must be set before run.
     */
    static class AddNativeApiObserverTask
    implements Runnable {
        String name;
        NativeApiObserver observer;
        Agent owner;

        AddNativeApiObserverTask() {
        }

        @Override
        public void run() {
            this.owner.addNativeApiObserver(this.name, this.observer);
        }
    }

    /**
     * Registers one message observer under its name unchanged; the fields must be set before run.
     */
    static class AddMessageObserverTask
    implements Runnable {
        String name;
        MessageObserver observer;
        Agent owner;

        AddMessageObserverTask() {
        }

        @Override
        public void run() {
            this.owner.addMessageObserver(this.name, this.observer);
        }
    }

    /**
     * Removes by observer object rather than by name, so no key is needed.
     */
    static class RemoveCommandObserverTask
    implements Runnable {
        CommandObserver observer;
        Agent owner;

        RemoveCommandObserverTask() {
        }

        @Override
        public void run() {
            this.owner.commandObservers.removeValue(this.observer);
        }
    }

    /**
     * Native-API counterpart of RemoveCommandObserverTask, also removing by observer object.
     */
    static class RemoveNativeApiObserverTask
    implements Runnable {
        NativeApiObserver observer;
        Agent owner;

        RemoveNativeApiObserverTask() {
        }

        @Override
        public void run() {
            this.owner.nativeApiObservers.removeValue(this.observer);
        }
    }

    /**
     * Message counterpart of the removal tasks, also removing by observer object.
     */
    static class RemoveMessageObserverTask
    implements Runnable {
        MessageObserver observer;
        Agent owner;

        RemoveMessageObserverTask() {
        }

        @Override
        public void run() {
            this.owner.messageObservers.removeValue(this.observer);
        }
    }

    /**
     * Wraps a caller's TokenListener: on success it first records the auth type and user id on the
     * bus and stores the client id, then forwards the result.
     */
    static class AuthCodeTokenListener
    implements TokenListener {
        AuthInfo authInfo;
        TokenListener listener;
        Agent owner;

        AuthCodeTokenListener() {
        }

        @Override
        public void onSuccess(TokenResult tokenResult) {
            this.owner.getBusClient().requestArgs("/local_keys/auth_type", "set", "quavador_id", "true");
            this.owner.getBusClient().requestArgs("/local_keys/quavador_user_id", "set", this.authInfo.getUserId(), "true");
            // Published sticky, so nodes subscribing later still see that the auth type changed.
            this.owner.getBusClient().publishSticky("change.auth.type");
            PrefUtil.putString2(this.owner.context, "auth_type_cliendId", this.authInfo.getClientId());
            // The caller is notified only after the bus requests and the preference write have
            // been issued.
            this.listener.onSuccess(tokenResult);
        }

        @Override
        public void onError(int code, String message) {
            AILog.warn("Agent", "setAuthCode failed due to TokenListener onError");
            this.listener.onError(code, message);
        }
    }
}
