/*
 * Pins the unit steps of SizeFormatter.formatSize: bytes print bare below 1024, and each factor of
 * 1024 moves to the next unit with two decimals.
 */
package com.zenlalio.android.secclearmaster.impl.storage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SizeFormatterTest {

    @Test
    public void unitChangesAt1024() {
        assertEquals("0B", SizeFormatter.formatSize(0));
        assertEquals("1023B", SizeFormatter.formatSize(1023));
        assertEquals("1.00KB", SizeFormatter.formatSize(1024));
        // 1536 / 1024 = 1.5, printed with two decimals.
        assertEquals("1.50KB", SizeFormatter.formatSize(1536));
        assertEquals("1.00MB", SizeFormatter.formatSize(1024 * 1024));
        assertEquals("2.50GB", SizeFormatter.formatSize(2.5 * (1L << 30)));
        // TB is the largest unit
        assertEquals("2048.00TB", SizeFormatter.formatSize(2048.0 * (1L << 40)));
    }
}
