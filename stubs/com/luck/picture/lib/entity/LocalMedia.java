// Stand-in for PictureSelector 2.2.x (com.luck.picture.lib, JitPack only; the served 2.7.x has another API): a picked file.
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private String path;
    private String compressPath;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** The compressed copy, or the picked file when it was not compressed. */
    public String getCompressPath() {
        return compressPath != null ? compressPath : path;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
