// Stand-in for okhttputils 2.6.2 (com.zhy:okhttputils, not served): cookies kept in SharedPreferences across runs.
package com.zhy.http.okhttp.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies per host, stored as their Set-Cookie text in the "CookiePrefsFile" preferences.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String COOKIE_PREFS = "CookiePrefsFile";
    private final SharedPreferences prefs;
    private final Map<String, Map<String, Cookie>> cookies = new HashMap<>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        // Only keys of the form host|name@domain holding Set-Cookie text, as this stub writes
        // them, are read back; okhttputils keeps hex-encoded serialized cookies under other keys,
        // so its stored cookies are skipped.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String key = entry.getKey();
            int sep = key.indexOf('|');
            if (sep < 0 || !(entry.getValue() instanceof String)) {
                continue;
            }
            String host = key.substring(0, sep);
            HttpUrl url = HttpUrl.parse("http://" + host + "/");
            Cookie cookie = url == null ? null : Cookie.parse(url, (String) entry.getValue());
            if (cookie != null) {
                hostCookies(host).put(cookie.name() + "@" + cookie.domain(), cookie);
            }
        }
    }

    private Map<String, Cookie> hostCookies(String host) {
        Map<String, Cookie> map = cookies.get(host);
        if (map == null) {
            map = new HashMap<>();
            cookies.put(host, map);
        }
        return map;
    }

    @Override
    public synchronized void add(HttpUrl url, List<Cookie> list) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : list) {
            String name = cookie.name() + "@" + cookie.domain();
            String key = url.host() + "|" + name;
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                hostCookies(url.host()).remove(name);
                editor.remove(key);
            } else {
                hostCookies(url.host()).put(name, cookie);
                if (cookie.persistent()) {
                    editor.putString(key, cookie.toString());
                }
            }
        }
        editor.apply();
    }

    @Override
    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        Map<String, Cookie> map = cookies.get(url.host());
        if (map != null) {
            Iterator<Cookie> it = map.values().iterator();
            while (it.hasNext()) {
                Cookie cookie = it.next();
                if (cookie.expiresAt() < System.currentTimeMillis()) {
                    it.remove();
                } else if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }
}
