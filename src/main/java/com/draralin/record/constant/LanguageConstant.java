package com.draralin.record.constant;

import android.content.Context;

import com.draralin.record.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The languages of recognition and translation, as a JSON array of BaiduLanModel
 * (nuance_code, baiduCode, microsoft_code, microsoft_translator_code, names, TTS voices).
 */
public class LanguageConstant {
    /** Null until loadLanguages has run. */
    public static String languageJson;

    /** nuance_code, baiduCode, microsoft_code, microsoft_translator_code, English name, Chinese name, female voice, male voice. */
    private static final String[][] LANGUAGES = {
            {"cmn-CHN", "zh", "zh-CN", "zh-Hans", "Chinese", "中文", "zh-CN-XiaoxiaoNeural", "zh-CN-YunxiNeural"},
            {"eng-USA", "en", "en-US", "en", "English", "英语", "en-US-JennyNeural", "en-US-GuyNeural"},
            {"jpn-JPN", "jp", "ja-JP", "ja", "Japanese", "日语", "ja-JP-NanamiNeural", "ja-JP-KeitaNeural"},
            {"kor-KOR", "kor", "ko-KR", "ko", "Korean", "韩语", "ko-KR-SunHiNeural", "ko-KR-InJoonNeural"},
            {"tha-THA", "th", "th-TH", "th", "Thai", "泰语", "th-TH-PremwadeeNeural", "th-TH-NiwatNeural"},
            {"fra-FRA", "fra", "fr-FR", "fr", "French", "法语", "fr-FR-DeniseNeural", "fr-FR-HenriNeural"},
            {"deu-DEU", "de", "de-DE", "de", "German", "德语", "de-DE-KatjaNeural", "de-DE-ConradNeural"},
            {"spa-ESP", "spa", "es-ES", "es", "Spanish", "西班牙语", "es-ES-ElviraNeural", "es-ES-AlvaroNeural"},
            {"rus-RUS", "ru", "ru-RU", "ru", "Russian", "俄语", "ru-RU-SvetlanaNeural", "ru-RU-DmitryNeural"},
            {"ita-ITA", "it", "it-IT", "it", "Italian", "意大利语", "it-IT-ElsaNeural", "it-IT-DiegoNeural"},
            {"por-PRT", "pt", "pt-PT", "pt-pt", "Portuguese", "葡萄牙语", "pt-PT-RaquelNeural", "pt-PT-DuarteNeural"},
            {"vie-VNM", "vie", "vi-VN", "vi", "Vietnamese", "越南语", "vi-VN-HoaiMyNeural", "vi-VN-NamMinhNeural"},
    };

    /** Builds languageJson, with the names in the app's language (Chinese for a "zh" locale). */
    public static void loadLanguages(Context context) {
        boolean zh = context.getResources().getConfiguration().locale.getLanguage().startsWith("zh");
        JSONArray array = new JSONArray();
        try {
            for (String[] l : LANGUAGES) {
                JSONObject o = new JSONObject();
                o.put("nuance_code", l[0]);
                o.put("baiduCode", l[1]);
                o.put("microsoft_code", l[2]);
                o.put("microsoft_translator_code", l[3]);
                o.put("name", l[4]);
                o.put("showName", zh ? l[5] : l[4]);
                o.put("microsoft_tts_female", l[6]);
                o.put("microsoft_tts_man", l[7]);
                o.put("countryCode", l[2].substring(l[2].indexOf('-') + 1));
                o.put("showInputVoice", context.getString(R.string.tapTips));
                o.put("del_flag", "0");
                array.put(o);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        languageJson = array.toString();
    }

    /**
     * The name of the language with this nuance code: Chinese when lang is "zh_CN", else English;
     * the code itself when it is unknown.
     */
    public static String getLanguageName(String lang, String nuanceCode) {
        for (String[] l : LANGUAGES) {
            if (l[0].equals(nuanceCode)) {
                return "zh_CN".equals(lang) ? l[5] : l[4];
            }
        }
        return nuanceCode;
    }
}
