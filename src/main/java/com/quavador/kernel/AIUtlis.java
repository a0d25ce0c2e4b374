package com.quavador.kernel;

import com.quavador.ailog.AILog;

/**
 * aimisc jni 库，
 * 包含合成差分包和解压 zip 升级包功能
 *
 */
public class AIUtlis {

    private static boolean loaded;
    static {
        // A load failure is caught and logged, so class initialization still succeeds and loaded
        // stays false.
        try {
            AILog.debug("AIUtlis","before load aimisc library");
            System.loadLibrary("aimisc");
            loaded = true;
            AILog.debug("AIUtlis","after load aimisc library");
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
            AILog.error("AIUtlis","Please check useful libaimisc.so, and put it in your libs dir!");
        }
    }

    /**
     * <p>
     * 合成差分升级包
     *
     * @param src             源文件路径
     * @param patch           差分包路径
     * @param dst             目的文件路径
     * @return native 接口的返回值；so库没有成功加载时返回 -1
     */
    public static int applyPatch(String src, String patch,String dst) {
        // Returns -1 before any native call, since patch cannot run unless libaimisc loaded.
        if (!loaded) {
            AILog.error("AIUtlis","isSoLoaded failed...");
            return -1;
        }
        return patch(src, patch,dst);
    }

    /**
     * Private, so it is reached only through applyPatch and its loaded check.
     */
    private static native int patch(String src, String patch,String dst);

    /**
     * <p>
     * 解压升级包
     *
     * @param path          zip路径
     * @param unzipto        解压路径
     * @return native 接口的返回值；so库没有成功加载时返回 -1
     */
    public static int unzipFile(String path, String unzipto) {
        // Same guard as applyPatch: -1 without touching native code.
        if (!loaded) {
            AILog.error("AIUtlis","isSoLoaded failed...");
            return -1;
        }
        return unzip(path, unzipto);
    }

    private static native int unzip(String path, String unzipto);



}
