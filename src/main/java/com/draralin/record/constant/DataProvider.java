package com.draralin.record.constant;

import android.content.Context;

import com.draralin.record.utils.ResourcesUtils;
import com.xuexiang.xutil.XUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the first-run guide: the drawables guide_zh_1..3 / guide_en_1..3 (ids for XUI's
 * BaseGuideActivity), looked up by name; a missing one is left out.
 */
public class DataProvider {

    public static List<Object> getChineseGuideImages() {
        return guideImages("guide_zh_");
    }

    public static List<Object> getEnglishGuideImages() {
        return guideImages("guide_en_");
    }

    private static List<Object> guideImages(String prefix) {
        Context context = XUtil.getContext();
        List<Object> images = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            int id = ResourcesUtils.getDrawableId(context, prefix + i);
            if (id != 0) {
                images.add(id);
            }
        }
        return images;
    }
}
