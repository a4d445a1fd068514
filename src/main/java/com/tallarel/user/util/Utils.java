/*
 * Holds three map coordinate-system identifier strings and a non-final array of five ascending
 * float weights.
 */
package com.tallarel.user.util;

public class Utils {

    public static final String CoorType_BD09LL = "bd09ll";
    public static final String CoorType_GCJ02 = "gcj02";
    public static final String CoorType_BD09MC = "bd09";
    public static float[] EARTH_WEIGHT = {0.1F, 0.2F, 0.4F, 0.6F, 0.8F};
}
