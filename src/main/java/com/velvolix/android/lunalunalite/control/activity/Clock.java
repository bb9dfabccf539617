/*
 * Returns a new Date of the current moment on each call.
 */
package com.velvolix.android.lunalunalite.control.activity;

import java.util.Date;

/**
 * The current time.
 */
final class Clock {

    private Clock() {
    }

    static Date now() {
        return new Date();
    }
}
