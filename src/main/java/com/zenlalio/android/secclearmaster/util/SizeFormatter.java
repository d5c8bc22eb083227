package com.zenlalio.android.secclearmaster.util;

import java.util.Locale;

/**
 * 把字节数分成数值和单位两部分 (如 "12.34" 和 "MB"), 与 android.text.format.Formatter 一样
 * 以 1000 进位, 数值超过 900 换下一个单位.
 */
public class SizeFormatter {

    private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB", "PB" };

    public static String formatNumber(long size) {
        return String.format(Locale.US, "%.2f", size / Math.pow(1000, unitOf(size)));
    }

    public static String formatUnit(long size) {
        return UNITS[unitOf(size)];
    }

    private static int unitOf(long size) {
        double value = size;
        int unit = 0;
        while (value > 900 && unit < UNITS.length - 1) {
            value = value / 1000;
            unit++;
        }
        return unit;
    }
}
