/*
 * Copies a single asset file, or a whole asset directory tree, to a filesystem path, recursing
 * through subdirectories. copyAssets returns 0 on completion, and -1 for a null context or when an
 * exception is caught.
 */
package com.quavador.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AssetCopier {

    public static byte[] ZIP_MAGIC;
    public static String path = null;

    static {
        ZIP_MAGIC = new byte[] { 'P', 'K', 3, 4 };
    }

    public static int copyAssets(Context context, String assetsSrc, String des) {
        if (context == null) return -1;
        try {
            // A non-empty listing marks a directory. An empty listing, as for a plain file, an
            // empty directory or a missing name, takes the file branch and relies on open.
            String list[] = context.getAssets().list(assetsSrc);
            if (list.length > 0) {//如果是目录
                File file = new File(des);
                file.mkdirs();
                for (String assetFile : list) {
                    // Paths are joined with "/", so the asset "models/a.bin" is written to des +
                    // "/a.bin" when assetsSrc is "models".
                    copyAssets(context, assetsSrc + "/" + assetFile, des + "/" + assetFile);
                }
            } else {//如果是文件
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = context.getAssets().open(assetsSrc);
                    fos = new FileOutputStream(new File(des));
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    while ((byteCount = is.read(buffer)) != -1) {//循环从输入流读取 buffer字节
                        fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                    }
                    fos.flush();//刷新缓冲区
                } finally {
                    // The nested finally closes the output stream even if closing the input stream
                    // throws.
                    try {
                        if (is != null) is.close();
                    } finally {
                        if (fos != null) fos.close();
                    }
                }
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
