/*
 * Pull-mode speech SDK audio source that reads from an InputStream into the SDK's buffer. The
 * first time a read yields no bytes, it broadcasts ACTION_RECORD_PEN_FILE_TRANS_OVER locally. No
 * constructor sets inputStream or broadcastManager, so same-package code must assign both before
 * the first read.
 */
package com.draralin.record.service;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.microsoft.cognitiveservices.speech.audio.PullAudioInputStreamCallback;

import java.io.IOException;
import java.io.InputStream;

public class FileAudioStreamReader extends PullAudioInputStreamCallback {

    InputStream inputStream;
    int bytesRead;
    boolean endOfStream;
    LocalBroadcastManager broadcastManager;

    @Override
    public void close() {
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int read(byte[] dataBuffer) {
        try {
            // Get the next audio data.
            if((bytesRead = inputStream.read(dataBuffer, 0, dataBuffer.length)) > 0 || endOfStream){
                return  bytesRead;
            } else {
                // 文件读取结束，通知一次并稍作等待
                endOfStream = true;
                Intent stopIntent = new Intent("ACTION_RECORD_PEN_FILE_TRANS_OVER");
                broadcastManager.sendBroadcast(stopIntent);
                try {
                // Pauses 50 ms after the broadcast and ignores any interruption before returning.
                Thread.sleep(50);
                } catch (Exception ignored) {
                }
                return bytesRead;

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An IOException is printed and reported as 0 bytes.
        return 0;
    }
}
