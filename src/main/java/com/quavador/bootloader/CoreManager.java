/*
 * Singleton that holds the boot setup and the daemon service. init stores the template string from
 * config.getPath(), sets up NodeManager, and then creates a DaemonService, whose constructor
 * starts its boot thread at once. getLuaScript reads a script file and puts a header in front of
 * it. The header is the template with its DUICORE_REPLEASE marker replaced by the duicore path,
 * followed by PathConfig's string form and a newline. release stops the daemon if init has run.
 */
package com.quavador.bootloader;

import com.quavador.ailog.AILog;
import com.quavador.libbase.state.PrefixNames;
import com.quavador.libbase.config.PathConfig;
import com.quavador.libbase.file.FileIOUtils;
import com.quavador.libbase.file.FileUtils;

public class CoreManager {
    private final static String LOG_TAG = PrefixNames.daemonName("util");
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static volatile CoreManager INSTANCE = new CoreManager();
    private DaemonService daemon;
    private String template;

    private CoreManager() {

    }

    public static CoreManager getInstance() {
        return INSTANCE;
    }


    /**
     * template is set only in init, so this method and getLuaScript must not be called before
     * init.
     */
    private String buildScriptHeader() {
        String duicoreHome = PathConfig.getInstance().getDuicorePath("");
        String header = template.replace("DUICORE_REPLEASE", duicoreHome);
        header += PathConfig.getInstance().toString() + "\n";
        return header;
    }

    public String getLuaScript(String filePath) {
        AILog.debug(LOG_TAG , "getLuaScript filePath = "+filePath);
        // A missing file returns null instead of throwing, so callers must check for null.
        if (FileUtils.isFileExists(filePath)) {
            String content = FileIOUtils.readFile(filePath);
            AILog.verbose(LOG_TAG , "lua content = "+content);
            String finalScript = buildScriptHeader() + content;
            AILog.verbose(LOG_TAG , "luaScript = "+finalScript);
            return finalScript;
        } else {
            return null;
        }
    }

    /**
     * 初始化管理模块的相关工作
     */
    public void init(BootConfig config) {
        this.template = config.getPath();
        NodeManager.init(config.getContext(), config.getParams());
        // Created last, after the template and NodeManager are ready, because the constructor
        // starts the daemon's boot thread immediately.
        daemon = new DaemonService();
    }


    /**
     * 释放资源
     */
    public void release() {
        // daemon is null until init runs, so calling release before init does nothing.
        if (daemon != null) {
            daemon.release();
        }
    }


}
