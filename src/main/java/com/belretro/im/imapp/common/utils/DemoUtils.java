package com.belretro.im.imapp.common.utils;

/**
 * Small conversions.
 */
public class DemoUtils {

    /** The digits of the string only; null stays null. */
    public static String filterUnNumber(String str) {
        return str == null ? null : str.replaceAll("[^0-9]", "");
    }

    /** The string as int, or defValue when it is no number. */
    public static int getInt(String value, int defValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defValue;
        }
    }
}
