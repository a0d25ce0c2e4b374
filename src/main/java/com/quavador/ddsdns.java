package com.quavador;

/**
 * The kernel's local DNS (native library "ddsdns"), served at the given "host:port".
 */
public class ddsdns {

    static {
        try {
            System.loadLibrary("ddsdns");
        } catch (UnsatisfiedLinkError e) {
            System.err.println("load ddsdns library error: " + e.getMessage());
        }
    }

    public static native int start(String address);

    public static native int stop();
}
