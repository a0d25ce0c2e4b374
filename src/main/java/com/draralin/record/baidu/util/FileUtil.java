/*
 * Copies a file from the APK assets to a path on disk, and finds or creates the directory for
 * offline TTS resources. copyAssetFile streams the asset in 1 KB chunks and returns whether it
 * wrote anything. getModelDir tries a baiduTTS folder under the app's external files directory
 * first, then a second location, and creates each through createDir.
 */
package com.draralin.record.baidu.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 用于将离线资源从Apk的asset目录复制到文件系统
 */
public class FileUtil {

    public static boolean copyAssetFile(AssetManager assetManager, String srcFileName,
                                        String desFileName, boolean isCover) throws IOException {
        File desFile = new File(desFileName);

        // When isCover is false and the destination exists, the file is left untouched and false
        // is returned; when isCover is true it is overwritten.
        if (!isCover && desFile.exists()) {
            return false;
        }

        InputStream srcFileIs = null;
        FileOutputStream desFileStream = null;

        try {
            final int bufferSize = 1024;
            srcFileIs = assetManager.open(srcFileName);
            desFileStream = new FileOutputStream(desFileName);

            byte[] buffer = new byte[bufferSize];

            while (true) {
                // read returns -1 at end of stream, which ends the loop; each count writes exactly
                // that many bytes, so a 2500-byte asset is written as 1024, 1024 and 452.
                int byteCount = srcFileIs.read(buffer, 0, bufferSize);
                if (byteCount < 0) {
                    break;
                }
                desFileStream.write(buffer, 0, byteCount);
            }
        } finally {
            // The output is closed first and the input in an inner finally, so the input still
            // closes if closing the output throws.
            if (desFileStream != null) {
                try {
                    desFileStream.close();
                } finally {
                    if (srcFileIs != null) {
                        srcFileIs.close();
                    }
                }
            } else if (srcFileIs != null) {
                srcFileIs.close();
            }

        }

        return true;
    }

    /**
     * 获取离线资源目录，不存在时创建
     *
     * @param context 上下文
     * @return 资源目录路径
     */
    public static String getModelDir(Context context) {
        String tmpDir;
        File sampleDir;

        sampleDir = context.getExternalFilesDir(null);
        tmpDir = sampleDir.toString()+"/baiduTTS";
        if (!createDir(tmpDir)) {
            sampleDir = context.getExternalFilesDir("baiduTTS");
            tmpDir = sampleDir.getAbsolutePath();
            if (!createDir(tmpDir)) {
                throw new RuntimeException("create model resources dir failed :" + tmpDir);
            }
        }

        return tmpDir;
    }

    /**
     * Returns true if the path already exists, even as a file, or if mkdirs creates it along with
     * its missing parents.
     */
    public static boolean createDir(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            return dir.mkdirs();
        }
        return true;
    }
}
