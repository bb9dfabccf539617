/*
 * Removes every carriage return and line feed from a label so it fits on one menu line.
 */
package com.velvolix.android.lunalunalite.util;

/**
 * String helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * The label on one line, for a menu title.
     */
    public static String toMenuTitle(String label) {
        return label.replace("\r", "").replace("\n", "");
    }
}
