/*
 * Static registry of modules loaded by reflection and keyed by name. createNode loads a class by
 * name and builds it with its no-argument constructor. It keeps the object only if the object's
 * public isEnable method returns true. resetNode and releaseNode call the module's resetNode and
 * release methods by name, and releaseAll does this for every stored module. init prepares
 * PathConfig, LibInitializer and LiteConfig from a context and a config map. syncHomeConfig copies
 * two home paths read over the bus into PathConfig. Every reflective failure is logged and
 * swallowed rather than thrown.
 */
package com.quavador.bootloader;

import android.content.Context;
import android.text.TextUtils;

import com.quavador.ailog.AILog;
import com.quavador.dui.BusClient;
import com.quavador.libbase.LibInitializer;
import com.quavador.libbase.state.PrefixNames;
import com.quavador.libbase.config.PathConfig;
import com.quavador.lite.LiteConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 负责管理模块的启动、重置与释放（通过反射）
 */
public class NodeManager {

    private final static String LOG_TAG = PrefixNames.daemonName("javaNode");
    /**
     * ConcurrentHashMap lets releaseAll iterate keySet while releaseNode removes entries, without
     * a ConcurrentModificationException.
     */
    private static Map<String, ReflectNode> nodes = new ConcurrentHashMap<>();


    /**
     * 释放所有模块
     */
    public static synchronized void releaseAll() {
        for (String name : nodes.keySet()) {
            releaseNode(name);
        }
    }

    public static void init(Context context, Map<String, String> ddsConfig) {
        AILog.debug(LOG_TAG, "ddsConfig = " + ddsConfig);
        PathConfig.getInstance().init(ddsConfig);
        LibInitializer.getInstance(context);
        // LiteConfig receives the application context that LibInitializer exposes, so
        // LibInitializer is set up on the line before.
        LiteConfig.init(LibInitializer.getAppContext());
    }


    public static synchronized void syncHomeConfig(BusClient busClient){
        String duicoreHome = busClient.requestArgs("/local_keys/duicore_home", "get").getText();
        String customHome = busClient.requestArgs("/local_keys/custom_home", "get").getText();
        // An empty or null value from the bus leaves the current PathConfig entry unchanged.
        if(!TextUtils.isEmpty(duicoreHome)){
            PathConfig.getInstance().put("DUICORE_HOME", duicoreHome);
        }
        if(!TextUtils.isEmpty(customHome)){
            PathConfig.getInstance().put("CUSTOM_HOME", customHome);
        }
    }


    public static synchronized void releaseNode(String name) {
        ReflectNode node = nodes.get(name);
        if (node != null) {
            // release catches its own exceptions, so the entry is always removed even if the
            // module's release fails.
            node.release();
            nodes.remove(name);
        }
    }

    /**
     * Returns true only when loading and isEnable both succeed; a module that fails or is disabled
     * is never stored. Not synchronized, and a name already present has its entry overwritten.
     */
    public static boolean createNode(String name, String className) {
        ReflectNode node = new ReflectNode();
        if (node.init(className)) {
            if (node.isEnable()) {
                nodes.put(name, node);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }


    /**
     * 重置一个实例
     */
    public static synchronized void resetNode(String name) {
        ReflectNode node = nodes.get(name);
        if (node != null) {
            node.resetNode();
        }
    }

    /**
     * Holds one loaded class, its instance and the class name. Each lifecycle method is looked up
     * by name on every call through getMethod, which finds only public no-argument methods,
     * inherited ones included.
     */
    private static class ReflectNode {

        private Class clazz;
        private Object instance;
        private String className;

        public void release() {
            try {
                AILog.debug(LOG_TAG, "release = " + className);
                Method m = clazz.getMethod("release", new Class[]{});
                m.invoke(instance);

                AILog.debug(LOG_TAG, "release success = " + className);
            } catch (Exception e) {
                AILog.error(LOG_TAG, "release error -> ");
                e.printStackTrace();
            }
        }

        public boolean init(String className) {
            try {
                this.className = className;
                AILog.debug(LOG_TAG, "init = " + className);
                clazz = Class.forName(className);
                // getDeclaredConstructor also finds a non-public constructor, but newInstance then
                // throws IllegalAccessException, which is caught, and init returns false.
                Constructor c = clazz.getDeclaredConstructor(new Class[]{});
                instance = c.newInstance();
                AILog.debug(LOG_TAG, "init success = " + className);
                return true;
            } catch (Exception e) {
                AILog.error(LOG_TAG, "init error -> ");
                e.printStackTrace();
                return false;
            }
        }

        public boolean isEnable() {
            // Defaults to false, so any failure below counts as disabled.
            boolean flag = false;
            try {
                AILog.debug(LOG_TAG, "isEnable = " + className);
                Method m = clazz.getMethod("isEnable", new Class[]{});
                // A null return unboxes into a NullPointerException, which is caught, so flag
                // stays false.
                flag = (Boolean) m.invoke(instance);
                AILog.debug(LOG_TAG, className + ".isEnable = " + flag);
            } catch (Exception e) {
                e.printStackTrace();
                AILog.error(LOG_TAG, "isEnable error -> ");
                e.printStackTrace();
            }
            return flag;
        }


        public void resetNode() {
            try {
                AILog.debug(LOG_TAG, "resetNode = " + className);
                Method m = clazz.getMethod("resetNode", new Class[]{});
                m.invoke(instance);
                AILog.debug(LOG_TAG, "resetNode success = " + className);
            } catch (Exception e) {
                AILog.error(LOG_TAG, "resetNode error -> ");
                e.printStackTrace();
            }
        }
    }

}
