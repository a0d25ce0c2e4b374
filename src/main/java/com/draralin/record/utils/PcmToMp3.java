package com.draralin.record.utils;

import de.sciss.jump3r.Main;

/**
 * Encodes the pen's recordings (raw PCM, 16 kHz, 16 bit, mono, little-endian) as MP3 with the
 * LAME encoder (jump3r, its Java port).
 */
public class PcmToMp3 {

    /** True when the MP3 file was written. */
    public static boolean convert(String pcmPath, String mp3Path) {
        try {
            int ret = new Main().run(new String[]{"-r", "-s", "16", "--bitwidth", "16", "--signed",
                    "--little-endian", "-m", "m", "--silent", pcmPath, mp3Path});
            return ret == 0;
        } catch (Exception e) {
            LogUtils.logError("PcmToMp3", "convert " + pcmPath, e);
            return false;
        }
    }
}
