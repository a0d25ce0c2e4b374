/*
 * Checks a URL string's scheme and wraps it. parse accepts only strings that start with http: or
 * https: in any letter case and returns null otherwise, and toUrl turns the stored string into a
 * java.net.URL. The builder records the scheme and the raw string, and build refuses to run
 * without a scheme.
 */
package com.quavador.http2;

import java.net.MalformedURLException;
import java.net.URL;

public class HttpUrl {

    private final String scheme;
    private final String url;

    public static HttpUrl parse(String url) {
        HttpUrl.HttpUrlBuilder builder = new HttpUrl.HttpUrlBuilder();
        HttpUrl.HttpUrlBuilder.ParseResult result = builder.resolve(null, url);
        return result == HttpUrlBuilder.ParseResult.SUCCESS ? builder.build() : null;
    }

    public URL toUrl() {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            // Only the scheme is checked in parse, so a malformed rest of the string surfaces here
            // as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    private HttpUrl(HttpUrl.HttpUrlBuilder httpUrlBuilder) {
        this.scheme = httpUrlBuilder.scheme;
        this.url = httpUrlBuilder.url;
    }

    public static final class HttpUrlBuilder {
        String scheme;
        String url;

        final HttpUrlBuilder.ParseResult resolve(HttpUrl base, String url) {
            // The raw string is stored before any check, so it stays set even when the result is a
            // failure.
            this.url = url;
            // An "http" prefix in any letter case reaches the scheme checks. "httpx:a" is rejected
            // as unsupported, while "HTTP:a" is accepted as http.
            if (!url.regionMatches(true, 0, "https:", 0, 6) && !url.regionMatches(true, 0, "http", 0, 4)) {
                if (base == null) {
                    return HttpUrlBuilder.ParseResult.MISSING_SCHEME;
                }

                // A string without a scheme borrows the base's scheme, but the stored url stays
                // the unresolved string.
                this.scheme = base.scheme;
            } else if (url.regionMatches(true, 0, "https:", 0, 6)) {
                this.scheme = "https";
            } else {
                if (!url.regionMatches(true, 0, "http:", 0, 5)) {
                    return HttpUrlBuilder.ParseResult.UNSUPPORTED_SCHEME;
                }

                this.scheme = "http";
            }

            return HttpUrlBuilder.ParseResult.SUCCESS;
        }


        public final HttpUrl build() {
            // Reached when build runs after a failed resolve or with no resolve at all, since both
            // leave the scheme null.
            if (this.scheme == null) {
                throw new IllegalStateException("scheme == null");
            } else {
                return new HttpUrl(this);
            }
        }

        enum ParseResult {
            SUCCESS,
            MISSING_SCHEME,
            UNSUPPORTED_SCHEME
        }
    }
}
