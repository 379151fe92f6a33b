package com.veltetor;

import android.view.Display;

/**
 * Calls that exist only from a given API level, kept apart so JniBridge checks the level first.
 */
public class BackwardCompatibilityHelper {

    // API 8
    public static int getRotation(Display display) {
        return display.getRotation();
    }
}
