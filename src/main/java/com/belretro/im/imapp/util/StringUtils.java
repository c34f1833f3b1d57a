package com.belretro.im.imapp.util;

import java.util.Locale;

/**
 * String helpers.
 */
public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** True when the URL's path ends in an image file extension. */
    public static boolean isImgUrl(String url) {
        if (isEmpty(url)) {
            return false;
        }
        String path = url.toLowerCase(Locale.US).replaceAll("[?#].*$", "");
        return path.matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)$");
    }
}
