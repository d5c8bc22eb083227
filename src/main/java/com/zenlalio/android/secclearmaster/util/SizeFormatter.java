/*
 * Two forwarders to FormatterUtils, so both classes split a size in the same way.
 */
package com.zenlalio.android.secclearmaster.util;

/**
 * 把字节数分成数值和单位两部分 (如 "12.34" 和 "MB"); 与 FormatterUtils.getSizeValue/getSizeUnit 是同一件事.
 */
public class SizeFormatter {

    public static String formatNumber(long size) {
        return FormatterUtils.getSizeValue(size);
    }

    public static String formatUnit(long size) {
        return FormatterUtils.getSizeUnit(size);
    }
}
