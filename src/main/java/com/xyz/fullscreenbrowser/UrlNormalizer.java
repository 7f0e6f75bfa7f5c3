/*
 * Turns address-bar text into a loadable URL. Trimmed input that has a colon and no space is
 * returned unchanged. Otherwise a recognized scheme prefix is lowercased, a bare web address is
 * given a scheme, or the text becomes a search query.
 */
package com.xyz.fullscreenbrowser;

import android.util.Patterns;
import android.webkit.URLUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlNormalizer {
    static final Pattern urlPattern;

    static {
        // Group 1 is a scheme with :// (http, https, file), a scheme with a bare colon (inline,
        // data, about, javascript), or anything up to an @ preceded by a colon; group 2 is the
        // rest.
        urlPattern = Pattern.compile("(?i)((?:http|https|file):\\/\\/|(?:inline|data|about|javascript):|(?:.*:.*@))(.*)");
    }

    public static String normalizeUrl(String urlInput) {
        String url = urlInput.trim();
        boolean hasSpace = url.indexOf(' ') != -1;

        // Input with a colon and no space counts as a URL already and skips all rewriting; without
        // a colon the pattern cannot match, so only spaced input reaches the first branch.
        if (hasSpace || url.indexOf(':') == -1) {
            Matcher matcher = urlPattern.matcher(url);
            if (matcher.matches()) {
                // Prefix is case-insensitive
                String urlPrefix = matcher.group(1);
                String lcUrlPrefix = urlPrefix.toLowerCase();
                if (!lcUrlPrefix.equals(urlPrefix)) {
                    url = lcUrlPrefix + matcher.group(2);
                }

                // Spaces are encoded as %20 only when the whole string still matches the web-URL
                // pattern.
                if (hasSpace && Patterns.WEB_URL.matcher(url).matches()) {
                    url = url.replace(" ", "%20");
                }
            } else if (!hasSpace && Patterns.WEB_URL.matcher(url).matches()) {
                // A bare web address such as a host name gets a scheme added by guessUrl.
                url = URLUtil.guessUrl(url);
            } else {
                // Any other text becomes a search URL, with %s replaced by the encoded input.
                url = URLUtil.composeSearchUrl(url, "http://www.google.com/m?q=%s", "%s");
            }
        }

        return url;
    }
}
