package com.quavador;

import com.quavador.kernel.Speex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * PCM to Ogg encoder of the cloud dialogue, on the speex library's pcm2ogg mode (Speex type 1).
 * encode returns the Ogg bytes ready so far, flush what is left at the end of a stream.
 */
public class OggEncoder {

    private final int quality;
    private Speex speex;
    private final byte[] output = new byte[64 * 1024];

    public OggEncoder(int quality) {
        this.quality = quality;
    }

    private Speex encoder() {
        if (speex == null) {
            speex = new Speex();
            speex.init(1, "{\"quality\":" + quality + "}");
        }
        return speex;
    }

    public byte[] encode(byte[] pcm) {
        int size = encoder().feed(pcm, output.length, output);
        return size > 0 ? Arrays.copyOf(output, size) : new byte[0];
    }

    public List<byte[]> flush() {
        List<byte[]> list = new ArrayList<>();
        if (speex != null) {
            // an empty feed ends the stream and gives the encoder's last pages
            int size = speex.feed(new byte[0], output.length, output);
            if (size > 0) {
                list.add(Arrays.copyOf(output, size));
            }
        }
        return list;
    }

    public void pause() {
        release();
    }

    public void reset() {
        release();
    }

    public void release() {
        if (speex != null) {
            speex.destroy();
            speex = null;
        }
    }
}
