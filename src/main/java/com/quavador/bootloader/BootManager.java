/*
 * Drives a staged start-up of bus-connected nodes as a state machine that moves from IDLE through
 * PBLING, SBLING and BOOTING to RUNNING, with REBOOTING, UPDATING and BLOCKING as side paths.
 * startBusServer launches the bus server script and polls until a socket connects. prepareBoot
 * then records the configured home directories and starts the auth stage, and handleEvent advances
 * the state from bus topics after that. node.join and node.exit messages fill the shared
 * nodeRunning map, which NodeList checks to decide when a whole stage has started or stopped.
 * blockedNodes and javaNodes, built from path configuration by HomeSync, filter which Java and Lua
 * nodes each boot loads.
 */
package com.quavador.bootloader;

import android.os.SystemClock;
import android.text.TextUtils;

import com.quavador.ailog.AILog;
import com.quavador.dui.BusClient;
import com.quavador.lasa;
import com.quavador.libbase.config.PathConfig;
import com.quavador.libbase.config.ProductConfig;
import com.quavador.libbase.file.FileIOUtils;
import com.quavador.libbase.file.FileUtils;
import com.quavador.libbase.state.PrefixNames;
import com.quavador.node.AuthModule;
import com.quavador.node.error.AuthProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BootManager {

    private static final String TAG = PrefixNames.daemonName("bootloader");

    /**
     * Current stage of the boot; handleEvent reads it to decide what each topic does, so the same
     * event can start a stage in one state and be ignored in another.
     */
    private BootState state = BootState.IDLE;

    // bootloader status
    private enum BootState {
        IDLE("idle"),
        PBLING("pbling"),
        SBLING("sbling"),
        BOOTING("booting"),
        RUNNING("ready"),
        REBOOTING("rebooting"),
        UPDATING("updating"),
        BLOCKING("blocking");

        private String label;

        BootState(String label) {
            this.label = label;
        }
    }

    /**
     * Holds the duicore and custom home directories, seeded from PathConfig, and builds the node
     * filter lists. It is created by the field homeConfig, which is declared after blockedNodes
     * and javaNodes, so those lists already exist when its constructor calls applyBlockList.
     */
    private class HomeSync {
        String duicoreHome = PathConfig.getInstance().getDuicorePath("");
        String customHome = PathConfig.getInstance().getCustomPath("");

        public HomeSync() {
            applyBlockList();
        }

        /**
         * Adds a node to blockedNodes when its feature is switched off in config, and lists the
         * nodes that loadLuaNodes must not start when USE_JAVA_NODE is true. Only the exact string
         * "false" (or "external" for TTS_MODE) blocks a node, so a missing key leaves the node
         * enabled.
         */
        void applyBlockList() {
            if (TextUtils.equals("external", PathConfig.getInstance().get("TTS_MODE"))) {
                blockedNodes.add("local_tts");
            }
            if (TextUtils.equals("false", PathConfig.getInstance().get("USE_UIAGENT"))) {
                blockedNodes.add("uiagent");
            }
            if (TextUtils.equals("false", PathConfig.getInstance().get("USE_UPDATE"))) {
                blockedNodes.add("local_update");
            }
            if (TextUtils.equals("false", PathConfig.getInstance().get("USE_PUSH"))) {
                blockedNodes.add("local_push");
            }
            if (PathConfig.getInstance().isTrue("USE_JAVA_NODE")) {
                javaNodes.add("dms");
                javaNodes.add("ldm");
                javaNodes.add("cdm");
                javaNodes.add("gender");
                javaNodes.add("local_vad");
                javaNodes.add("local_wakeup");
                javaNodes.add("local_tts");
                javaNodes.add("uiagent");
            }
        }

        /**
         * Replaces each home with the value stored under its bus key, keeping the current value
         * when the key reads back empty, and writes both into PathConfig as DUICORE_HOME and
         * CUSTOM_HOME. For example, an empty custom_home reply leaves customHome as the path set
         * at construction or at the last sync. The block list is then applied again against the
         * current config.
         */
        void syncHomeDirs(BusClient xClient) {
            String tmpHome = xClient.requestArgs("/local_keys/duicore_home", "get").getText();
            duicoreHome = TextUtils.isEmpty(tmpHome) ? duicoreHome : tmpHome;
            tmpHome = xClient.requestArgs("/local_keys/custom_home", "get").getText();
            customHome = TextUtils.isEmpty(tmpHome) ? customHome : tmpHome;
            PathConfig.getInstance().put("DUICORE_HOME", duicoreHome);
            PathConfig.getInstance().put("CUSTOM_HOME", customHome);
            applyBlockList();
        }
    }

    /**
     * A group of nodes that must start or stop together; its checks read the shared nodeRunning
     * map rather than any state of their own.
     */
    private class NodeList {
        List<NodeInfo> nodes = new ArrayList<NodeInfo>();

        /**
         * True only when every listed node has joined and has not exited since. A node never seen
         * in a node.join or node.exit event counts as not running, and an empty list returns true
         * at once.
         */
        boolean allRunning() {
            for (NodeInfo node : nodes) {
                if (nodeRunning.containsKey(node.name)) {
                    if (!nodeRunning.get(node.name)) {
                        AILog.debug(TAG, node.name + " is not running...");
                        return false;
                    }
                } else {
                    AILog.debug(TAG, node.name + " is not in runningList...");
                    return false;
                }
            }
            AILog.info(TAG, "checkRunning -> all node is running...");
            return true;
        }

        /**
         * True only when every listed node has been marked exited. A node with no entry at all
         * counts as not exited, so a node that never joined holds the check at false. An empty
         * list returns true.
         */
        boolean allExited() {
            for (NodeInfo node : nodes) {
                if (nodeRunning.containsKey(node.name)) {
                    if (nodeRunning.get(node.name)) {
                        AILog.info(TAG, node.name + " is not exited...");
                        return false;
                    }
                } else {
                    AILog.debug(TAG, node.name + " is not in ThreadList...");
                    return false;
                }
            }
            AILog.info(TAG, "checkExited -> all node is exited...");
            return true;
        }

        void add(NodeInfo node) {
            nodes.add(node);
        }

        int size() {
            return nodes.size();
        }

        void clear() {
            nodes.clear();
        }

    }

    /**
     * path holds the module class name for Java nodes, the absolute init script path for Lua
     * nodes, and null for the auth node.
     */
    private class NodeInfo {
        public boolean autoRestart = true;
        public String name;
        public String path;
        public boolean isJavaNode;

        public NodeInfo(String name, String path) {
            this.name = name;
            this.path = path;
        }

    }

    /**
     * Node names that neither loader creates; filled by HomeSync.applyBlockList.
     */
    private List<String> blockedNodes = new ArrayList<String>();
    /**
     * Names that loadLuaNodes skips, so these nodes are not also started from a Lua script.
     */
    private List<String> javaNodes = new ArrayList<String>();
    /**
     * Nodes of the second stage; allRunning on this list gates the move from SBLING to the kernel
     * boot.
     */
    private NodeList secondNodes = new NodeList();
    /**
     * Kernel nodes from the latest initBootloader. A Java node is added only if its creation
     * succeeded, while a Lua node is added even if its script failed.
     */
    private NodeList bootNodes = new NodeList();
    /**
     * Maps a node name to its running flag, keyed by the message of node.join (true) and node.exit
     * (false) events. Entries survive between boots until reset.
     */
    private Map<String, Boolean> nodeRunning = new HashMap<String, Boolean>();
    /**
     * Maps a node name to its init script file name, used to restart a Lua node that exits while
     * RUNNING. Java nodes never get an entry, so they are not restarted.
     */
    private Map<String, String> nodeLuaNames = new HashMap<String, String>();
    /**
     * Set when update.start arrives during BOOTING, REBOOTING or UPDATING; cleared and acted on
     * when the boot next reaches RUNNING.
     */
    private boolean updatePending = false;
    private HomeSync homeConfig = new HomeSync();

    public BootManager() {
    }

    /**
     * Collapses doubled slashes so paths from config and from the bus compare equal; for example
     * "/data//core" becomes "/data/core". Null and empty input come back unchanged.
     */
    private String normalizePath(String path) {
        return TextUtils.isEmpty(path) ? path : path.replace("//", "/");
    }

    /**
     * Loads the script text for path through CoreManager and runs it with lasa under the given
     * name. Success means execute returned 0; any other value is reported as failure.
     */
    private boolean runLuaScript(String path, String name) {
        AILog.debug(TAG, "lasaExec path = " + path + ", luaName = " + name);
        String lua = CoreManager.getInstance().getLuaScript(path);
        AILog.verbose(TAG, "luaScript = " + lua);
        int state = lasa.execute(lua, name);
        AILog.info(TAG, "lasaExec " + name + " state = " + state);
        return state == 0;
    }

    /**
     * Reads product.cfg inside path and returns true only when its product_Id string equals the
     * PRODUCT_ID config value. An empty path, empty file content, or JSON that fails to parse all
     * yield false.
     */
    private boolean checkProductId(String path) {
        boolean isValid = false;
        boolean isIdEqual = false;
        if (!TextUtils.isEmpty(path)) {
            String file = path + File.separator + "product.cfg";
            String productCfgContent = FileIOUtils.readFile(file);
            if (!TextUtils.isEmpty(productCfgContent)) {
                isValid = true;
            } else {
                isValid = false;
            }

            if (isValid) {
                // getString throws when product_Id is absent, which lands in the catch and leaves
                // the result false.
                try {
                    JSONObject productCfg = new JSONObject(productCfgContent);
                    String pid = productCfg.getString("product_Id");
                    if (TextUtils.equals(pid, PathConfig.getInstance().get("PRODUCT_ID"))) {
                        isIdEqual = true;
                    } else {
                        AILog.error(TAG, "pid not match, probably another product scaned");
                        isIdEqual = false;
                    }
                } catch (JSONException e) {
                }
            }
        }
        return isIdEqual;
    }

    /**
     * Starts the kernel stage: sets BOOTING, empties bootNodes and stores the product
     * configuration under /local_keys/global_config. It then creates the Java nodes and runs the
     * Lua init scripts. It returns true in every case; whether the stage completed is only known
     * later, when node.join events make bootNodes.allRunning true.
     */
    private boolean initBootloader(BusClient xClient) {
        AILog.info(TAG, "init threadBootloader...");
        AILog.debug(TAG, "duicore path is -> " + PathConfig.getInstance().getDuicorePath(""));
        AILog.debug(TAG, "custom path is -> " + PathConfig.getInstance().getCustomPath(""));

        state = BootState.BOOTING;

        // Clearing drops the previous boot's nodes, but nodeRunning is left as is, so flags from
        // earlier events remain.
        bootNodes.clear();

        String productConfig = ProductConfig.getInstance().getConfigString();
        AILog.info(TAG, "productConfig = " + productConfig);

        xClient.requestArgs("/local_keys/global_config", "set", productConfig, "true");

        // init java nodes
        loadJavaNodes();

        // init lua nodes
        loadLuaNodes();

        AILog.info(TAG, "init threadBootloader success...");

        return true;
    }

    /**
     * Does nothing when local_update is blocked, leaving the state as it was. Otherwise it enters
     * UPDATING, then both requests and publishes the start of the update node. Because of this,
     * the matching update.finish is acted on only from UPDATING.
     */
    private void startUpdate(BusClient xClient) {
        if (blockedNodes.contains("local_update")) {
            AILog.error(TAG, "update diabled, ignore");
            return;
        }
        state = BootState.UPDATING;
        xClient.request("/local_update/start");
        xClient.publish("local_update.start");
    }

    /**
     * Creates one Java node per entry of ModuleRegistry.moduleClasses, which maps node name to
     * class name, skipping blocked names. Only nodes that NodeManager reports as created join
     * bootNodes, so a failed creation is logged and never awaited by allRunning.
     */
    private void loadJavaNodes() {
        AILog.debug(TAG, "loadJavaNode start...");
        // create java nodes
        ModuleRegistry.getInstance();
        for (String nodeName : ModuleRegistry.moduleClasses.keySet()) {
            if (blockedNodes.contains(nodeName)) {
                continue;
            }
            String className = ModuleRegistry.moduleClasses.get(nodeName);
            NodeInfo node = new NodeInfo(nodeName, className);
            node.isJavaNode = true;
            if (NodeManager.createNode(nodeName, className)) {
                AILog.debug(TAG, node.name + " create success...");
                bootNodes.add(node);
            } else {
                AILog.error(TAG, node.name + " create failed...");
            }
        }
        AILog.debug(TAG, "loadJavaNode end...");
    }

    /**
     * Scans the init directory under the duicore path and starts a node for each file whose name,
     * split on "-", has at least three parts, taking the second part as the node name. For example
     * "10-vad-node.lua" gives the node vad, while "bus-server.lua" has only two parts and is
     * skipped. Blocked names and names in javaNodes are skipped as well.
     */
    private void loadLuaNodes() {
        AILog.debug(TAG, "loadLuaNode start...");
        // load luaNodes
        String initLuaDir = PathConfig.getInstance().getDuicorePath("init");
        AILog.debug(TAG, "initLuaDir = " + initLuaDir);
        List<File> temp = FileUtils.listFilesInDir(initLuaDir);
        if (temp != null && temp.size() > 0) {
            for (File f : temp) {
                String nodeFile = f.getName();
                if (!(TextUtils.equals(".", nodeFile) || TextUtils.equals("..", nodeFile))) {
                    String[] ss = nodeFile.split("-");
                    if (ss == null || ss.length <= 2) {
                        continue;
                    }
                    String nodeName = ss[1];
                    if (blockedNodes.contains(nodeName) || javaNodes.contains(nodeName)) {
                        continue;
                    }
                    NodeInfo node = new NodeInfo(nodeName, f.getAbsolutePath());
                    // The node is added and its file name recorded before the script runs, so a
                    // node whose script fails still counts in bootNodes and is still awaited by
                    // allRunning.
                    bootNodes.add(node);
                    nodeLuaNames.put(nodeName, nodeFile);
                    if (runLuaScript(node.path, node.name)) {
                        AILog.debug(TAG, node.name + " create success...");
                    } else {
                        AILog.error(TAG, node.name + " create failed...");
                    }
                }
            }
        }
        AILog.debug(TAG, "loadLuaNode end...");
    }

    /**
     * Reconciles the configured home directories and backup zips with the values stored under
     * /local_keys on the bus. When UPDATE_DUICORE_CONFIG or UPDATE_CUSTOM_CONFIG is true, the
     * stored value is replaced by the configured one, and the old directory or zip is deleted if
     * it differs. When the flag is false, the configured home is only recorded as the user-defined
     * one.
     */
    private void syncHomeConfigs(BusClient xClient) {
        String duicoreHomeConf = normalizePath(PathConfig.getInstance().get("DUICORE_HOME"));
        boolean updateDuicore = PathConfig.getInstance().isTrue("UPDATE_DUICORE_CONFIG");
        if (!TextUtils.isEmpty(duicoreHomeConf) && updateDuicore) {
            String preHomeConf = normalizePath(xClient.requestArgs("/local_keys/duicore_home", "get").getText());
            AILog.info(TAG, "playerconf.DUICORE_HOME = " + duicoreHomeConf);
            AILog.info(TAG, "preDuicore = " + preHomeConf);
            // Example: a stored "/sd/core_old" and a configured "/sd//core" normalize to different
            // strings, so /sd/core_old is deleted before "/sd/core" is stored; equal paths keep
            // the directory.
            if (!TextUtils.isEmpty(preHomeConf) && !TextUtils.equals(preHomeConf, duicoreHomeConf)) {
                FileUtils.deleteDir(preHomeConf);
            }
            AILog.info(TAG, "set /local_keys/duicore_home -> " + duicoreHomeConf);
            xClient.requestArgs("/local_keys/duicore_home", "set", duicoreHomeConf, "true");
        }

        String customHomeConf = normalizePath(PathConfig.getInstance().get("CUSTOM_HOME"));
        boolean updateCustom = PathConfig.getInstance().isTrue("UPDATE_CUSTOM_CONFIG");
        if (!TextUtils.isEmpty(customHomeConf) && updateCustom) {
            String preHomeConf = normalizePath(xClient.requestArgs("/local_keys/custom_home", "get").getText());
            AILog.info(TAG, "playerconf.CUSTOM_HOME = " + customHomeConf);
            AILog.info(TAG, "preCustom = " + preHomeConf);
            if (!TextUtils.isEmpty(preHomeConf) && !TextUtils.equals(preHomeConf, customHomeConf)) {
                FileUtils.deleteDir(preHomeConf);
            }
            AILog.info(TAG, "set /local_keys/custom_home -> " + customHomeConf);
            xClient.requestArgs("/local_keys/custom_home", "set", customHomeConf, "true");
        }

        // The duicore zip follows the duicore update flag and also marks the built-in resources as
        // effective.
        String homeConf = normalizePath(PathConfig.getInstance().get("DUICORE_ZIP"));
        if (!TextUtils.isEmpty(homeConf) && updateDuicore) {
            String preHomeConf = normalizePath(xClient.requestArgs("/local_keys/duicore_backup_zip_path", "get").getText());
            AILog.info(TAG, "playerconf.DUICORE_ZIP = " + homeConf);
            AILog.info(TAG, "preDuicoreZip = " + preHomeConf);
            if (!TextUtils.isEmpty(preHomeConf) && !TextUtils.equals(preHomeConf, homeConf)) {
                FileUtils.deleteFile(preHomeConf);
            }
            AILog.info(TAG, "set /local_keys/duicore_backup_zip_path -> " + homeConf);
            xClient.requestArgs("/local_keys/duicore_backup_zip_path", "set", homeConf, "true");
            xClient.requestArgs("/local_keys/duicore_builtin_res_effective", "set", "true", "true");
        }

        // The custom zip follows the custom update flag.
        homeConf = normalizePath(PathConfig.getInstance().get("CUSTOM_ZIP"));
        if (!TextUtils.isEmpty(homeConf) && updateCustom) {
            String preHomeConf = normalizePath(xClient.requestArgs("/local_keys/custom_backup_zip_path", "get").getText());
            AILog.info(TAG, "playerconf.CUSTOM_ZIP = " + homeConf);
            AILog.info(TAG, "preCustomZip = " + preHomeConf);
            if (!TextUtils.isEmpty(preHomeConf) && !TextUtils.equals(preHomeConf, homeConf)) {
                FileUtils.deleteFile(preHomeConf);
            }
            AILog.info(TAG, "set /local_keys/custom_backup_zip_path -> " + homeConf);
            xClient.requestArgs("/local_keys/custom_backup_zip_path", "set", homeConf, "true");
        }

        // With updating off, the configured duicore home is stored as user-defined, and
        // duicore_home itself is left untouched.
        if (!TextUtils.isEmpty(duicoreHomeConf) && !updateDuicore) {
            AILog.info(TAG, "user defined duicore home is " + duicoreHomeConf);
            xClient.requestArgs("/local_keys/user_defined_duicore_home", "set", duicoreHomeConf, "true");
        }

        // The custom home is written to custom_home directly when USE_UPDATE is "false", or when
        // custom_home reads back empty, so an unset custom_home is filled from config.
        if (!TextUtils.isEmpty(customHomeConf) && !updateCustom) {
            AILog.info(TAG, "user defined custom home is " + customHomeConf);
            if (TextUtils.equals("false", PathConfig.getInstance().get("USE_UPDATE"))) {
                AILog.info(TAG, "not use update set custom home " + customHomeConf);
                xClient.requestArgs("/local_keys/custom_home", "set", customHomeConf, "true");
            }
            String realHomeConf = xClient.requestArgs("/local_keys/custom_home", "get").getText();
            realHomeConf = normalizePath(realHomeConf);
            if (TextUtils.isEmpty(realHomeConf)) {
                xClient.requestArgs("/local_keys/custom_home", "set", customHomeConf, "true");
            }
            xClient.requestArgs("/local_keys/user_defined_custom_home", "set", customHomeConf, "true");
        }

    }

    /**
     * Runs the bus-server init script, then checks that the bus accepts connections by opening a
     * socket to LBRIDGE_ADDR and closing it at once. Returns "0" on the first successful connect,
     * and "070001" if the script fails or every attempt fails.
     */
    private String connectBusServer() {
        AILog.info(TAG, "init server...");
        state = BootState.PBLING;
        // start bus server
        boolean execState = runLuaScript(
                PathConfig.getInstance().getDataPath("init/bus-server.lua"), "bus-server");
        if (!execState) {
            return "070001";
        }

        // Up to 2000 attempts with a 10 ms sleep after each failure, so the sleeps alone add up to
        // about 20 seconds before giving up.
        int connectCount;
        for (connectCount = 0; connectCount != 2000; connectCount++) {
            // A fresh socket is made for each attempt and closed on every path, including when
            // connect throws.
            BusClient.XSocket socket = new BusClient.XSocket("daemon", 0);
            try {
                String addr = PathConfig.getInstance().get("LBRIDGE_ADDR");
                AILog.debug(TAG, "socket connect Addr = " + addr);
                socket.connect(addr);
                if (socket.isConnected()) {
                    socket.close();
                    AILog.info(TAG, "init server success...");
                    return "0";
                } else {
                    socket.close();
                    SystemClock.sleep(10);
                    AILog.error(TAG, "socket connect failed. retry...");
                }
            } catch (Exception e) {
                socket.close();
                SystemClock.sleep(10);
                AILog.error(TAG, "socket connect failed. retry...");
            }
        }
        AILog.error(TAG, "start bus server failed.");
        return "070001";
    }

    /**
     * Enters SBLING, registers local_auth in secondNodes and constructs AuthModule. The stage
     * advances in handleEvent once node.join for local_auth makes secondNodes.allRunning true.
     */
    private boolean initSecondBootloader() {
        AILog.info(TAG, "init secondBootloader...");
        state = BootState.SBLING;

        NodeInfo authNode = new NodeInfo("local_auth", null);
        secondNodes.add(authNode);
        new AuthModule();

        AILog.info(TAG, "init secondBootloader success...");
        return true;
    }
    
    /**
     * Advances the boot state machine from bus events: node.join and node.exit update nodeRunning
     * and may finish a stage, while update.start and update.finish drive the update cycle.
     * auth.finish is accepted without effect. Each branch acts only in the states it checks, so an
     * event arriving in any other state just updates nodeRunning or is ignored.
     */
    public void handleEvent(BusClient xClient, String topic, String message) {
        AILog.info(TAG, "feed -> event = " + topic + ", data = " + message);
        if (TextUtils.equals("node.join", topic)) {
            // xxxx node create success, run.
            nodeRunning.put(message, true);

            // Once the second-stage nodes run, the homes are re-read. The kernel boot needs the
            // duicore home to be a directory and the custom home's product.cfg to match
            // PRODUCT_ID; otherwise the boot blocks and sys.hybrid.missing is published sticky.
            if (state == BootState.SBLING && secondNodes.allRunning()) {
                homeConfig.syncHomeDirs(xClient);
                if (FileUtils.isDir(homeConfig.duicoreHome) && checkProductId(homeConfig.customHome)) {
                    AILog.info(TAG, "second bootloader success, begin kernel boot...");
                    initBootloader(xClient);
                } else {
                    AILog.info(TAG, "SBLING --> BLOCKING, status = " + state);
                    AILog.info(TAG, "CORE START ONLY");
                    state = BootState.BLOCKING;
                    xClient.publishSticky("sys.hybrid.missing");
                }
            }

            // xxxx node join success, run.
            if (state == BootState.BOOTING && bootNodes.allRunning()) {
                // This check runs in the same call as the SBLING check above, so if initBootloader
                // produced no boot nodes, the empty list passes allRunning and the boot reaches
                // RUNNING at once.
                AILog.info(TAG, "thread bootloader success...");
                AILog.info(TAG, "BOOTING --> RUNNING, status = " + state);
                state = BootState.RUNNING;
                xClient.publishSticky("sys.kernel.ready");
                AuthProxy.getInstance().resumeAuth();
                xClient.publishSticky("kernel.ready");
                // An update that arrived during the boot starts now that the kernel is ready.
                if (updatePending) {
                    AILog.info(TAG, "RUNNING --> UPDATING, status = " + state);
                    updatePending = false;
                    startUpdate(xClient);
                }
            }
        }
        {
            if (TextUtils.equals("node.exit", topic)) {
                // -- xxxx node exit, run.
                nodeRunning.put(message, false);
                // During REBOOTING, once every boot node has been marked exited, the homes are
                // re-read and the kernel boots again.
                if (state == BootState.REBOOTING && bootNodes.allExited()) {
                    AILog.info(TAG, "REBOOTING --> BOOTING, status = " + state);
                    homeConfig.syncHomeDirs(xClient);
                    initBootloader(xClient);
                }

                // While RUNNING, a Lua node that exits is restarted from its recorded init file
                // under the current duicore home; Java nodes have no recorded file and stay down.
                if (state == BootState.RUNNING) {
                    {
                        AILog.error(TAG, "node exit interrupt -> " + message);
                        final String luaName = nodeLuaNames.get(message);
                        if (!TextUtils.isEmpty(luaName)) {
                            AILog.info(TAG, message + " node exit, reboot after 1000ms");
                            final String data = message;
                            // The task itself sleeps 1000 ms before running the script, on top of
                            // the delay passed to schedule.
                            xClient.schedule(new Runnable() {
                                @Override
                                public void run() {
                                    SystemClock.sleep(1000);
                                    boolean execState = runLuaScript(homeConfig.duicoreHome + "/init/" + luaName, data);
                                    AILog.info(TAG, data+"node reboot in " + luaName + ", success = " + execState);
                                }
                            }, 1000);
                        }
                    }
                }
            }
            if (TextUtils.equals("update.start", topic)) {
                // Updates are deferred while nodes are starting, stopping or already updating;
                // from any other state, BLOCKING included, the update starts now.
                if (state == BootState.BOOTING || state == BootState.REBOOTING
                        || state == BootState.UPDATING) {
                    AILog.info(TAG, "mStatus = " + state + ", update pending.");
                    updatePending = true;
                } else {
                    AILog.info(TAG, state + " -> UPDATING");
                    startUpdate(xClient);
                }
            }
            if (TextUtils.equals("update.finish", topic)) {
                AILog.debug(TAG, "update.finish status = " + state);
                // A finish outside UPDATING is ignored.
                if (state != BootState.UPDATING) {
                    return;
                }

                // An empty message leaves the state at UPDATING; a message that is not valid JSON
                // is printed and likewise changes nothing.
                if (!TextUtils.isEmpty(message)) {
                    JSONObject msg;
                    try {
                        msg = new JSONObject(message);
                        // optString gives an empty string for a missing key, so a message without
                        // state is handled as a failed update.
                        String finishState = msg.optString("state");
                        String errId = msg.optString("errId");
                        // This errId returns straight to RUNNING without touching nodes or homes.
                        if (TextUtils.equals("070303", errId)) {
                            AILog.debug(TAG, "UPDATING --> RUNNING, status = " + state);
                            state = BootState.RUNNING;
                        } else {
                            if (TextUtils.equals("success", finishState)) {
                                AILog.debug(TAG, "update.finish success, status = " + state);
                                // With kernel nodes loaded, each is released (Java) or asked over
                                // the bus to exit (Lua). REBOOTING then waits in the node.exit
                                // branch until all of them are marked exited before booting again.
                                if (bootNodes.size() > 0) {
                                    AILog.debug(TAG, "UPDATING --> REBOOTING, status = " + state);
                                    state = BootState.REBOOTING;
                                    for (NodeInfo node : bootNodes.nodes) {
                                        if (node.isJavaNode) {
                                            // java release
                                            NodeManager.releaseNode(node.name);
                                        } else {
                                            // lua release
                                            xClient.request("/" + node.name + "/exit");
                                        }
                                    }
                                } else {
                                    // boot dir
                                    AILog.debug(TAG, "boot-dir");
                                    // No kernel nodes were loaded, for example when the boot
                                    // blocked earlier, so the homes are re-read and the kernel
                                    // boots only if the duicore home is now a directory.
                                    homeConfig.syncHomeDirs(xClient);
                                    if (FileUtils.isDir(homeConfig.duicoreHome)) {
                                        AILog.info(TAG, "UPDATING --> BOOTING, status = " + state);
                                        initBootloader(xClient);
                                    } else {
                                        AILog.info(TAG, "UPDATING --> BLOCKING, status = " + state);
                                        state = BootState.BLOCKING;
                                    }
                                }
                            } else {
                                // A failed update keeps the running nodes and returns to RUNNING
                                // if the duicore home is still a directory; otherwise it blocks.
                                homeConfig.syncHomeDirs(xClient);
                                if (FileUtils.isDir(homeConfig.duicoreHome)) {
                                    AILog.info(TAG, "UPDATING --> RUNNING, status = " + state);
                                    state = BootState.RUNNING;
                                } else {
                                    AILog.info(TAG, "UPDATING --> BLOCKING, status = " + state);
                                    state = BootState.BLOCKING;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (TextUtils.equals("auth.finish", topic)) {
            }
        }
    }
    
    /**
     * Writes the configured homes to the bus keys, then starts the second stage. It must run
     * before local_auth's node.join arrives, since that event advances the boot only in SBLING.
     * Returns the result of initSecondBootloader, which is always true.
     */
    public boolean prepareBoot(BusClient xClient) {
        syncHomeConfigs(xClient);
        return initSecondBootloader();
    }
    
    /**
     * Empties the block list, both node lists and both node maps, so a later boot starts with no
     * recorded nodes; the state field is not changed.
     */
    public void reset() {
        blockedNodes.clear();
        secondNodes.clear();
        bootNodes.clear();
        nodeRunning.clear();
        nodeLuaNames.clear();
    }
    
    /**
     * Returns "0" once the bus accepts a connection and "070001" otherwise; in both cases the
     * state is PBLING on return.
     */
    public String startBusServer() {
        return connectBusServer();
    }

}
