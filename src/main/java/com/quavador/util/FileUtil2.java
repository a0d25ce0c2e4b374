/*
 * Null-tolerant helpers for testing, creating, deleting and copying files given as a File or a
 * path string. String overloads go through toFile, which maps a blank path to null. Each File
 * method returns false for null, so a blank path gives false instead of throwing. Copying never
 * overwrites an existing destination file, and it creates missing parent directories first.
 */
package com.quavador.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public final class FileUtil2 {

    private static final String LINE_SEPARATOR;
    private static final char[] HEX_DIGITS;

    static {
        LINE_SEPARATOR = System.getProperty("line.separator");
        HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    }

    // 复制文件，deleteSrc 为 true 时复制成功后删除源文件
    private static boolean copyFileInternal(File srcFile, File destFile, boolean deleteSrc) {
        boolean result = false;
        if (srcFile != null && destFile != null) {
            if (srcFile.exists() && srcFile.isFile()) {
                // A destination with no parent component, such as new File("out.txt"), has a null
                // parent, which mkdirs rejects, so that copy returns false.
                if (destFile.exists() && destFile.isFile()) {
                    return false;
                } else if (!mkdirs(destFile.getParentFile())) {
                    return false;
                } else {
                    try {
                        // With deleteSrc, && short-circuits so the source is deleted only after
                        // the write reports success; a failed delete still makes the result false.
                        if (FileIOUtil.writeFileFromStream(destFile, new FileInputStream(srcFile), false) && (!deleteSrc || deleteFile(srcFile))) {
                            result = true;
                        }

                        return result;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Null, "" and whitespace-only strings such as " \t" count as blank.
     */
    private static boolean isBlank(String text) {
        if (text == null) {
            return true;
        } else {
            int length = text.length();

            for (int index = 0; index < length; ++index) {
                if (!Character.isWhitespace(text.charAt(index))) {
                    return false;
                }
            }

            return true;
        }
    }

    public static File toFile(String path) {
        return isBlank(path) ? null : new File(path);
    }

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    public static boolean exists(String path) {
        return exists(toFile(path));
    }

    public static boolean mkdirs(File dir) {
        // True if the directory already exists; false if the path exists as a regular file.
        return dir != null && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
    }

    public static boolean isFile(File file) {
        return exists(file) && file.isFile();
    }

    public static boolean isFile(String path) {
        return isFile(toFile(path));
    }

    public static boolean deleteFile(File file) {
        // Counts a missing file as deleted and returns true; an existing directory is not deleted
        // and gives false.
        return file != null && (!file.exists() || file.isFile() && file.delete());
    }

    public static boolean deleteFile(String path) {
        return deleteFile(toFile(path));
    }

    /**
     * The source is kept.
     */
    public static boolean copyFile(File srcFile, File destFile) {
        return copyFileInternal(srcFile, destFile, false);
    }

    public static boolean copyFile(String srcPath, String destPath) {
        return copyFile(toFile(srcPath), toFile(destPath));
    }

}
