package com.zenlalio.android.secclearmaster.util;

import java.util.Locale;

/**
 * 文件大小格式化：数值和单位分开（结果页的 size/unit），或合在一起。
 */
public class FormatterUtils {

    private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

    // index of the unit that fits the size: the largest one that leaves a value of at least 1
    private static int unitIndex(long size) {
        int index = 0;
        double value = size;
        while (value >= 1024 && index < UNITS.length - 1) {
            value /= 1024;
            index++;
        }
        return index;
    }

    /**
     * Number part with two decimals, for example "1.50" for 1.5 MiB.
     */
    public static String getSizeValue(long size) {
        double value = size < 0 ? 0 : size;
        for (int i = unitIndex(size); i > 0; i--) {
            value /= 1024;
        }
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * Unit part matching getSizeValue, for example "MB".
     */
    public static String getSizeUnit(long size) {
        return UNITS[unitIndex(size)];
    }

    /**
     * Number and unit together, for example "1.50MB".
     */
    public static String formatSize(long size) {
        return getSizeValue(size) + getSizeUnit(size);
    }
}
