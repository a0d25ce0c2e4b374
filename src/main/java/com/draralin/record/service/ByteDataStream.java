/*
 * Feeds audio from a CustomAndroidAudioGenerator into a pull-mode speech SDK stream. Each read
 * copies the generator's next chunk into the SDK's buffer.
 */
package com.draralin.record.service;

import com.draralin.record.record.CustomAndroidAudioGenerator;
import com.microsoft.cognitiveservices.speech.audio.PullAudioInputStreamCallback;

public class ByteDataStream extends PullAudioInputStreamCallback {
    CustomAndroidAudioGenerator generator;

    public ByteDataStream(CustomAndroidAudioGenerator generator) {
        this.generator = generator;
    }


    @Override
    public int read(byte[] dataBuffer) {
        byte[] data = generator.getAudioData();
        if (data != null) {
            // Copies the whole chunk, so a chunk longer than dataBuffer makes System.arraycopy
            // throw IndexOutOfBoundsException.
            System.arraycopy(data, 0, dataBuffer, 0, data.length);
            return data.length;
        }
        // With no chunk available, the read reports zero bytes.
        return 0;
    }

    @Override
    public void close() {

    }
}
