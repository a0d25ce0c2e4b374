/*
 * Base for TTS wrappers with a handle defaulting to 0 and a static load flag shared by all
 * subclasses.
 */
package com.quavador.kernel;

public abstract class AbsTts {
    protected static boolean libLoaded;

    protected final String tag = "Cntts";
    protected long          handle = 0;
    protected boolean       ready  = false;
}
