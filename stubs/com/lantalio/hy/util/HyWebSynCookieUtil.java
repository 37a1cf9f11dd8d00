// Stand-in for the hybrid framework's cookie helper: reads the web view's CookieManager.
package com.lantalio.hy.util;

import android.webkit.CookieManager;

public class HyWebSynCookieUtil {
    public static String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }
}
