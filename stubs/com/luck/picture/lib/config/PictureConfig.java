// Stand-in for PictureSelector 2.2.x (com.luck.picture.lib, JitPack only; the served 2.7.x has another API): request code and selection modes.
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int MULTIPLE = 2;
}
