package com.draralin.record.utils;

import android.content.Context;

/**
 * Looks up bundled drawables by name (the avatars user_header_N).
 */
public class ResourcesUtils {

    /** The id of the drawable named name, 0 when there is none. */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getDrawableResId(Context context, String name) {
        return getDrawableId(context, name);
    }
}
