/*
 * Owns a PcmDumper for subclasses and forwards dump settings to it, creating a new one if the
 * field was cleared.
 */
package com.quavador.libbase.state;

import com.quavador.libbase.PcmDumper;

public class PcmDumpManager {
    protected PcmDumper pcmDumper = new PcmDumper();

    public void setPcmConfig(boolean enabled, String dumpDir, String fileTag) {
        if (pcmDumper == null) pcmDumper = new PcmDumper();
        pcmDumper.setConfig(enabled, dumpDir, fileTag);
    }
}
