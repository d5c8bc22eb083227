/*
 * Turns a byte count into a short label by dividing by 1024 until the value fits a unit.
 */
package com.zenlalio.android.secclearmaster.impl.storage;

import java.util.Locale;

/**
 * 把字节数格式化为表盘上显示的文字，例如 512B、1.50KB、12.34GB（按 1024 进位）。
 */
public class SizeFormatter {
    private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

    public static String formatSize(double size) {
        if (size < 1024) {
            // Below 1024 the fraction is dropped: 512.7 gives 512B.
            return (long) size + UNITS[0];
        }
        int unit = 0;
        // Stops at TB: 1536 gives 1.50KB, while 2048 TB stays 2048.00TB.
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f", size) + UNITS[unit];
    }
}
