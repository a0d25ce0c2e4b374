/*
 * Runs a bus node named "dms" that turns bus messages into requests, audio and stops for the cloud
 * dialog manager through CdmProxy. On join it keeps the node's bus client, subscribes to the fixed
 * topic list and builds CinfoBuilder, CdmProxy and InputConfig, in that order, because
 * InputConfig's setup already calls into the proxy. onMessage hands each topic to a handler. Those
 * handlers move dmsState between idle, busy and wait and publish each change on dms.state. Audio
 * reaches the proxy only while the state reports busy. InputConfig chooses which audio topic to
 * take from the pickup, VAD, duplex and recorder settings, and receives it either over the bus or
 * through the local PcmServer.
 */
package com.quavador.libdms;

import android.text.TextUtils;

import com.quavador.ailog.AILog;
import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.libbase.config.PathConfig;
import com.quavador.libbase.config.ProductConfig;
import com.quavador.libbase.export.bean.GlobalConfig;
import com.quavador.libbase.server.pcmserver.PcmCallback;
import com.quavador.libbase.server.pcmserver.PcmServer;
import com.quavador.libbase.state.DuplexModes;
import com.quavador.libbase.state.PrefixNames;
import com.quavador.libbase.state.WorkState;

import org.json.JSONException;
import org.json.JSONObject;

public class DmsManager {
  private final String TAG = PrefixNames.dmsName("node");

  /**
   * Both collaborators are created only in initComponents during onJoin and stay null before that.
   */
  private CinfoBuilder cinfoBuilder;
  private CdmProxy cdmProxy;
  private InputConfig inputConfig = new InputConfig();

  /**
   * 当前网络
   */
  private String networkType;

  /**
   * dms 状态
   */
  private WorkState dmsState = new WorkState();

  /**
   * Set when a speech request starts; the first audio frame after that publishes sys.asr.begin and
   * clears it.
   */
  private boolean hungry = false;
  /**
   * Copied from the node in onJoin; every handler and InputConfig go through it.
   */
  private BusClient busClient;
  /**
   * 如果stop的时候不是Idle状态，则在idle后执行
   */
  private boolean stopAfterIdle = false;

  /**
   * When DISABLE_DMS_NODE is true the node is never started, so no handler runs and no component
   * is built.
   */
  public DmsManager() {
    if (isDmsEnabled()) node.start();
  }

  /**
   * 暂停次轮对话
   */
  private void handlePause() {
    // Same teardown as stopDialog (idle state, resource cleared, input released, hungry cleared),
    // but it pauses the manager instead of stopping it and ignores stopAfterIdle.
    AILog.debug(TAG, "onpause input = " + inputConfig.input);
    updateDmsState("idle");
    cdmProxy.setResource(null);
    inputConfig.unsubscribeInput();
    hungry = false;
    cdmProxy.startRecording();
  }

  /**
   * Push-to-talk in full duplex only: press pauses the manager, release sends an empty frame;
   * other operations and half duplex are ignored.
   */
  private void handleClickQsg(String operation) {
    if (DuplexModes.isFullDuplex(inputConfig.duplexMode)) {
      AILog.debug(TAG, "click_qsg -> action = " + operation);
      if (TextUtils.equals(operation, "press")) {
        cdmProxy.startRecording();
      } else if (TextUtils.equals(operation, "release")) {
        sendEmptyPcm();
      }
    }
  }

  /**
   * Drops the event unless the state reports busy. In half duplex it also sends an empty frame and
   * moves to wait; full duplex keeps its state.
   */
  private void handleVadEnd() {
    if (!dmsState.isBusy()) {
      AILog.error(TAG, "drop vad.end when idle");
      return;
    }
    busClient.publish("sys.asr.end");
    if (DuplexModes.isHalfDuplex(inputConfig.duplexMode)) {
      sendEmptyPcm();
      updateDmsState("wait");
    }
  }

