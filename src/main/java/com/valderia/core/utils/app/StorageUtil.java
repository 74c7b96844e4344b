/*
 * Free space of the file system that holds a path.
 */
package com.valderia.core.utils.app;

import android.os.StatFs;

public class StorageUtil {

    /**
     * Available bytes at the path, or -1 when it cannot be read.
     */
    public static long getSDcardAvailableSize(String path) {
        try {
            StatFs stat = new StatFs(path);
            return stat.getAvailableBytes();
        } catch (Exception e) {
            return -1;
        }
    }
}
