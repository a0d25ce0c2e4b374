package com.quavador.ddsupload;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The worker the log uploader sends its batches on; it runs between start() and stop().
 */
public class UploadService {

    private static volatile UploadService instance;
    private ExecutorService executor;

    private UploadService() {
    }

    public static UploadService getInstance(Context context) {
        if (instance == null) {
            synchronized (UploadService.class) {
                if (instance == null) {
                    instance = new UploadService();
                }
            }
        }
        return instance;
    }

    public synchronized void start() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public synchronized void stop() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * @return false when the service is stopped and the task was not taken
     */
    synchronized boolean submit(Runnable task) {
        if (executor == null) {
            return false;
        }
        executor.execute(task);
        return true;
    }
}
