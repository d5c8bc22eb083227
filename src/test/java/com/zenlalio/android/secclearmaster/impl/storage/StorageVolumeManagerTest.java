package com.zenlalio.android.secclearmaster.impl.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class StorageVolumeManagerTest {
    private static final int GB_BLOCKS = 262144; // 4096-byte blocks

    @Test
    public void internalIsTheDataVolumeAndExternalTheSdcard() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16 * GB_BLOCKS, 4 * GB_BLOCKS, 4 * GB_BLOCKS);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8 * GB_BLOCKS, 6 * GB_BLOCKS, 2 * GB_BLOCKS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        StorageVolumeManager manager = new StorageVolumeManager(RuntimeEnvironment.getApplication());
        assertEquals(16.0 * (1L << 30), manager.getTotalSize(), 0);
        assertEquals(4.0 * (1L << 30), manager.getFreeSize(), 0);
        assertArrayEquals(new String[] { "16.00GB", "4.00GB" }, manager.getInternalSizeStrings());
        assertEquals(75, manager.getInternalUsagePercent());
        // available, not free, blocks count as space left
        assertArrayEquals(new String[] { "8.00GB", "2.00GB" }, manager.getExternalSizeStrings());
        assertEquals(75, manager.getExternalUsagePercent());
    }

    @Test
    public void unmountedSdcardShowsNoSpace() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8 * GB_BLOCKS, 6 * GB_BLOCKS, 6 * GB_BLOCKS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

        StorageVolumeManager manager = new StorageVolumeManager(RuntimeEnvironment.getApplication());
        assertArrayEquals(new String[] { "0B", "0B" }, manager.getExternalSizeStrings());
        assertEquals(0, manager.getExternalUsagePercent());
    }
}
