package com.draralin.record.record;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Carries the pen's decoded PCM from the device service to the speech recognisers: writers queue
 * chunks, readers take them in order until the generator is stopped and drained.
 */
public class CustomAndroidAudioGenerator {

    public interface HandelListener {
        /** The number of chunks waiting to be read. */
        void onSpeedChanged(int speed);
    }

    private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
    private final HandelListener listener;
    private final int asrType;
    private volatile boolean closed = true;

    public CustomAndroidAudioGenerator(HandelListener listener, int asrType) {
        this.listener = listener;
        this.asrType = asrType;
    }

    public void start() {
        queue.clear();
        closed = false;
    }

    public void stop() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    /** True once stopped and every queued chunk has been read. */
    public boolean isFinished() {
        return closed && queue.isEmpty();
    }

    public void write(byte[] data) {
        writeBuff(data, true);
    }

    /** Queues a copy of the data, or the array itself when copy is false. */
    public void writeBuff(byte[] data, boolean copy) {
        if (closed || data == null || data.length == 0) {
            return;
        }
        queue.offer(copy ? data.clone() : data);
        if (listener != null) {
            listener.onSpeedChanged(queue.size());
        }
    }

    /** The next chunk; waits for one while running and gives an empty array once finished. */
    public byte[] readBuffer() {
        byte[] data = take();
        return data == null ? new byte[0] : data;
    }

    public byte[] readFrame() {
        return readBuffer();
    }

    /** The next chunk, or null once finished. */
    public byte[] getAudioData() {
        return take();
    }

    private byte[] take() {
        try {
            while (true) {
                byte[] data = queue.poll(100, TimeUnit.MILLISECONDS);
                if (data != null || closed) {
                    return data != null ? data : queue.poll();
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
