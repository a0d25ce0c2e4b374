/*
 * Holds a native handle that is 0 when unset, plus one static load flag shared by all subclasses.
 */
package com.quavador.kernel;

public abstract class AbsKernel {
    protected static boolean libLoaded;
    protected long handle = 0;
    protected boolean ready = false;
}
