/*
 * Supplies the guide pages for Chinese and English, three images each, in viewing order.
 */
package com.draralin.record.constant;

import com.draralin.record.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The pages of the first-run guide (drawable ids for XUI's BaseGuideActivity).
 */
public class DataProvider {

    public static List<Object> getChineseGuideImages() {
        // Each call builds a new mutable list, so a caller may change it without affecting later
        // calls.
        return new ArrayList<Object>(Arrays.asList(R.drawable.guide_zh_1, R.drawable.guide_zh_2, R.drawable.guide_zh_3));
    }

    public static List<Object> getEnglishGuideImages() {
        return new ArrayList<Object>(Arrays.asList(R.drawable.guide_en_1, R.drawable.guide_en_2, R.drawable.guide_en_3));
    }
}
