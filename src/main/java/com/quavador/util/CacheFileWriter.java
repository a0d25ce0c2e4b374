/*
 * Writes byte chunks into one file. The first write after construction or after close creates the
 * parent directories and opens the file, replacing what it held. Later writes reuse that stream
 * until close.
 */
package com.quavador.util;

import android.content.Context;

import com.quavador.ailog.AILog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bytes into a cache file, creating its directory; the file is opened on the first write.
 */
public class CacheFileWriter {

    private final Context context;
    private String path;
    private FileOutputStream out;

    public CacheFileWriter(Context context) {
        this.context = context;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * setPath must come before the first write. Failures are logged, not thrown, so the caller is
     * not told that a chunk was lost.
     */
    public void write(byte[] data) {
        try {
            if (out == null) {
                File file = new File(path);
                File dir = file.getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
                out = new FileOutputStream(file);
            }
            out.write(data);
        } catch (IOException e) {
            AILog.error("CacheFileWriter", "write " + path + " failed: " + e.getMessage());
        }
    }

    public void close() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Cleared so that the next write opens the file again, starting it over.
            out = null;
        }
    }
}
