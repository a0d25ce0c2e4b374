// Stand-in for the kernel's local DNS (native library "ddsdns"): nothing here resolves names through
// it, so start and stop only report success.
package com.quavador;

public class ddsdns {

    public static int start(String address) {
        return 0;
    }

    public static int stop() {
        return 0;
    }
}
