// Stand-in for PictureSelector 2.2.x (com.luck.picture.lib, JitPack only; the served 2.7.x has another API): file helpers of the picker.
package com.luck.picture.lib.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class PictureFileUtils {
    private static String appName = "PictureSelector";

    /** The folder name the picker's files are kept under. */
    public static void setAppName(String name) {
        appName = name;
    }

    private static File dir(Context context) {
        File dir = new File(context.getCacheDir(), appName);
        dir.mkdirs();
        return dir;
    }

    /** Copies the content to the cache; null when it can't be read. */
    public static File copyToCache(Context context, Uri uri) {
        File out = new File(dir(context), System.currentTimeMillis() + ".img");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    /** A JPEG of the image at most 1280 px on its long side, quality 80; the original path when it isn't an image. */
    public static String compress(Context context, File image) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), bounds);
        if (bounds.outWidth <= 0) {
            return image.getPath();
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        opts.inSampleSize = 1;
        while (longSide / opts.inSampleSize > 1280) {
            opts.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(image.getPath(), opts);
        if (bitmap == null) {
            return image.getPath();
        }
        File out = new File(dir(context), System.currentTimeMillis() + "_c.jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            return out.getPath();
        } catch (Exception e) {
            return image.getPath();
        } finally {
            bitmap.recycle();
        }
    }
}
