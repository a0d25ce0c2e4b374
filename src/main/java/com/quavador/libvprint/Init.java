/*
 * Creates the voiceprint node when this library entry object is built.
 */
package com.quavador.libvprint;

import com.quavador.libbase.LibBase;

public class Init extends LibBase {

    private VprintNode vprintHandler = new VprintNode();

}
