/*
 * Converts stored microsecond times to milliseconds by dividing by 1000, which drops the last
 * three digits, and back again by multiplying.
 */
package com.velrevio.checkbookwiz.utils.dateutil;

/**
 * Dates are stored as microseconds since 1970 (for example ZOPENDATE 1498582115361078);
 * the app works in milliseconds.
 */
public class StorageTime {
    public static long getTime(long storedTime) {
        return storedTime / 1000;
    }

    public static long getSaveTime(long time) {
        return time * 1000;
    }
}
