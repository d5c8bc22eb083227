/*
 * Checks StorageVolumeManager against volumes faked with Robolectric's ShadowStatFs, where the
 * data directory counts as internal and the second entry of getExternalFilesDirs counts as
 * external. Each test registers block counts for a path before building the manager. The second
 * test shows that a device listing only one external files dir has no external volume and reports
 * zero sizes.
 */
package com.zenlalio.android.secclearmaster.impl.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class StorageVolumeManagerTest {
    /**
     * 262144 blocks of 4096 bytes make 1 GB, so N * GB_BLOCKS is N gigabytes.
     */
    private static final int GB_BLOCKS = 262144; // 4096-byte blocks

    @Test
    public void internalIsTheDataVolumeAndExternalTheSecondCard() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16 * GB_BLOCKS, 4 * GB_BLOCKS, 4 * GB_BLOCKS);
        // The primary card is given a single block, so the external figures below can only come
        // from card2.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1, 1, 1);
        final File card2 = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card2/Android/data/app/files");
        ShadowStatFs.registerStats(card2, 8 * GB_BLOCKS, 6 * GB_BLOCKS, 2 * GB_BLOCKS);
        // Robolectric lists one card only; the phone here has a second one
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                // Index 0 is the primary card's dir; the assertions below show the manager taking
                // index 1 as the external volume.
                return new File[] { getExternalFilesDir(type), card2 };
            }
        };

        StorageVolumeManager manager = new StorageVolumeManager(context);
        assertEquals(16.0 * (1L << 30), manager.getTotalSize(), 0);
        assertEquals(4.0 * (1L << 30), manager.getFreeSize(), 0);
        assertArrayEquals(new String[] { "16.00GB", "4.00GB" }, manager.getInternalSizeStrings());
        // 16 GB total with 4 GB free: 12 / 16 = 75 percent used.
        assertEquals(75, manager.getInternalUsagePercent());
        // available, not free, blocks count as space left
        assertArrayEquals(new String[] { "8.00GB", "2.00GB" }, manager.getExternalSizeStrings());
        // 8 GB total with 2 GB available: 6 / 8 = 75.
        assertEquals(75, manager.getExternalUsagePercent());
    }

    @Test
    public void withoutASecondCardTheExternalVolumeIsEmpty() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8 * GB_BLOCKS, 6 * GB_BLOCKS, 6 * GB_BLOCKS);

        StorageVolumeManager manager = new StorageVolumeManager(RuntimeEnvironment.getApplication());
        assertFalse(manager.hasExternalVolume());
        assertArrayEquals(new String[] { "0B", "0B" }, manager.getExternalSizeStrings());
        assertEquals(0, manager.getExternalUsagePercent());
    }
}