  /**
   * Only JSON object payloads are read. Reason "interrupt" stops with delay 1, and reason "error"
   * stops with delay 0 only for errIds 071302 and 071303. Any other reason or errId leaves the
   * dialog running.
   */
  private void handleDialogEnd(String data) {
    if (TextUtils.isEmpty(data)) {
      AILog.error(TAG, "dialogEnd data is null, return...");
      return;
    }
    try {
      if (data.startsWith("{")) {
        JSONObject jsonObject = new JSONObject(data);
        String reason = jsonObject.optString("reason");
        String errId = jsonObject.optString("errId");
        if (TextUtils.equals(reason, "interrupt")) {
          stopDialog(1);
        } else if (TextUtils.equals(reason, "error")) {
          if (TextUtils.equals(errId, "071302")) {//DM.TIMEOUT
            AILog.debug(TAG, "DM.TIMEOUT");
            stopDialog(0);
          } else if (TextUtils.equals(errId, "071303")) {//DM.UNREACHABLE
            AILog.debug(TAG, "DM.UNREACHABLE");
            stopDialog(0);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * In full duplex it first closes the audio with an empty frame and sets wait, then runs the
   * vad.end handling; in half duplex it behaves exactly like vad.end.
   */
  private void handleVadTimeout() {
    if (DuplexModes.isFullDuplex(inputConfig.duplexMode)) {
      sendEmptyPcm();
      updateDmsState("wait");
    }
    handleVadEnd();
  }

  /**
   * Both "stop" and "cancel" call setCancel(false), and only "stop" also sends an empty frame. Any
   * other value does nothing once the busy check passes.
   */
  private void handleAsrCtrl(String data) {
    if (!dmsState.isBusy()) {
      AILog.error(TAG, "drop asr.ctrl stop when idle");
      return;
    }
    if (TextUtils.equals(data, "stop") || TextUtils.equals(data, "cancel")) {
      cdmProxy.setCancel(false);
    }
    if (TextUtils.equals(data, "stop")) {
      sendEmptyPcm();
    }
  }

  /**
   * Wraps the payload as the data of a sync request; for example {"x":1} becomes
   * {"requestType":"sync","data":{"x":1}}. startDialog leaves the state alone for sync.
   */
  private void handleContextSync(String payload) {
    if (TextUtils.isEmpty(payload)) {
      AILog.error(TAG, "dm.context.sync data is null, return...");
      return;
    }
    JSONObject req = new JSONObject();
    try {
      req.put("requestType", "sync");
      req.put("data",new JSONObject(payload));
      startDialog(req.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * The proxy must exist before inputConfig.init, since initDuplexMode and initAsrModel call it.
   */
  private void initComponents() {
    cinfoBuilder = new CinfoBuilder(busClient);
    cdmProxy = new CdmProxy(busClient);
    inputConfig.init();
  }

  /**
   * A "speech" request sets busy, subscribes to audio and arms the hungry flag. In half duplex any
   * other type except sync and cinfo moves to wait instead. The request type and the proxy type
   * are stored as local keys before the request is sent.
   */
  private void startDialog(String startParams) {
    AILog.debug(TAG, "onStart data = " + startParams + ", input = " + inputConfig.input);

    if (TextUtils.isEmpty(startParams)) {
      AILog.error(TAG, "onStart data is null, return...");
      return;
    }
    try {
      JSONObject jsonObject = new JSONObject(startParams);
      String requestType = jsonObject.optString("requestType");

      if (TextUtils.equals(requestType, "speech")) {
        updateDmsState("busy");
        inputConfig.subscribeInput();
        hungry = true;
      } else if (!TextUtils.equals(requestType, "sync") && !TextUtils.equals(requestType, "cinfo")) {
        if (DuplexModes.isHalfDuplex(inputConfig.duplexMode)) {
          updateDmsState("wait");
        }
      }

      if (!TextUtils.isEmpty(requestType)) {
        busClient.requestArgs("/local_keys/upload/cdmrequestType", "set", requestType, "true");
      }
      busClient.requestArgs("/local_keys/upload/dmmode", "set", cdmProxy.getType(), "true");
      cdmProxy.sendRequest(startParams);

      // In full duplex, a non-speech, non-sync, non-cinfo request is followed at once by a speech
      // request for the same session. For example, requestType "text" with sessionId "s1" also
      // sends {"requestType": "speech","sessionId": "s1"}. That follow-up goes straight to the
      // proxy, so the input subscription and hungry flag set in the speech branch above are not
      // applied to it.
      if (DuplexModes.isFullDuplex(inputConfig.duplexMode) && !dmsState.isBusy() && !TextUtils.equals(requestType, "cinfo")  && !TextUtils.equals(requestType, "sync")) {
        updateDmsState("busy");
        String speechParams = "{\"requestType\": \"speech\",\"sessionId\": \"SESSION_ID\"}".replace("SESSION_ID", jsonObject.optString("sessionId"));
        cdmProxy.sendRequest(speechParams);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  /**
   * An empty resource is ignored. Type "forever" also stores it as the ASR model, while any other
   * type sets it only until the next stop or pause clears it.
   */
  private void handleAsrResource(String resourceChange) {
    try {
      if (!TextUtils.isEmpty(resourceChange)) {
        JSONObject jsonObject = new JSONObject(resourceChange);
        String type = jsonObject.optString("type");
        String resource = jsonObject.optString("resource");
        if (!TextUtils.isEmpty(resource)) {
          if (TextUtils.equals(type, "forever")) {
            updateAsrModel(resource);
          }
          cdmProxy.setResource(resource);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Stores the value under a local key and passes it to the proxy.
   */
  private void updatePhrasehints(String phrasehints) {
    AILog.debug(TAG, "update phrasehints to " + phrasehints);
    busClient.requestArgs("/local_keys/dms/phrasehints", "set", phrasehints, "true");
    cdmProxy.setPhrasehints(phrasehints);
  }

  /**
   * The stored key is what initAsrModel reads back on later setup.
   */
  private void updateAsrModel(String asrModel) {
    AILog.debug(TAG, "update asr model to " + asrModel);
    busClient.requestArgs("/local_keys/dms/asrModel", "set", asrModel, "true");
    cdmProxy.setAsrModel(asrModel);
  }

  /**
   * The delay comes from the caller: 60 or 2 from dms.ctrl, 1 for interrupt, 0 for errors and auth
   * changes. A pending stopAfterIdle overrides it with 0 and is then cleared.
   */
  private void stopDialog(int delay) {
    AILog.debug(TAG, "onstop delay = " + delay + ", input = " + inputConfig.input);
    updateDmsState("idle");
    cdmProxy.setResource(null);
    inputConfig.unsubscribeInput();
    hungry = false;
    if (stopAfterIdle) {
      cdmProxy.stop(0);
      stopAfterIdle = false;
    } else {
      cdmProxy.stop(delay);
    }
  }

  /**
   * A repeated mode is ignored. Otherwise the input topic is recomputed before the proxy is told
   * the new audio type.
   */
  private void changeRecorderMode(String recorderMode) {
    if (TextUtils.equals(inputConfig.recorderMode, recorderMode)) {
      AILog.error(TAG, "recorderMode is not changed, current = " + recorderMode);
      return;
    }
    inputConfig.setRecorderMode(recorderMode);
    cdmProxy.setRecorderMode(recorderMode);
  }

  /**
   * Publishes only real changes, as {"state": "<state>"} on dms.state; for example busy to wait
   * publishes {"state": "wait"}.
   */
  private void updateDmsState(String state) {
    if (dmsState.isState(state)) {
      AILog.info(TAG, "state is not changed, current = " + state);
      return;
    }
    AILog.debug(TAG, "state update from " + dmsState.getState() + " to " + state);
    dmsState.setState(state);
    String args = "{\"state\": \"STATE_TEMP\"}".replace("STATE_TEMP", state);
    AILog.debug(TAG, "dms.state = " + args);
    busClient.publishArgs("dms.state", args);
  }

  /**
   * The hungry check runs before the simulate-half-duplex drop, so sys.asr.begin is still
   * published even when the audio is then thrown away.
   */
  private void feedPcm(byte[] pcm) {
    if (!dmsState.isBusy()) {
      AILog.error(TAG, "drop pcm when idle");
      return;
    }
    if (hungry) {
      AILog.debug(TAG, "hungry to full");
      busClient.publish("sys.asr.begin");
      //标记当前状态
      hungry = false;
    }
    if (DuplexModes.isFullDuplex(inputConfig.duplexMode) && inputConfig.simulateHalfDuplex) {
      AILog.debug(TAG, "now is simulateHalfDuplex, drop pcm...");
      return;
    }
    if (cdmProxy != null) {
      cdmProxy.feedPcm(pcm);
    } else {
      AILog.error(TAG, "cdmProxy is null, return...");
    }
  }

  /**
   * Arguments are action then data, and missing ones become "". A stop uses delay 60 in half
   * duplex and delay 2 in full duplex, where an empty frame is sent first.
   */
  private void handleDmsCtrl(byte[]... bytes) {
    String action = "";
    String data = "";
    if (bytes.length > 0) {
      action = new String(bytes[0]);
    }
    if (bytes.length > 1) {
      data = new String(bytes[1]);
    }
    if (TextUtils.equals(action, "start")) {
      startDialog(data);
    } else if (TextUtils.equals(action, "stop")) {
      int delay = 60;
      if (DuplexModes.isFullDuplex(inputConfig.duplexMode)) {
        sendEmptyPcm();
        delay = 2;
      }
      stopDialog(delay);
    } else if (TextUtils.equals(action, "pause")) {
      handlePause();
    }
  }

  /**
   * Re-reads the model on every call and pushes it to the proxy as a side effect.
   */
  private String getAsrModel() {
    AILog.debug(TAG, "getAsrModel");
    return inputConfig.initAsrModel();
  }

  /**
   * The payload is used as the VAD switch: "true" enables it and any other non-empty value
   * disables it.
   */
  private void handleVadEnable(String data) {
    if (TextUtils.isEmpty(data)) {
      AILog.error(TAG, "networkTypeChange data is null, return...");
      return;
    }
    inputConfig.updateInput(data);
  }

  /**
   * Arguments are context, record id and option, and missing ones become "". A null request is
   * dropped by startDialog.
   */
  private void handleSystemSettingsMsg(byte[]... bytes) {
    String newContext = (bytes.length > 0) ? new String(bytes[0]) : "";
    String recordId = (bytes.length > 1) ? new String(bytes[1]) : "";
    String option = (bytes.length > 2) ? new String(bytes[2]) : "";

    String req = cinfoBuilder.handleSystemSettings(newContext, recordId, option);
    AILog.debug(TAG, "system.settings _req = " + req);
    startDialog(req);
  }

  /**
   * A stop while a dialog is active is deferred; the next stopDialog then uses delay 0.
   */
  private void handleAuthTypeChange() {
    if (dmsState.isIdle()) {
      stopDialog(0);
    } else {
      stopAfterIdle = true;
    }
  }

  /**
   * Only the network type is stored. "none" stops the manager at once without changing dmsState or
   * the input subscription.
   */
  private void handleNetworkType(String data) {
    if (TextUtils.isEmpty(data)) {
      AILog.error(TAG, "networkTypeChange data is null, return...");
      return;
    }
    try {
      JSONObject jsonObject = new JSONObject(data);
      networkType = jsonObject.optString("type");
      AILog.debug(TAG, "current network type " + networkType);
      if (TextUtils.equals("none", networkType)) {
        cdmProxy.stop(0);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Arguments are context, record id, skill id and option, and missing ones become "".
   */
  private void handleSkillSettingsMsg(byte[]... bytes) {
    String newContext = (bytes.length > 0) ? new String(bytes[0]) : "";
    String recordId = (bytes.length > 1) ? new String(bytes[1]) : "";
    String skillId = (bytes.length > 2) ? new String(bytes[2]) : "";
    String option = (bytes.length > 3) ? new String(bytes[3]) : "";

    String req = cinfoBuilder.handleSkillSettings(newContext, recordId, skillId, option);
    AILog.debug(TAG, "skill.settings _req = " + req);
    startDialog(req);
  }

  /**
   * An unchanged pickup is skipped. Otherwise the input is recomputed with the stored VAD key,
   * since null is passed.
   */
  private void handlePickupSwitch(String pickupChange){
    if (TextUtils.isEmpty(pickupChange)) {
      AILog.error(TAG, "pickupSwitch data is null, return...");
      return;
    }
    try {
      JSONObject jsonObject = new JSONObject(pickupChange);
      String pickup = jsonObject.optString("pickup");
      if (TextUtils.equals(inputConfig.pickup, pickup)) {
        AILog.debug(TAG, "pickup not changed, skip -> " + pickup);
        return;
      }
      inputConfig.pickup = pickup;
      inputConfig.updateInput(null);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public boolean isDmsEnabled() {
    if (PathConfig.getInstance().isTrue("DISABLE_DMS_NODE")) {
      AILog.info(TAG, "dms is disable, do not create node and engine...");
      return false;
    }
    return true;
  }

  /**
   * Goes straight to the proxy, skipping feedPcm's busy check, so it works in any state.
   */
  private void sendEmptyPcm() {
    cdmProxy.feedPcm(new byte[0]);
  }

  /**
   * Subscribes whatever the current state; feedPcm still drops audio unless busy.
   */
  private void handleDialogStart() {
    inputConfig.subscribeInput();
  }

  /**
   * Holds the audio input settings and the current input topic; input must stay equal to what is
   * subscribed, so unsubscribeInput releases the right source.
   */
  private class InputConfig {
    boolean vadEnable;
    String micType;
    String pickup = "near";
    String duplexMode;
    String input;
    String recorderMode = "PCM"; // PCM、SBC、OPUS
    String asrModel;
    // 为 true 时，full duplex 同样丢弃输入的 pcm
    boolean simulateHalfDuplex = false;
    /**
     * Chooses between PcmServer registration and bus subscription for audio.
     */
    boolean useLocalPcmServer = false;

    /**
     * duplexMode and pickup are set before updateInput because it reads both. This runs again when
     * sys.processor.setPolicy brings a different policy.
     */
    private void init() {
      initUseLocalPcmServer();
      initDuplexMode();
      initPickup();
      updateInput(null);
      initAsrModel();
    }

    private void setRecorderMode(String recorderMode) {
      this.recorderMode = recorderMode;
      updateInput(null);
    }

    /**
     * The pickup is "near" or anything else for far, and that bean gives the mic type and default
     * VAD. micCfg, or else the stored /local_keys/vad/enable key, overrides the VAD when
     * non-empty. In full duplex VAD is forced off unless USE_VAD_IN_FULLDUPLEX. Example: VAD off,
     * NR_ENABLE unset, mic type "0" gives local_recorder.pcm; with RECORDER_MODE external and
     * recorder mode OPUS it becomes local_recorder.opus.
     */
    private void updateInput(String micCfg) {
      GlobalConfig globalConfig = ProductConfig.getInstance().getGlobalConfig();
      if (globalConfig == null || globalConfig.getPickup() == null) {
        AILog.error(TAG, "Never Happened, Invalid Config..");
        return;
      }
      boolean nearInput = pickup.equals("near");
      GlobalConfig.PickupBean pickupBean = globalConfig.getPickup();
      GlobalConfig.PickupBean.FarNearBean farNear;
      if (nearInput) {
        farNear = pickupBean.getNear();
      } else {
        farNear = pickupBean.getFar();
      }
      if (farNear == null || farNear.getVad() == null || farNear.getModule() == null) {
        AILog.error(TAG, "Never Happened, Invalid Config..");
        return;
      }
      //优先使用配置的 MIC_TYPE
      micType = PathConfig.getInstance().get("MIC_TYPE");
      if (TextUtils.isEmpty(micType)) {
        micType = farNear.getModule().getValue() + "";
      }
      AILog.debug(TAG, "initInput : hw = " + micType);
      vadEnable = farNear.getVad().isEnabled();
      if (TextUtils.isEmpty(micCfg)) {
        micCfg = busClient!=null ? busClient.requestArgs("/local_keys/vad/enable", "get").getText() : "";
      }
      if (!TextUtils.isEmpty(micCfg)) {
        vadEnable = TextUtils.equals(micCfg, "true");
      }
      if (DuplexModes.isFullDuplex(duplexMode)) {
        if (!PathConfig.getInstance().isTrue("USE_VAD_IN_FULLDUPLEX")) {
          vadEnable = false;
        }
      }
      AILog.debug(TAG, "initInput : vadEnable = " + vadEnable);

      String inputParam = "local_aec.pcm";
      if (vadEnable) {
        inputParam = "local_vad.pcm";
      } else if (!PathConfig.getInstance().isTrue("NR_ENABLE") && TextUtils.equals(micType, "0")) {
        inputParam = "local_recorder.pcm";
      }

      //external recorder mode: sbc or opus input by recorderMode
      String dmMode = PathConfig.getInstance().get("RECORDER_MODE");
      if (!TextUtils.isEmpty(dmMode) && TextUtils.equals(dmMode, "external")) {
        if (TextUtils.equals(recorderMode, "SBC")) {
          inputParam = "local_recorder.sbc";
        } else if (TextUtils.equals(recorderMode, "OPUS")) {
          inputParam = "local_recorder.opus";
        }
      }
      AILog.debug(TAG, "initInput : input = " + inputParam);
      if (TextUtils.equals(inputParam, input)) {
        AILog.info(TAG, "input not changed, ignore");
        return;
      }

      // While a dialog holds audio, the old source is released and the new one taken at once.
      // Otherwise only the topic is stored and subscribeInput uses it later. This branch reads
      // USE_LOCAL_PCM_SERVER from config rather than the field.
      if (dmsState.isBusy() || dmsState.isWait()) {
        boolean useLocalPcmServer = PathConfig.getInstance().isTrue("USE_LOCAL_PCM_SERVER");
        AILog.debug(TAG, "dms busy, resubscribe from " + input + " to " + inputParam);
        if (useLocalPcmServer) {
          PcmServer.getInstance().unregister(pcmListener, input);
          input = inputParam;
          PcmServer.getInstance().register("pcm_dms", pcmListener, inputParam);
        } else {
          busClient.unsubscribe(input);
          input = inputParam;
          busClient.subscribe(inputParam);
        }
      } else {
        input = inputParam;
      }
    }

    /**
     * A stored model wins over the product config's asr/cloud/type.
     */
    private String initAsrModel() {
      asrModel = busClient.requestArgs("/local_keys/dms/asrModel", "get").getText();
      if (TextUtils.isEmpty(asrModel)) {
        asrModel = ProductConfig.getInstance().getConfigString("asr", "cloud", "type");
      }
      AILog.info(TAG, "initAsrModel = " + asrModel);
      cdmProxy.setAsrModel(asrModel);
      return asrModel;
    }

    /**
     * The stored processor policy, when set, overrides DUPLEX_MODE (default HALF_DUPLEX).
     */
    private void initDuplexMode() {
      duplexMode = PathConfig.getInstance().getOrDefault("DUPLEX_MODE", "HALF_DUPLEX");
      String latestDuplexMode = busClient.requestArgs("/local_keys/processor/policy", "get").getText();
      if (!TextUtils.isEmpty(latestDuplexMode)) {
        duplexMode = latestDuplexMode;
      }
      cdmProxy.setDuplexMode(duplexMode);
      AILog.debug(TAG, "initDuplexMode : duplexMode = " + duplexMode);
    }

    /**
     * Far wins when both are enabled. With neither enabled, the current value is kept ("near" by
     * default).
     */
    private void initPickup() {
      GlobalConfig globalConfig = ProductConfig.getInstance().getGlobalConfig();
      GlobalConfig.PickupBean pickup = null;
      if (globalConfig != null) {
        pickup = globalConfig.getPickup();
      }
      boolean far = false;
      boolean near = false;
      if (pickup != null) {
        if (pickup.getFar() != null && pickup.getFar().isEnabled()) {
          far = true;
        }
        if (pickup.getNear() != null && pickup.getNear().isEnabled()) {
          near = true;
        }
      }
      if (far) {
        this.pickup = "far";
      } else if (near) {
        this.pickup = "near";
      }
      AILog.debug(TAG, "initPickup : pickup = " + this.pickup);
    }

    /**
     * Uses the current input topic; registration with PcmServer is under the name "pcm_dms".
     */
    private void subscribeInput() {
      AILog.debug(TAG, "subscribeInput = " + input + ", useLocalPcmServer = " + useLocalPcmServer);
      if (useLocalPcmServer) {
        PcmServer.getInstance().register("pcm_dms", pcmListener, input);
      } else {
        busClient.subscribe(input);
      }
    }

    private void unsubscribeInput() {
      AILog.debug(TAG, "unSubscribeInput = " + input + ", useLocalPcmServer = " + useLocalPcmServer);
      if (useLocalPcmServer) {
        PcmServer.getInstance().unregister(pcmListener, input);
      } else {
        busClient.unsubscribe(input);
      }
    }

    /**
     * 是否通过 pcm server 接口订阅音频
     */
    private void initUseLocalPcmServer() {
      // Read once during init.
      useLocalPcmServer = PathConfig.getInstance().isTrue("USE_LOCAL_PCM_SERVER");
    }
  }

  /**
   * 采用 pcm 内存拷贝替换系统消息路由
   */
  PcmCallback pcmListener = new PcmCallback() {

    // The topic and params are ignored, and the bytes go through the same gating as bus audio.
    @Override
    public void onPcm(String pcmType, byte[] bytes, String params) {
      AILog.verbose(TAG, "local_pcm_server topic = " + pcmType + ", pcm.length = " + bytes.length);
      feedPcm(bytes);
    }
  };

  /**
   * Subscribed on join and released on exit; audio topics are not listed because InputConfig
   * subscribes to them on its own.
   */
  private final String[] subscribedTopics = {
      "update.recorder.audio.mode",
      "dms.asrModel.update",
      "command://dui.asr.resource.set",
      "command://DUI.Core.ASR.SetResource",
      "sys.processor.setPolicy",
      "upload.phrasehints",
      "duplex.simulate",
      "system.settings",
      "skill.settings",
      "dm.context.sync",
      "dms.ctrl",
      "ui.avatar.click",
      "ui.avatar.click_qsg",
      "sys.dialog.start",
      "sys.dialog.end",
      "sys.call.state",
      "sys.vad.end",
      "sys.vad.timeout",
      "pickup.switch",
      "sys.network.type",
      "local_keys.vad.enable",
      "asr.ctrl",
      "change.auth.type"
  };


  BaseNode node = new BaseNode() {

    // Only /dms/getAsrModel returns a value; any other url returns an empty string.
    @Override
    public BusClient.RPCResult onCall(String url, byte[]... args) throws Exception {
      AILog.debug(TAG, "onCall url = " + url);
      String rtn = "";
      switch (url) {
        case "/dms/getAsrModel":
          rtn = getAsrModel();
          break;
      }
      return new BusClient.RPCResult(rtn);
    }

    @Override
    public String getName() {
      return "dms";
    }

    // Topics are released before the node's stop.
    @Override
    public void onExit() {
      super.onExit();
      busClient.unsubscribe(subscribedTopics);
      stop();
    }

    // The node's own bus client is copied out before initComponents, which needs it.
    @Override
    public void onJoin() {
      super.onJoin();
      DmsManager.this.busClient = busClient;
      busClient.subscribe(subscribedTopics);
      initComponents();
    }

    // The first argument becomes text for every topic except raw audio ending in "pcm", which is
    // not decoded or logged. local_recorder.pcm carries its audio in the second argument and the
    // other audio topics in the first.
    @Override
    public void onMessage(String topic, byte[]... data) throws Exception {
      String check_data = "";
      if (data != null && data.length > 0) {
        if ((topic.endsWith("pcm") && !topic.endsWith("sbc") && !topic.endsWith("opus"))) {
          /** pcm invisible */
        } else {
          check_data = new String(data[0]);
        }
      }
      AILog.debug(TAG, "onMessage topic = " + topic + ",data = " + check_data);
      switch (topic) {
        case "dms.ctrl":
          handleDmsCtrl(data);
          break;
        case "command://dui.asr.resource.set":
        case "command://DUI.Core.ASR.SetResource":
          handleAsrResource(check_data);
          break;
        case "local_recorder.pcm":
          feedPcm(data[1]);
          break;
        case "local_recorder.sbc":
        case "local_aec.pcm":
        case "local_vad.pcm":
        case "local_recorder.opus":
          feedPcm(data[0]);
          break;
        case "sys.vad.timeout":
          handleVadTimeout();
          break;
        case "sys.vad.end":
        case "ui.avatar.click":
          handleVadEnd();
          break;
        case "local_keys.vad.enable":
          handleVadEnable(check_data);
          break;
        case "update.recorder.audio.mode":
          changeRecorderMode(check_data);
          break;
        case "system.settings":
          handleSystemSettingsMsg(data);
          break;
        case "change.auth.type":
          handleAuthTypeChange();
          break;
        case "dms.asrModel.update":
          updateAsrModel(check_data);
          break;
        case "sys.processor.setPolicy":
          // Reinitialises only when the new policy differs from the current duplex mode.
          if (!TextUtils.equals(inputConfig.duplexMode, check_data)) {
            inputConfig.init();
          }
          break;
        case "sys.network.type":
          handleNetworkType(check_data);
          break;
        case "skill.settings":
          handleSkillSettingsMsg(data);
          break;
        case "pickup.switch":
          handlePickupSwitch(check_data);
          break;
        case "sys.dialog.start":
          handleDialogStart();
          break;
        case "sys.dialog.end":
          handleDialogEnd(check_data);
          break;
        case "duplex.simulate":
          // Only "true" turns the simulation on; any other value turns it off.
          inputConfig.simulateHalfDuplex = TextUtils.equals(check_data, "true");
          break;
        case "asr.ctrl":
          handleAsrCtrl(check_data);
          break;
        case "ui.avatar.click_qsg":
          handleClickQsg(check_data);
          break;
        case "dm.context.sync":
          handleContextSync(check_data);
          break;
        case "upload.phrasehints":
          updatePhrasehints(check_data);
          break;
        default:
          break;
      }
    }
  };
}
