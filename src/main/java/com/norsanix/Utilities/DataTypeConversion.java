/*
 * Null-safe conversions between long[] and ArrayList<Long>; a null input gives an empty result
 * instead of null.
 */
package com.norsanix.Utilities;

import java.util.ArrayList;

/**
 * Converts between long arrays (as Bundles carry them) and lists of Long.
 */
public class DataTypeConversion {

    public static ArrayList<Long> getFromPrimitiveArrayToArrayList(long[] values) {
        ArrayList<Long> list = new ArrayList<>();
        if (values != null) {
            for (long value : values) {
                list.add(value);
            }
        }
        return list;
    }

    public static long[] getFromArrayListToPrimitiveArray(ArrayList<Long> values) {
        if (values == null) {
            return new long[0];
        }
        long[] array = new long[values.size()];
        for (int i = 0; i < array.length; i++) {
            // Unboxing a null element of the list throws NullPointerException.
            array[i] = values.get(i);
        }
        return array;
    }
}
