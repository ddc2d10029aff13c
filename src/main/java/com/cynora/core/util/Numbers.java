package com.cynora.core.util;

/**
 * Number helpers.
 */
public class Numbers {

    /**
     * True for null or 0 (no value).
     */
    public static boolean isEmpty(Integer number) {
        return number == null || number.intValue() == 0;
    }
}
