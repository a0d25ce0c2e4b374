package com.quavador.auth;

import com.quavador.ailog.AILog;

public class Auth {


    public static native  boolean CheckApikey(String profilePath, String apikey);
    public static native  int DecryptProfile(String filename, byte[] apikey);



    static {
        // Runs once on class load. The native methods above need libca loaded first.
        try {
            AILog.debug("DUI-Auth", "before load ca library");
            System.loadLibrary("ca");
            AILog.debug("DUI-Auth", "after load ca library");
        } catch (Exception e) {
            e.printStackTrace();
            AILog.error("DUI-Auth", "load libca.so failed, please check jniLibs folder");
        }
    }
}
