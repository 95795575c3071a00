/*
 * Picks a bucket in [0, num) from the string's hash read as unsigned.
 */
package com.evlavel.helper.helpers;

public class BucketHelper {


    public static long getBucket(String x, int num) {
        long longHash = Integer.toUnsignedLong(x.hashCode());
        return longHash % num;
    }

}
