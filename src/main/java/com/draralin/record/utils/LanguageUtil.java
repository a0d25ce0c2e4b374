package com.draralin.record.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app language: the "defaultLanguage" setting ("zh_CN", "en_US", "ja_JP" ...) applied to the
 * resources of a screen or service.
 */
public class LanguageUtil {
    private final Context context;

    public LanguageUtil(Context context) {
        this.context = context;
    }

    /** Stores the system language as "defaultLanguage" when none is set yet, then applies it. */
    public void init() {
        String lang = SharedPreferencesUtil.getString("cySpName", "defaultLanguage", "");
        if (lang.length() == 0) {
            Locale system = Locale.getDefault();
            lang = "zh".equals(system.getLanguage()) ? "zh_CN" : "en_US";
            SharedPreferencesUtil.putString("cySpName", "defaultLanguage", lang);
        }
        applyLanguage();
    }

    /** Sets the locale of the stored language on the context's resources (and the default). */
    public void applyLanguage() {
        Locale locale = toLocale(SharedPreferencesUtil.getString("cySpName", "defaultLanguage", "en_US"));
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    static Locale toLocale(String code) {
        String[] parts = code.split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }
}
