package com.quavador.libbase.file;

import com.quavador.dui.dds.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * File operation tool class.
 */
public final class FileIOUtils {
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Throws even when called through reflection, so the class stays a static-only holder.
     */
    private FileIOUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Whether the content is null, empty or whitespace only.
     *
     * @param content Content
     * @return true: It's blank. false: it's not blank.
     */
    private static boolean isBlank(String content) {
        if (content == null) {
            return true;
        }
        for (int i = 0, len = content.length(); i < len; i++) {
            if (!Character.isWhitespace(content.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static int BUFFER_SIZE = 8192;

    /**
     * Reads a text file; returns null when it is missing or cannot be read.
     */
    public static String readFile(File file, String charsetName) {
        // A null or missing file yields null, as does any read failure, including an unknown
        // charset name.
        if (!isFileExists(file)) return null;
        BufferedReader reader = null;
        try {
            StringBuilder sb = new StringBuilder();
            // A blank charset name falls back to the platform default charset.
            if (isBlank(charsetName)) {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            } else {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charsetName));
            }
            String line;
            // readLine strips \n, \r or \r\n, so every line ending is rewritten with the system
            // line separator.
            while ((line = reader.readLine()) != null) {
                sb.append(line).append(LINE_SEPARATOR);
            }
            if (sb.length() == 0) return "";
            // Remove the trailing line separator
            return sb.delete(sb.length() - LINE_SEPARATOR.length(), sb.length()).toString();
        } catch (Exception e) {
            return null;
        } finally {
            FileUtils.closeQuietly(reader);
        }
    }

    /**
     * Write files from byte arrays by Channel
     *
     * @param file   File
     * @param bytes  byte
     * @param append Whether appending
     * @param force  Whether it is forced to write to disk
     * @return true: success false: failure
     */
    public static boolean writeFileFromBytesByChannel(File file, byte[] bytes, boolean append, boolean force) {
        if (bytes == null || file == null) return false;
        FileChannel fc = null;
        try {
            fc = new FileOutputStream(file, append).getChannel();
            // Without append the stream has already truncated the file, so size is 0. With append,
            // this moves the position to the end.
            fc.position(fc.size());
            fc.write(ByteBuffer.wrap(bytes));
            if (force) {
                // Passing true also flushes file metadata, not just content.
                fc.force(true);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            FileUtils.closeQuietly(fc);
        }
    }


    /**
     * Get files based on file paths
     *
     * @param filePath File path
     * @return File
     */
    private static File getFileByPath(String filePath) {
        // Blank paths map to null, which readFile treats as a missing file.
        return isBlank(filePath) ? null : new File(filePath);
    }


    /**
     * Whether the file is non-null and exists.
     *
     * @param file 文件
     * @return 是否存在
     */
    private static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    /**
     * Reads a text file by path with the default charset.
     */
    public static String readFile(String filePath) {
        return readFile(getFileByPath(filePath), null);
    }

    /**
     * Writes bytes to the file at the given path by Channel.
     */
    public static boolean writeFileFromBytesByChannel(String filePath, byte[] bytes, boolean isAppend, boolean isForce) {
        return writeFileFromBytesByChannel(getFileByPath(filePath), bytes, isAppend, isForce);
    }

}
