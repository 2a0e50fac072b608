/*
 * Null counts as empty, two nulls are equal, and null never equals a non-null string.
 */
package com.norsanix.Utilities;

/**
 * Null-safe string checks.
 */
public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
