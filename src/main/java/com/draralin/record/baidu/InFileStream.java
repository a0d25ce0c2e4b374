/*
 * Keeps a shared audio generator in static state, so the recogniser can get its audio stream
 * without arguments. setGenerator must run before createByteStream, which wraps that generator in
 * a new ByteAudioInputStream and stores it.
 */
package com.draralin.record.baidu;

import com.draralin.record.record.CustomAndroidAudioGenerator;

import java.io.InputStream;

public class InFileStream {
    private static String path;
    private static InputStream stream;
    private static CustomAndroidAudioGenerator generator;

    public static void reset() {
        // Only the path and stream are cleared; the generator is kept for later streams.
        path = null;
        stream = null;
    }

    public static void setGenerator(CustomAndroidAudioGenerator generator) {
        InFileStream.generator = generator;
    }

    /** The recogniser's audio, named by its "infile" parameter: the generator's PCM as a stream. */
    public static InputStream createByteStream() {
        ByteAudioInputStream byteStream = new ByteAudioInputStream();
        byteStream.audioGenerator = generator;
        stream = byteStream;
        return stream;
    }
}
