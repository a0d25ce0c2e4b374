package com.draralin.record.utils;

import de.sciss.jump3r.Main;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Encodes the pen's recordings (raw PCM, 16 kHz, 16 bit, mono, little-endian) as MP3 with the
 * LAME encoder (jump3r, its Java port). The PCM is wrapped as a WAV file first, the input the
 * encoder reads to its exact end.
 */
public class PcmToMp3 {
    private static final int SAMPLE_RATE = 16000;

    /** True when the MP3 file was written. */
    public static boolean convert(String pcmPath, String mp3Path) {
        File wav = new File(mp3Path + ".wav");
        try {
            writeWav(new File(pcmPath), wav);
            int ret = new Main().run(new String[]{"-m", "m", "--silent", wav.getPath(), mp3Path});
            return ret == 0;
        } catch (Exception e) {
            LogUtils.logError("PcmToMp3", "convert " + pcmPath, e);
            return false;
        } finally {
            wav.delete();
        }
    }

    private static void writeWav(File pcm, File wav) throws Exception {
        int dataLength = (int) pcm.length();
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLength)
                .put("WAVE".getBytes(StandardCharsets.US_ASCII)).put("fmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLength);
        try (InputStream in = new FileInputStream(pcm);
             OutputStream out = new BufferedOutputStream(new FileOutputStream(wav))) {
            out.write(header.array());
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
    }
}
