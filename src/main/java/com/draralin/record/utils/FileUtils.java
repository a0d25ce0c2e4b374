package com.draralin.record.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies bundled assets into the app's external files folder (e.g. the mind-map page "jsmindmap").
 */
public class FileUtils {
    private static FileUtils instance;
    private final Context context;

    private FileUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized FileUtils getInstance(Context context) {
        if (instance == null) {
            instance = new FileUtils(context);
        }
        return instance;
    }

    /** Copies the asset folder (or file) assetPath to getExternalFilesDir(null)/destPath. */
    public void copyAssets(String assetPath, String destPath) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        try {
            copy(context.getAssets(), assetPath, new File(root, destPath));
        } catch (IOException e) {
            LogUtils.logError("FileUtils", "copyAssets " + assetPath, e);
        }
    }

    private void copy(AssetManager assets, String assetPath, File dest) throws IOException {
        String[] children = assets.list(assetPath);
        if (children != null && children.length > 0) {
            dest.mkdirs();
            for (String child : children) {
                copy(assets, assetPath + "/" + child, new File(dest, child));
            }
            return;
        }
        try (InputStream in = assets.open(assetPath)) {
            File parent = dest.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (OutputStream out = new FileOutputStream(dest)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
        }
    }
}
