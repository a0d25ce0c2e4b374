package com.quavador.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a stream into a file.
 */
public class FileIOUtil {

    /**
     * Copies the stream into the file (created with its parent directories) and closes it.
     *
     * @return true when all of it was written
     */
    public static boolean writeFileFromStream(File file, InputStream is, boolean append) {
        if (file == null || is == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try (InputStream in = is; OutputStream out = new BufferedOutputStream(new FileOutputStream(file, append))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
