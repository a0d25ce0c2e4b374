package com.draralin.record.constant;

import com.draralin.record.service.OssConfig;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.microsoft.cognitiveservices.speech.PropertyId;
import com.microsoft.cognitiveservices.speech.SpeechConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's configuration: web pages, speech/translation keys, OSS credentials and the choice of
 * recognition engine per language. Every value comes from the settings file "cySpName" (key in
 * brackets), so a run or a test points them where it wants; init() loads them at start and
 * refreshConfig() reloads them (Ac_Main, when the network comes back).
 */
public class SystemConfigConstant {
    /** The base address of the web pages (wiki, agreement, privacy) ["web_base_url"]. */
    public static String WEB_BASE_URL;
    public static String ABOUT_WIKI_URL;
    public static String ABOUT_WIKI_URL_ZH;
    public static String WIKI_URL;
    public static String WIKI_URL_EN;
    public static String WIKI_URL_ZH;
    public static String WIKI_URL_JA;
    public static String USER_AGREEMENT_URL_EN;
    public static String USER_AGREEMENT_URL_ZH;
    public static String PRIVACY_POLICY_URL_EN;
    public static String PRIVACY_POLICY_URL_ZH;
    public static String FEEDBACK_EMAIL;

    public static String BAIDU_APP_ID;
    public static String BAIDU_API_KEY;
    public static String BAIDU_SECRET_KEY;

    public static String OSS_ENDPOINT;
    public static String OSS_BUCKET;
    public static String OSS_ACCESS_KEY_ID;
    public static String OSS_ACCESS_KEY_SECRET;

    public static String microsoftKey;
    public static String microsoftRegion;
    /** The speech service's host, "ws://host:port", instead of the region's ["microsoft_speech_host"]. */
    public static String microsoftSpeechHost;
    /** Aliyun NUI app keys per language code ("ja-JP" ...). */
    public static Map<String, String> microsoftAppKeys = new HashMap<>();
    public static String aliyunAppKeyZh;

    /** Recognition engine per language: "1" Microsoft, "2" Ami, "3" Aliyun (Japanese's is picked in the "Me" tab). */
    public static String zhAsrType;
    public static String enAsrType;
    public static String jaAsrType;
    public static String koAsrType;
    public static String thAsrType;
    public static final String ZH_ASR_TYPE = "2";
    public static final String EN_ASR_TYPE = "2";
    /** "1": refresh the user right after a Google purchase, before its consumption. */
    public static String googlePayRefreshUser;

    /** Languages recognised by Microsoft (language code → Microsoft locale). */
    public static Map<String, String> LANGUAGE_CODE_MAP = new HashMap<>();
    /** Languages recognised by Aliyun NUI (language code → its model name). */
    public static Map<String, String> aliyunLanguages = new HashMap<>();

    /** The Aliyun NUI access token. */
    public static TokenHolder tokenHolder = new TokenHolder("aliyun_token");
    /** The token the Aliyun parameters carry (the same setting). */
    public static TokenHolder tokenManager = tokenHolder;

    /** A token kept in a setting; refreshToken reads the setting again. */
    public static class TokenHolder {
        private final String key;
        private String token;

        TokenHolder(String key) {
            this.key = key;
        }

        public String getToken() {
            return token;
        }

        public void refreshToken() {
            token = SharedPreferencesUtil.getString("cySpName", key, "");
        }
    }

