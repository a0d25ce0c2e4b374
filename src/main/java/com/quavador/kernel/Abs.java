/*
 * Base for native-handle wrappers: core holds the handle, with 0 meaning none, and checkCore
 * refuses any call while it is still 0.
 */
package com.quavador.kernel;

import android.util.Log;

public abstract class Abs {

    protected final String tag = "Opus";

    protected long    core  = 0;
    protected boolean ready = false;
    
    /**
     * Logs the caller's name under the Opus tag and returns false when no handle exists, so
     * callers can bail out before touching native code.
     */
    protected boolean checkCore(String function){
        if (core == 0) {
            Log.e(tag, "core is null when call " + function);
            return false;
        }

        return true;
    }
}
