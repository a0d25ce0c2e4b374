// Stand-in for PictureSelector 2.2.x (com.luck.picture.lib, JitPack only; the served 2.7.x has another API): media types.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    public static int ofImage() {
        return 1;
    }
}
