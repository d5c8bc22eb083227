/*
 * Checks the two archive checkers against hand-built files. The ZIP checker reads the local-header
 * flag bit, and the RAR checker reads the main-header and first file-header flags. Each checker
 * must reject the other's format, and files too short to hold the headers count as not encrypted.
 * Files are written into a temporary folder and passed by path.
 */
package com.zenlalio.android.secclearmaster.ui.activity.romanalyst;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ArchiveEncryptionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void zipReadsTheLocalHeaderFlag() throws Exception {
        byte[] zip = CleanerAnalystActivityTest.zip(new byte[100]);
        String plain = file("plain.zip", zip);
        // Byte 6 is the low byte of the local header's general-purpose flags; setting bit 0 marks
        // the entry as encrypted.
        zip[6] |= 1;
        String encrypted = file("locked.zip", zip);
        assertFalse(ZipChecker.isEncrypted(plain));
        assertTrue(ZipChecker.isEncrypted(encrypted));
        // A ZIP with the encrypted bit set is still not read as a RAR.
        assertFalse(RarChecker.isEncrypted(encrypted));
        // Three bytes end before the flag field, so the check must answer false rather than fail.
        assertFalse(ZipChecker.isEncrypted(file("short.zip", new byte[]{'P', 'K', 3})));
    }

    @Test
    public void rarReadsMainAndFileHeaderFlags() throws Exception {
        // The main-header flag 0x0080 marks encrypted headers and the file-header flag 0x0004 an
        // encrypted file; either one alone must be enough.
        String plain = file("plain.rar", rar(0, 0));
        String lockedFile = file("file.rar", rar(0, 0x0004));
        String lockedHeaders = file("headers.rar", rar(0x0080, 0));
        assertFalse(RarChecker.isEncrypted(plain));
        assertTrue(RarChecker.isEncrypted(lockedFile));
        assertTrue(RarChecker.isEncrypted(lockedHeaders));
        assertFalse(ZipChecker.isEncrypted(lockedFile));
        // Only the seven-byte marker, with no main header after it.
        assertFalse(RarChecker.isEncrypted(file("short.rar", new byte[]{'R', 'a', 'r', '!', 0x1a, 7, 0})));
    }

    // marker, main header (13 bytes), then the start of a file header
    private static byte[] rar(int mainFlags, int fileFlags) {
        return new byte[]{'R', 'a', 'r', '!', 0x1a, 0x07, 0x00,
                0, 0, 0x73, (byte) mainFlags, (byte) (mainFlags >> 8), 13, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0x74, (byte) fileFlags, (byte) (fileFlags >> 8), 40, 0, 0, 0, 0, 0};
    }

    /**
     * Writes content into the temporary folder and returns its path, the form the checkers take.
     */
    private String file(String name, byte[] content) throws Exception {
        File file = new File(folder.getRoot(), name);
        CleanerAnalystActivityTest.write(file, content);
        return file.getPath();
    }
}
