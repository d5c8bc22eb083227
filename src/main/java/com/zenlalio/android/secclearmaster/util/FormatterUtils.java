/*
 * Splits the text from SizeFormatter.formatSize into its number and its unit by scanning back over
 * the trailing letters.
 */
package com.zenlalio.android.secclearmaster.util;

import com.zenlalio.android.secclearmaster.impl.storage.SizeFormatter;

/**
 * 文件大小格式化：数值和单位合在一起（例如 1.50MB），或分开给结果页的 size/unit。
 */
public class FormatterUtils {

    public static String formatSize(long size) {
        return SizeFormatter.formatSize(size);
    }

    /**
     * Number part of formatSize, for example "1.50".
     */
    public static String getSizeValue(long size) {
        String text = formatSize(size);
        return text.substring(0, unitStart(text));
    }

    /**
     * Unit part of formatSize, for example "MB".
     */
    public static String getSizeUnit(long size) {
        String text = formatSize(size);
        return text.substring(unitStart(text));
    }

    // the unit is the letters at the end
    private static int unitStart(String text) {
        // Walks left while the character is a letter. "1.50MB" stops at index 4, giving "1.50" and
        // "MB". Text with no letters at the end gives the whole text as the value and an empty
        // unit.
        int i = text.length();
        while (i > 0 && Character.isLetter(text.charAt(i - 1))) {
            i--;
        }
        return i;
    }
}
