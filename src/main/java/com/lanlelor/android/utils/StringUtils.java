package com.lanlelor.android.utils;

public class StringUtils {

    public static String fixUrl(String url) {
        if (!url.trim().startsWith("http")) {
            return "http://" + url.trim();
        }
        return url.trim();
    }
}
