package com.tencent.gamehelper.open.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * Size of the data partition in bytes; 0 when it cannot be read.
 */
public class StorageUtils {
    public static long getTotalStorageSize() {
        try {
            return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getAvailableStorageSize() {
        try {
            return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }
}
