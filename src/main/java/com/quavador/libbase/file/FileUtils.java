package com.quavador.libbase.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Existence, listing, size and removal of files and directories, by path.
 */
public class FileUtils {

    private static File toFile(String path) {
        return path == null || path.isEmpty() ? null : new File(path);
    }

    public static boolean isFileExists(String path) {
        File file = toFile(path);
        return file != null && file.exists();
    }

    public static boolean isDir(String path) {
        File file = toFile(path);
        return file != null && file.isDirectory();
    }

    public static boolean isFile(String path) {
        File file = toFile(path);
        return file != null && file.isFile();
    }

    /**
     * @return true when the directory exists afterwards
     */
    public static boolean createOrExistsDir(String path) {
        File file = toFile(path);
        return file != null && (file.isDirectory() || (!file.exists() && file.mkdirs()));
    }

    /**
     * @return the entries of the directory sorted by name, or null when it is not a directory
     */
    public static List<File> listFilesInDir(String path) {
        File dir = toFile(path);
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return null;
        }
        Arrays.sort(files);
        return new ArrayList<>(Arrays.asList(files));
    }

    /**
     * @return true when the file is gone afterwards (also when it never existed)
     */
    public static boolean deleteFile(String path) {
        File file = toFile(path);
        return file != null && (!file.exists() || (file.isFile() && file.delete()));
    }

    /**
     * Deletes the directory and all it holds.
     *
     * @return true when the directory is gone afterwards (also when it never existed)
     */
    public static boolean deleteDir(String path) {
        File dir = toFile(path);
        return dir != null && deleteDir(dir);
    }

    private static boolean deleteDir(File dir) {
        if (!dir.exists()) {
            return true;
        }
        if (!dir.isDirectory()) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() ? !deleteDir(file) : !file.delete()) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * @return the total size in bytes of the files under the directory, 0 when it doesn't exist
     */
    public static long getFolderSize(String path) {
        File dir = toFile(path);
        return dir == null ? 0 : sizeOf(dir);
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += sizeOf(f);
            }
        }
        return size;
    }
}