    public static void init() {
        WEB_BASE_URL = get("web_base_url", "http://127.0.0.1:8080/");
        ABOUT_WIKI_URL = get("about_wiki_url", WEB_BASE_URL + "wiki/about?lang=en");
        ABOUT_WIKI_URL_ZH = get("about_wiki_url_zh", WEB_BASE_URL + "wiki/about?lang=zh");
        WIKI_URL = get("wiki_url", WEB_BASE_URL + "wiki/manual");
        WIKI_URL_EN = get("wiki_url_en", WEB_BASE_URL + "wiki/manual?lang=en");
        WIKI_URL_ZH = get("wiki_url_zh", WEB_BASE_URL + "wiki/manual?lang=zh");
        WIKI_URL_JA = get("wiki_url_ja", WEB_BASE_URL + "wiki/manual?lang=ja");
        USER_AGREEMENT_URL_EN = get("user_agreement_url_en", WEB_BASE_URL + "agreement_en.html");
        USER_AGREEMENT_URL_ZH = get("user_agreement_url_zh", WEB_BASE_URL + "agreement_zh.html");
        PRIVACY_POLICY_URL_EN = get("privacy_policy_url_en", WEB_BASE_URL + "privacy_en.html");
        PRIVACY_POLICY_URL_ZH = get("privacy_policy_url_zh", WEB_BASE_URL + "privacy_zh.html");
        FEEDBACK_EMAIL = get("feedback_email", "feedback@localhost");

        BAIDU_APP_ID = get("baidu_app_id", "");
        BAIDU_API_KEY = get("baidu_api_key", "");
        BAIDU_SECRET_KEY = get("baidu_secret_key", "");

        OSS_ENDPOINT = OssConfig.ossEndpoint = get("oss_endpoint", "http://127.0.0.1:8080/oss");
        OSS_BUCKET = OssConfig.ossBucket = get("oss_bucket", "record");
        OSS_ACCESS_KEY_ID = OssConfig.ossAccessKeyId = get("oss_access_key_id", "");
        OSS_ACCESS_KEY_SECRET = OssConfig.ossAccessKeySecret = get("oss_access_key_secret", "");

        microsoftKey = get("microsoft_key", "");
        microsoftRegion = get("microsoft_region", "eastasia");
        microsoftSpeechHost = get("microsoft_speech_host", "");
        aliyunAppKeyZh = get("aliyun_app_key_zh", "");
        microsoftAppKeys.clear();
        putIfSet(microsoftAppKeys, "ja-JP", "aliyun_app_key_ja");
        putIfSet(microsoftAppKeys, "ko-KR", "aliyun_app_key_ko");
        putIfSet(microsoftAppKeys, "th-TH", "aliyun_app_key_th");

        zhAsrType = get("zh_asr_type", ZH_ASR_TYPE);
        enAsrType = get("en_asr_type", EN_ASR_TYPE);
        jaAsrType = get("ja_asr_type", "1");
        koAsrType = get("ko_asr_type", "1");
        thAsrType = get("th_asr_type", "1");
        googlePayRefreshUser = get("google_pay_refresh_user", "0");
        Constant.wxAppId = get("wx_app_id", "");

        LANGUAGE_CODE_MAP.clear();
        for (String code : new String[]{"fr-FR", "de-DE", "es-ES", "ru-RU", "it-IT", "pt-PT", "vi-VN"}) {
            LANGUAGE_CODE_MAP.put(code, code);
        }
        aliyunLanguages.clear();
        for (String code : microsoftAppKeys.keySet()) {
            aliyunLanguages.put(code, code);
        }
        tokenHolder.refreshToken();
    }

    public static void refreshConfig() {
        init();
    }

    /** True for the languages Microsoft recognises here. */
    public static boolean isMicrosoftLanguage(String languageCode) {
        return LANGUAGE_CODE_MAP.containsKey(languageCode) || "1".equals(asrTypeOf(languageCode));
    }

    /** The speech SDK's config for the key and region, on the host "microsoft_speech_host" when it is set. */
    public static SpeechConfig speechConfig() {
        SpeechConfig config = SpeechConfig.fromSubscription(microsoftKey, microsoftRegion);
        if (microsoftSpeechHost.length() > 0) {
            config.setProperty(PropertyId.SpeechServiceConnection_Host, microsoftSpeechHost);
            config.setProperty(PropertyId.SpeechServiceConnection_Region, "");
        }
        return config;
    }

    /** True for a language one of the engines recognises. */
    public static boolean isSupportedLanguage(String languageCode) {
        return "zh-CN".equals(languageCode) || "en-US".equals(languageCode)
                || asrTypeOf(languageCode) != null || LANGUAGE_CODE_MAP.containsKey(languageCode)
                || aliyunLanguages.containsKey(languageCode);
    }

    private static String asrTypeOf(String languageCode) {
        if ("ja-JP".equals(languageCode)) return jaAsrType;
        if ("ko-KR".equals(languageCode)) return koAsrType;
        if ("th-TH".equals(languageCode)) return thAsrType;
        return null;
    }

    private static String get(String key, String def) {
        return SharedPreferencesUtil.getStringWithDefault("cySpName", key, def);
    }

    private static void putIfSet(Map<String, String> map, String code, String key) {
        String value = get(key, "");
        if (value.length() > 0) {
            map.put(code, value);
        }
    }
}
