package com.evlavel.helper.helpers;

import java.util.concurrent.atomic.AtomicLong;

/**
 * This helper fixes time on System to be monoscopic it is safe to be used in multiply threads
 * 
 *
 */
public class TimeHelper {

    private static final AtomicLong LAST_SET_TIME = new AtomicLong(Long.MIN_VALUE);

    public static long currentTimeMillis() {
        long now = System.currentTimeMillis();
        long lastTime = LAST_SET_TIME.get();
        if (now > lastTime) {
            LAST_SET_TIME.compareAndSet(lastTime, now);
            return LAST_SET_TIME.get();
        } else {
            return lastTime;
        }
    }
}
