/*
 * Wraps StatFs for one path given at construction; each getTotalSize call reads the volume again.
 */
package com.zenlalio.android.secclearmaster.util;

import android.os.StatFs;

/**
 * 某个路径所在存储卷的容量。
 */
public class StorageInfo {
    private String path;

    public StorageInfo(String path) {
        this.path = path;
    }

    /**
     * Total bytes of the volume that holds path, 0 when the path cannot be read.
     */
    public long getTotalSize() {
        try {
            StatFs stat = new StatFs(path);
            // Both factors are long, so the product does not overflow int on large volumes.
            return stat.getBlockCountLong() * stat.getBlockSizeLong();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
