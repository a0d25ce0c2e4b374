package com.quavador;

/**
 * Entry point of the kernel's Lua runtime (native library "lasa"): runs a script under a name
 * and returns its exit code, 0 on success.
 */
public class lasa {

    static {
        try {
            System.loadLibrary("lasa");
        } catch (UnsatisfiedLinkError e) {
            System.err.println("load lasa library error: " + e.getMessage());
        }
    }

    public static native int execute(String script, String name);
}
