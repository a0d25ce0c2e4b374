/*
 * Maps module names to the fully qualified names of their initializer classes, kept in a static
 * synchronized Hashtable. The eager INSTANCE fills the map once when the class loads.
 */
package com.quavador.bootloader;

import java.util.Hashtable;
import java.util.Map;

public class ModuleRegistry {
    static Map<String, String> moduleClasses = new Hashtable<>();
    private static volatile ModuleRegistry INSTANCE = new ModuleRegistry();

    /**
     * Public, so each extra instance puts the same eight entries into the shared static map again,
     * overwriting them with equal values.
     */
    public ModuleRegistry() {
        // 模块名与对应的初始化类
        moduleClasses.put("local_vprint", "com.quavador.libvprint.Init");

        moduleClasses.put("local_asrpp", "com.quavador.libasrpp.InitAsrpp");

        moduleClasses.put("local_vad", "com.quavador.kernel.InitVad");

        moduleClasses.put("dms", "com.quavador.libdms.InitDms");

        moduleClasses.put("local_wakeup", "com.quavador.wakeup.InitWakeup");

        moduleClasses.put("local_tts", "com.quavador.tts.InitTts");

        moduleClasses.put("local_h5", "com.quavador.libh5ui.InitH5UI");

        moduleClasses.put("local_upload", "com.quavador.ddsupload.InitUpload");

    }

    public static ModuleRegistry getInstance() {
        return INSTANCE;
    }
}
