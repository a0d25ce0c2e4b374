// Stand-in for PictureSelector 2.2.x (com.luck.picture.lib, JitPack only; the served 2.7.x has another API): the entry point and the picked result.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.model.PictureSelectionModel;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    private static Context appContext;
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType);
    }

    /** The picked images, each copied to the app's cache (path and compressPath name the copy). */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        // Unlike PictureSelector 2.2.x, which returns the selection its own gallery activity put
        // in the intent, this stub reads the system picker's ClipData or single data URI and
        // copies each item into the cache.
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            File copy = PictureFileUtils.copyToCache(appContext, uri);
            LocalMedia media = new LocalMedia(copy != null ? copy.getPath() : uri.toString());
            if (copy != null && data.getBooleanExtra(PictureSelectionModel.EXTRA_COMPRESS, false)) {
                media.setCompressPath(PictureFileUtils.compress(appContext, copy));
            }
            result.add(media);
        }
        return result;
    }
}
