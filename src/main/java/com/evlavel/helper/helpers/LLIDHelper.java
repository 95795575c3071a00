/*
 * Builds 26-character ids that sort as strings in creation order: the first 13 characters encode a
 * millisecond clock reading and the last 13 a process-wide counter. generate writes each 64-bit
 * value as twelve 5-bit symbols followed by one 4-bit symbol, most significant bits first.
 */
package com.evlavel.helper.helpers;

import java.util.concurrent.atomic.AtomicLong;

public class LLIDHelper {

    /**
     * Starts at zero on class load and is shared by all threads; getAndIncrement gives each call
     * within the process a distinct value, which separates ids made in the same millisecond.
     */
    private static final AtomicLong ATOMIC_COUNTER = new AtomicLong();
    /**
     * Listed in ascending character order, so comparing two ids as strings compares the encoded
     * numbers.
     */
    private static final char[] C =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                    'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K',
                    'M', 'N', 'P', 'Q', 'R', 'S', 'T', 'V', 'W', 'X',
                    'Y', 'Z'};

    //LLID = Longer Lexically Sortable ID
    public static String getLLID() {
        return generate();
    }

    private static String generate() {
        long counter = ATOMIC_COUNTER.getAndIncrement();
        long time = TimeHelper.currentTimeMillis();

        char[] chars = new char[26];
        // The cast followed by & 0x1F keeps five bits, giving an index of 0-31 into C.
        chars[0] = C[(byte) (time >>> 59) & 0X1F];
        chars[1] = C[(byte) (time >>> 54) & 0X1F];
        chars[2] = C[(byte) (time >>> 49) & 0X1F];
        chars[3] = C[(byte) (time >>> 44) & 0X1F];
        chars[4] = C[(byte) (time >>> 39) & 0X1F];
        chars[5] = C[(byte) (time >>> 34) & 0X1F];
        chars[6] = C[(byte) (time >>> 29) & 0X1F];
        chars[7] = C[(byte) (time >>> 24) & 0X1F];
        chars[8] = C[(byte) (time >>> 19) & 0X1F];
        chars[9] = C[(byte) (time >>> 14) & 0X1F];
        chars[10] = C[(byte) (time >>> 9) & 0X1F];
        chars[11] = C[(byte) (time >>> 4) & 0X1F];
        // Twelve 5-bit symbols cover 60 bits, so only the low 4 bits remain, indexing C[0..15].
        chars[12] = C[(byte) time & 0xF];
        chars[13] = C[(byte) (counter >>> 59) & 0X1F];
        chars[14] = C[(byte) (counter >>> 54) & 0X1F];
        chars[15] = C[(byte) (counter >>> 49) & 0X1F];
        chars[16] = C[(byte) (counter >>> 44) & 0X1F];
        chars[17] = C[(byte) (counter >>> 39) & 0X1F];
        chars[18] = C[(byte) (counter >>> 34) & 0X1F];
        chars[19] = C[(byte) (counter >>> 29) & 0X1F];
        chars[20] = C[(byte) (counter >>> 24) & 0X1F];
        chars[21] = C[(byte) (counter >>> 19) & 0X1F];
        chars[22] = C[(byte) (counter >>> 14) & 0X1F];
        chars[23] = C[(byte) (counter >>> 9) & 0X1F];
        chars[24] = C[(byte) (counter >>> 4) & 0X1F];
        // For counter 17 (binary 10001), (17 >>> 4) & 0x1F = 1 and 17 & 0xF = 1, so the id ends in
        // "11" preceded by eleven '0's.
        chars[25] = C[(byte) counter & 0xF];

        /*

        Timestamp (Time in milliseconds from the epoch) - 64 bits  - First 13 chars
        Increment (Counter to ensure uniqueness as an insurance in the version "AtomicLong") - 64 bits - Last 13 chars

        managed Base32 encoding mask (Crockford Style)

        0:0,1:1,2:2,3:3,4:4,5:5,6:6,7:7,8:8,9:9,
        A:10,B:11,C:12,D:13,E:14,F:15,G:16,H:17,J:18,K:19,
        M:20,N:21,P:22,Q:23,R:24,S:25,T:26,V:27,W:28,X:29,
        Y:30,Z:31
        */

        return new String(chars);
    }
}
