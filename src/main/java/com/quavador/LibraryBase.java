package com.quavador;

import com.quavador.kernel.Abs;

/**
 * Base of the native codec wrappers: whether the library loaded, and the native handle (core).
 */
public abstract class LibraryBase extends Abs {

    protected static boolean libLoaded;

    public boolean isLibLoaded() {
        return libLoaded;
    }
}
