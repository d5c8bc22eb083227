/*
 * Takes one capacity snapshot at construction time, of the data partition and, when present, the
 * second external files volume. All getters read those stored numbers, so a new instance is needed
 * to see changes. Sizes come from StatFs block counts, labels go through SizeFormatter, and usage
 * is an integer percent.
 */
package com.zenlalio.android.secclearmaster.impl.storage;

import java.io.File;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;

/**
 * 读取存储卷的容量：内部为数据分区，外部为第二张存储卡（外置卡，与 CacheCleanLogic 的外置卡相同；没有时为 0）。
 */
public class StorageVolumeManager {
    private long internalTotal;
    private long internalFree;
    private long externalTotal;
    /**
     * These stay 0 when there is no second volume, which is what hasExternalVolume tests.
     */
    private long externalFree;

    public StorageVolumeManager(Context context) {
        long[] data = readVolume(Environment.getDataDirectory());
        internalTotal = data[0];
        internalFree = data[1];
        // 外置卡上本应用的目录, 形如 <卡>/Android/data/<包名>/files, 与卡同在一个卷上
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        // Index 0 is the primary volume, and entries can be null when a volume is not mounted, so
        // both checks are needed before StatFs.
        if (dirs.length > 1 && dirs[1] != null) {
            long[] sdcard = readVolume(dirs[1]);
            externalTotal = sdcard[0];
            externalFree = sdcard[1];
        }
    }

    public boolean hasExternalVolume() {
        return externalTotal > 0;
    }

    // 返回 {总容量, 可用容量}，单位字节
    private static long[] readVolume(File path) {
        StatFs stat = new StatFs(path.getPath());
        // Held in a long so the multiplications below are done in long arithmetic and cannot
        // overflow int.
        long blockSize = stat.getBlockSize();
        return new long[] { blockSize * stat.getBlockCount(), blockSize * stat.getAvailableBlocks() };
    }

    private static int usagePercent(long total, long free) {
        // Truncated percent of used space: total 64 and free 17 give 47*100/64 = 73. A zero total
        // gives 0 instead of dividing by zero.
        return total == 0 ? 0 : (int) ((total - free) * 100 / total);
    }

    public double getTotalSize() {
        return internalTotal;
    }

    public double getFreeSize() {
        return internalFree;
    }

    /** [0] 总容量，[1] 可用容量 */
    public String[] getInternalSizeStrings() {
        return new String[] { SizeFormatter.formatSize(internalTotal), SizeFormatter.formatSize(internalFree) };
    }

    public int getInternalUsagePercent() {
        return usagePercent(internalTotal, internalFree);
    }

    /** [0] 总容量，[1] 可用容量 */
    public String[] getExternalSizeStrings() {
        return new String[] { SizeFormatter.formatSize(externalTotal), SizeFormatter.formatSize(externalFree) };
    }

    public int getExternalUsagePercent() {
        return usagePercent(externalTotal, externalFree);
    }
}
