package com.quavador.lite;

// Values depend on LiteConfig.debug at the time this class is first loaded.
public class AudioSettings {
    public static String label = "";
    public static int channelCount = LiteConfig.debug ? 2 : 0;
    public static boolean debugEnabled = false;
    /**
     * 0xc is 12, so debug gives 12 and non-debug gives 16.
     */
    public static int bufferSize = LiteConfig.debug ? 0xc : 16;
}
