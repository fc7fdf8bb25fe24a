package com.selbero.azimov.util;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 *  various array utilities
 */
public class ArrayUtil {

    /**
     * Throws on a null arr. Only array items are trimmed, never s, and TextUtils.equals lets a
     * null s match a null item.
     */
    public static boolean containsString(String[] arr, String s, boolean trim) {
        for (String item : arr) {
            if (item != null && trim) item = item.trim();
            if (TextUtils.equals(item, s)) return true;
        }
        return false;
    }

    /**
     * get separated list of objects
     *
     * @param prefix        start of the result, used before the first object
     * @param comment       text put before each object
     * @param loop          separator put between objects
     * @param defaultString result when there are no objects
     * @param objects       objects to join
     * @return joined string
     */
    public static String join(String prefix, String comment, String loop, String defaultString, String... objects) {
        // With objects present, prefix and defaultString must be non-null.
        if (objects != null && objects.length > 0) {
            String string = defaultString;
            boolean first = true;

            for (String obj : objects) {

                // The first object is detected by a flag that is cleared once it has been handled.
                // Example: join("WHERE ", "x=", " OR ", "", "1", "2") gives "WHERE x=1 OR
                // x=2".
                if (first) {
                    first = false;
                    string = prefix;
                } else if (string.length() > prefix.length()) {
                    string += loop;
                }

                string += comment + obj;
            }

            return string.toString();
        }

        return defaultString;
    }

    /**
     * A null haystack gives false. Elements must be non-null because equals is called on each
     * item.
     */
    public static <T> boolean contains(T[] haystack, T needle) {
        if (haystack != null) {
            for (T item : haystack) {
                if (item.equals(needle))
                    return true;
            }
        }

        return false;
    }

    /**
     * Reverses the order of elements in an array (in place)
     *
     * @param <T> desired type of item
     * @param a   Array being reversed
     * @return the same array, reversed
     */
    public static <T> T[] reverse(T[] a) {
        // Halving leaves the middle element of an odd-length array in place: length 5 swaps 0↔4
        // and 1↔3.
        for (int i = 0; i < (a.length / 2); i++) {
            T temp = a[i];
            a[i] = a[a.length - 1 - i];
            a[a.length - 1 - i] = temp;
        }
        return a;
    }

    /**
     * Concatenate two arrays together
     *
     * @param arrA First array being prepended onto
     * @param arrB Second array being appended to end of array
     * @return Resulting array
     */
    public static String[] concatArrays(String[] arrA, String[] arrB) {
        // Neither array may be null. The result holds the same String references, arrA's first.
        String[] arrC = new String[arrA.length + arrB.length];
        System.arraycopy(arrA, 0, arrC, 0, arrA.length);
        System.arraycopy(arrB, 0, arrC, arrA.length, arrB.length);
        return arrC;
    }


    /**
     * Is arr2 in arr1?
     *
     * @param arr1 superset
     * @param arr2 subset
     * @return true/false depending on whether all elements of arr2 are present in arr1
     */
    public static boolean containsAll(String[] arr1, String[] arr2) {
        // Matching is exact, with no trimming. An empty arr2 gives true.
        for (String a : arr2)
            if (!containsString(arr1, a, false))
                return false;

        return true;
    }

    public static boolean isSubsetOf(String[] subset, String[] superset) {
        int count = 0;
        for (String item : subset) {
            if (containsString(superset, item, false)) count++;
        }
        // Every subset item, duplicates included, must be found. An empty subset gives true.
        return count == subset.length;
    }

    public static long[] toLongArray(ArrayList<Long> longList) {
        long[] ret = new long[longList.size()];
        // Unboxing throws on a null element.
        for (int i = 0; i < longList.size(); i++) ret[i] = longList.get(i);
        return ret;
    }

    public static ArrayList<Long> toLongList(long[] longArray) {
        ArrayList<Long> longList = new ArrayList<>();
        // A null array gives an empty list rather than null.
        if (longArray != null) {
            for (long id : longArray) {
                longList.add(id);
            }
        }
        return longList;
	}


    public static String[] toStringArray(ArrayList<String> stringList) {
        String stringArr[] = new String[stringList.size()];
        // Since the array is sized to the list, toArray fills it and returns it.
        stringArr = stringList.toArray(stringArr);
        return stringArr;
    }


}
