/*
 * Reports debug mode, and the shown code always returns false.
 */
package com.selbero.azimov.util;

public class DebugUtil {

    public static boolean isDebug() {
       return false;
    }
}
