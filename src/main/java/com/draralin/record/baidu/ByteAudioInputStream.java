/*
 * Adapts a CustomAndroidAudioGenerator to an InputStream. Each bulk read copies from one buffer
 * returned by the generator and returns -1 once the generator reports it is finished. The
 * generator is assigned directly to the package field before any read. A positive wake time makes
 * a read sleep until that moment before it fetches audio.
 */
package com.draralin.record.baidu;

import android.util.Log;

import com.draralin.record.record.CustomAndroidAudioGenerator;

import java.io.IOException;
import java.io.InputStream;

/**
 * 封装安卓录音的输入流
 */
public class ByteAudioInputStream extends InputStream {

    // 这里对Android系统录音做个封装获得
    CustomAndroidAudioGenerator audioGenerator;

    private long wakeTime = -1;

    private long totalSleepTime = 0;

    @Override
    public void close() throws IOException {
        super.close();
        Log.i("ByteAudioInputStream", "time sleeped " + totalSleepTime);

    }

    /**
     * 不支持单字节读取
     */
    @Override
    public int read() throws IOException {
        throw new UnsupportedOperationException();
    }


    /**
     * 从音频源读取音频数据到输入流中，返回音频源本次数据的长度
     */
    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // The cap limits each read to at most 640 bytes. For example, a request for 4096 bytes is
        // cut to 640, and if readBuffer then returns 320 bytes only 320 are copied.
        if (length >= 640) {
            length = 640;

        }

        // 设置了唤醒时间时，先等待到该时间
        long sleepTime = 0;
        if (wakeTime > 0) {
            try {
                sleepTime = wakeTime - System.currentTimeMillis();
                if (sleepTime > 0) {
                    Log.i("ByteAudioInputStream", "will sleep " + sleepTime);
                    Thread.sleep(sleepTime);
                    totalSleepTime += sleepTime; // 统计用

                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }


        // 录音已结束则返回 -1
        if (audioGenerator.isFinished()) {
            return -1;
        }
        byte[] data = audioGenerator.readBuffer();
        // Any bytes in the returned buffer beyond len are dropped, not kept for the next read.
        int len = Math.min(data.length, length);
        System.arraycopy(data, 0, buffer, offset, len);
        return len;

    }
}
