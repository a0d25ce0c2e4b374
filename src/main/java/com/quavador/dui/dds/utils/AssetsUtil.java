/*
 * Copies single files out of the app's bundled assets (or from the file system) and unpacks zip
 * archives into directories, using a companion ".md5sum" text as a marker that decides whether an
 * earlier extraction can be reused. The extract methods first read the expected checksum text,
 * delete any previous output, check free internal storage, unzip through unzip2, and write the
 * checksum marker only after the unzip succeeds. shouldExtract reads the same marker path that
 * extractResourceTo writes, so callers can check it before extracting. All copying goes through
 * copyStream, and every zip entry path is resolved through entryFile.
 */
package com.quavador.dui.dds.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;

import com.quavador.ailog.AILog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * assets文件解压拷贝
 */
public class AssetsUtil {
    /**
     * Tag passed to every AILog call in this class.
     */
    private static String logTag = "AIOS-AssetsUtil";
    /**
     * Chunk size in bytes for stream copies and for the zip input buffer.
     */
    private static int bufferSize = 4096;

    /**
     * Returns the absolute path of the copy, or null if anything fails (for example a missing
     * asset), because every exception is caught and logged. An empty or null target keeps the
     * asset's own name, so ("a.bin", null) yields targetDir/a.bin.
     */
    public static String copyAsset(Context ctx, File targetDir, String name, String target) {
        try {
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }
            File targetFile = new File(targetDir, TextUtils.isEmpty(target) ? name : target);//合并路径
            AILog.debug(logTag, "<><><>--name:" + name);
            copyStream(ctx.getAssets().open(name), targetFile);
            return (targetFile.getAbsolutePath());
        } catch (Exception e) {
            AILog.errorWithTrace(logTag, "failed to copyFileToTarget", e);
        }
        return null;
    }

    /**
     * Prefers a readable regular file at the path nameEtc and otherwise falls back to the asset
     * called name; either way the result is written to targetDir/name. Unlike copyAsset, targetDir
     * is not created here, so it must already exist or the copy fails and null is returned.
     */
    public static String copyAssetOrFile(Context ctx, File targetDir, String name, String nameEtc) {
        try {
            File targetFile = new File(targetDir, name);
            File file = new File(nameEtc);
            if (file.isFile() && file.canRead()) {
                AILog.debug(logTag, "<><><>--nameEtc:" + nameEtc);
                copyStream(new FileInputStream(file), targetFile);
            } else {
                AILog.debug(logTag, "<><><>--name:" + name);
                copyStream(ctx.getAssets().open(name), targetFile);
            }
            return (targetFile.getAbsolutePath());
        } catch (Exception e) {
            AILog.errorWithTrace(logTag, "failed to copyFileToTarget", e);
        }
        return null;
    }

    /**
     * Both streams are always closed, and the input is closed even if creating the output file
     * throws, because of the outer finally. The loop stops on the first read that returns zero or
     * less.
     */
    public static void copyStream(InputStream stream, File file)
            throws Exception {
        byte[] buffer = new byte[bufferSize];

        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                int len;
                while ((len = stream.read(buffer, 0, bufferSize)) > 0) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            stream.close();
        }
    }

    /**
     * Unpacks asset zipName into the app files directory, in a folder named after the zip without
     * its extension, and returns that folder's path. If isCheckMd5sum is false, nothing happens
     * and null is returned. Any failure, including a missing ".md5sum" asset, is caught and also
     * returns null.
     */
    public static String extractResource(Context ctx, String zipName,
                                         boolean isCheckMd5sum, int delayExtract, long requiredSize) {
        if (isCheckMd5sum) {
            try {
                // Removes only the last extension: "res.zip" becomes "res", "a.b.zip" becomes
                // "a.b", and a name with no dot is unchanged.
                String targetDirName = zipName.replaceAll("\\.[^.]*$", "");
                File dataDir = getInternalFilesDir(ctx);
                File unzipDir = new File(dataDir, targetDirName);
                String origin = readAssetText(ctx, zipName + ".md5sum");
                if (TextUtils.isEmpty(origin)) {
                    throw new AndroidRuntimeException(zipName
                            + ".md5sum file not exist in assets!!!!");
                }
                AILog.info(logTag, "MD5 of origin Bin: " + origin);
                // The marker lives inside the output folder, so it is removed along with the
                // folder by deleteRecursively.
                File md5file = new File(unzipDir, ".md5sum");// 用于比较
                if (unzipDir.isDirectory()) {
                    if (md5file.isFile()) {
                        String content = readTextFile(md5file);
                        AILog.info(logTag, ".md5sum exist:" + content);
                        // Reuse happens only when the stored marker text equals the asset's text
                        // exactly; any other case falls through and wipes the folder.
                        if (content.equals(origin)) {
                            return (unzipDir.getAbsolutePath());
                        }
                    }
                    // 内容不同，则需要重新解压需要删除之前的文件
                    deleteRecursively(unzipDir);
                }

                AILog.info(logTag, "delay before unzip: " + delayExtract);
                Thread.sleep(delayExtract);// 解压前延时
                AILog.info(logTag, "unzip() =====>");
                AILog.info(logTag, "internalMemorySize()=" + getInternalMemorySize() + ",  reuqiredSize=" + requiredSize);
                // A requiredSize of zero or less turns the free-space check off.
                if (getInternalMemorySize() < requiredSize && requiredSize > 0) {
                    AILog.error(logTag, "Internal Storage size is too small for aios. Intall failed!!!");
                    return null;
                }
                long time = System.currentTimeMillis();
                unzip2(ctx.getAssets().open(zipName), unzipDir);
                AILog.info(logTag, "<=====unzip()" + (System.currentTimeMillis() - time));
                // The marker is written only after unzip2 returns, so an interrupted extraction
                // leaves no marker and the next call extracts again.
                writeTextFile(md5file, origin);
                AILog.info(logTag, "extract done");
                return (unzipDir.getAbsolutePath());
            } catch (Exception e) {
                AILog.errorWithTrace(logTag, "failed to extract resource", e);
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Like extractResource, but it unpacks into the given targetDir and keeps the marker and a
     * copy of the zip in cacheDir. A zipName starting with "/" is read as an absolute file path,
     * and any other name as an asset. Only IOException is caught here; the AndroidRuntimeException
     * thrown when the checksum text is empty reaches the caller.
     */
    public static String extractResourceTo(Context ctx, String zipName,
                                           String targetDir, long requiredSize, String cacheDir) {
        String targetDirName = zipName.replaceAll("\\.[^.]*$", "");
        File unzipDir = new File(targetDir);
        try {
            String origin;
            if (!zipName.startsWith("/")) {
                origin = readAssetText(ctx, zipName + ".md5sum");
            } else {
                origin = readFileText(ctx, zipName + ".md5sum");
            }
            if (TextUtils.isEmpty(origin)) {
                throw new AndroidRuntimeException(zipName
                        + ".md5sum file not exist in assets!!!!");
            }
            AILog.info(logTag, "MD5 of origin Bin: " + origin);
            File md5file;
            // The marker is named after the last path segment, so "/sdcard/x/res.zip" gives
            // cacheDir/res.zip.md5sum; shouldExtract builds the same name.
            if (zipName.contains("/")) {
                String[] s = zipName.split("/");
                md5file = new File(cacheDir, s[s.length - 1] + ".md5sum");
            } else {
                md5file = new File(cacheDir, zipName + ".md5sum");
            }

            // 删除之前解压的文件
            if (unzipDir.isDirectory()) {
                // Any earlier output is always removed here; checking whether a reuse is possible
                // is left to shouldExtract.
                deleteRecursively(unzipDir);
            }

            AILog.info(logTag, "unzip() =====>");
            AILog.info(logTag, "internalMemorySize()=" + getInternalMemorySize()
                    + ",  reuqiredSize=" + requiredSize);
            if (getInternalMemorySize() < requiredSize && requiredSize > 0) {
                AILog.error(logTag, "Internal Storage size is too small for aios. Intall failed!!!");
                return null;
            }
            long time = System.currentTimeMillis();


            if (!zipName.startsWith("/")) {
                unzip2(ctx.getAssets().open(zipName), unzipDir);
            } else {
                File file = new File(zipName);
                FileInputStream fis = new FileInputStream(file);
                unzip2(fis, unzipDir);
            }

            AILog.info(logTag, "<=====unzip()" + (System.currentTimeMillis() - time));

            AILog.info(logTag, "extract done");
            File config = new File(cacheDir);
            String path = "";
            if (zipName.contains("/")) {
                String[] split = zipName.split("/");
                // For a path, the zip is copied into cacheDir under its last segment, read from
                // the file if it is readable and otherwise from an asset with that short name.
                path = copyAssetOrFile(ctx, config, split[split.length - 1], zipName);
            } else {
                path = copyAsset(ctx, config, zipName, null);
            }

            // If the copy fails, the marker is not written, so a later shouldExtract still returns
            // true.
            if (TextUtils.isEmpty(path)) {
                AILog.debug(logTag, "failed to copy " + zipName + " to " + cacheDir);
                return null;
            }
            writeTextFile(md5file, origin);
            return unzipDir.getAbsolutePath();
        } catch (IOException e) {
            AILog.warnWithTrace(logTag, "failed to extract resource", e);
        }
        return null;

    }


    /**
     * 单位字节
     */
    public static long getInternalMemorySize() {
        // Long.MAX_VALUE is the result when StatFs fails, so size checks against it then pass.
        long size = Long.MAX_VALUE;
        try {
            StatFs sf = new StatFs(Environment.getDataDirectory().getPath());
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            // Free bytes are available blocks times block size, for example 1000 blocks of 4096
            // bytes give 4,096,000.
            size = availCount * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }


    /**
     * Returns the asset's lines joined with '\n' and no trailing newline, so "abc\n" reads as
     * "abc". Returns null if the asset cannot be opened or read.
     */
    public static String readAssetText(Context ctx, String name) {
        BufferedReader bin = null;
        try {
            StringBuilder content = new StringBuilder();
            InputStream is = ctx.getAssets().open(name);
            bin = new BufferedReader(new InputStreamReader(is));
            String line;
            boolean first = true;
            while ((line = bin.readLine()) != null) {
                if (first)
                    first = false;
                else
                    content.append('\n');

                content.append(line);
            }
            return content.toString();
        } catch (java.io.IOException e) {
            AILog.debug(logTag, "Error opening asset " + name);
        } finally {
            if (bin != null)
                try {
                    bin.close();
                } catch (java.io.IOException e) {
                    AILog.debug(logTag, "Error closing asset " + name);
                }
        }

        return null;
    }

    /**
     * Same line joining as readAssetText, but it reads from the absolute path name; null on
     * IOException.
     */
    public static String readFileText(Context ctx, String name) {
        BufferedReader bin = null;
        try {
            StringBuilder content = new StringBuilder();
            File file = new File(name);
            FileInputStream fis = new FileInputStream(file);
            bin = new BufferedReader(new InputStreamReader(fis));
            String line;
            boolean first = true;
            while ((line = bin.readLine()) != null) {
                if (first)
                    first = false;
                else
                    content.append('\n');

                content.append(line);
            }
            return content.toString();
        } catch (java.io.IOException e) {
            AILog.debug(logTag, "Error opening asset " + name);
        } finally {
            if (bin != null)
                try {
                    bin.close();
                } catch (java.io.IOException e) {
                    AILog.debug(logTag, "Error closing asset " + name);
                }
        }

        return null;
    }

    /**
     * Returns false only when the marker in cacheDir exists and its text equals the current
     * checksum text. A missing marker or any difference returns true. The contents of targetDir
     * are not inspected.
     */
    public static boolean shouldExtract(Context ctx, String zipName, String targetDir, String cacheDir) throws IOException {
        String targetDirName = zipName.replaceAll("\\.[^.]*$", "");
        File unzipDir = new File(targetDir);
        String origin;
        if (!zipName.startsWith("/")) {
            origin = readAssetText(ctx, zipName + ".md5sum");
        } else {
            origin = readFileText(ctx, zipName + ".md5sum");
        }
        if (TextUtils.isEmpty(origin)) {
            throw new AndroidRuntimeException(zipName
                    + ".md5sum file not exist in assets!!!!");
        }
        AILog.info(logTag, "MD5 of origin Bin: " + origin);
        File md5file;
        if (zipName.contains("/")) {
            String[] s = zipName.split("/");
            md5file = new File(cacheDir, s[s.length - 1] + ".md5sum");
        } else {
            md5file = new File(cacheDir, zipName + ".md5sum");
        }

        if (md5file.isFile()) {
            String content = readTextFile(md5file);
            AILog.info(logTag, ".md5sum exist:" + content);
            if (content.equals(origin)) {
                AILog.info(logTag, "md5sum is same, already extracted");
                return false;
            }
        }
        return true;
    }


    /**
     * Lines are concatenated with no separator, so a marker file holding "abc\n" reads back as
     * "abc".
     */
    private static String readTextFile(File file) throws IOException {
        StringBuffer strbuffer = new StringBuffer();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            String str;
            while ((str = reader.readLine()) != null) {
                strbuffer.append(str);
            }
        } finally {
            reader.close();
        }
        return strbuffer.toString();
    }

    /**
     * Depth first: the contents of each subdirectory are removed before the subdirectory itself,
     * and dir is removed last. Input that is not a directory is left untouched.
     */
    private static void deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            File files[] = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteRecursively(files[i]);
                }
                files[i].delete();
            }
            dir.delete();
        }
    }

    public static File getInternalFilesDir(Context ctx) {
        return ctx.getFilesDir();
    }

    /**
     * Creates directory entries and the missing parent folders of file entries, then streams each
     * file in bufferSize chunks. Both the zip stream and the caller's stream are closed when it
     * finishes or throws.
     */
    private static void unzip2(InputStream is, File dir) throws IOException {

        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is, bufferSize));
        try {
            ZipEntry entry;
            AILog.info(logTag, "BufferSize:" + bufferSize);
            while ((entry = zis.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    File dir2 = entryFile(dir, entry.getName());
                    dir2.mkdirs();
                } else {
                    File file = entryFile(dir, entry.getName());//合成压缩包内部文件路径
                    File parentDir = file.getParentFile();//获取父目录
                    if (parentDir != null && !parentDir.exists()) {//如果父目录不存在
                        parentDir.mkdirs();
                    }
                    byte[] buffer = new byte[bufferSize];
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        int count, offset = 0;
                        while ((count = zis.read(buffer, 0, bufferSize)) > 0) {
                            out.write(buffer, offset, count);
                        }
                        out.flush();
                    } finally {
                        out.close();
                    }
                    AILog.info(logTag, file.getAbsolutePath());
                }
            }
        } finally {
            zis.close();
            is.close(); // close asset InputStream
        }
    }

    /**
     * Resolves an entry name under dir and throws IOException if the canonical path lands outside
     * it, which aborts the whole unzip. For example, "../x" under /d/res resolves to /d/x, which
     * lacks the "/d/res/" prefix and is rejected.
     */
    private static File entryFile(File dir, String name) throws IOException {
        File file = new File(dir, name);
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The trailing separator is added so that a sibling such as /d/res2 does not pass as being
        // under /d/res.
        if (!filePath.equals(dirPath) && !filePath.startsWith(dirPath + File.separator)) {
            throw new IOException("Zip entry is outside of the target dir: " + name);
        }
        return file;
    }

    private static void writeTextFile(File file, String str) throws java.io.IOException {

        // FileWriter replaces any existing contents of the file.
        FileWriter out = new FileWriter(file);
        try {
            out.write(str);
        } finally {
            out.close();
        }
    }

    /**
     * Convenience form with the checksum check turned on; the int requiredSize is widened to long.
     */
    public static String extractAsset(Context ctx, String zipName, int delayExtract, int requiredSize) {
        return extractResource(ctx, zipName, true, delayExtract, requiredSize);
    }
}
