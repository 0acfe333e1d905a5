/*
 * Reports whether the device's SDK level is at least the given one.
 */
package com.prirara.zeo.utils;

import android.os.Build;

public final class VersionUtils {

    public static boolean isSdkAtLeast(int sdkVersion) {
        return Build.VERSION.SDK_INT >= sdkVersion;
    }
}
