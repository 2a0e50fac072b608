/*
 * Reports whether a string is null or has zero length.
 */
package com.norsanix.Utilities;

public class TextUtils {

    public static boolean isEmpty(String s) {
        if (null == s || s.length() == 0) {
            return true;
        }
        return false;
    }
}
