/*
 * Drives CacheCleanManagerImpl through a full scan of storage 1, using helpers from
 * DeepCleanActivityTest, then checks how the selected size adds up and what cleanSelected(2)
 * deletes. Sizes are whole MB so totals can be checked exactly: the 4 MB mail cache, the 1 MB APK
 * and the 11 MB big file give 16 MB.
 */
package com.zenlalio.android.secclearmaster.impl.cacheclean;

import static com.zenlalio.android.secclearmaster.ui.activity.DeepCleanActivityTest.cacheRow;
import static com.zenlalio.android.secclearmaster.ui.activity.DeepCleanActivityTest.file;
import static com.zenlalio.android.secclearmaster.ui.activity.DeepCleanActivityTest.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.zenlalio.android.secclearmaster.bean.cacheclean.CacheFatherBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CacheCleanManagerImplTest {
    private static final long MB = 1024 * 1024;

    @Test
    public void selectedSizeCountsCheckedEntriesWholeElseTheirCheckedPaths() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File sdcard = Environment.getExternalStorageDirectory();
        install("com.example.mail");
        cacheRow(context, "com.example.mail", "/mail/video", "/mail", true);
        cacheRow(context, "com.example.mail", "/mail/voice", "/mail", true);
        // a second row for the same path is listed once
        cacheRow(context, "com.example.mail", "/mail/voice", "/mail", true);
        File video = file(sdcard, "mail/video/a.mp4", 3 * MB);
        File voice = file(sdcard, "mail/voice/b.amr", MB);
        File apk = file(sdcard, "old.apk", MB);
        file(sdcard, "Movies/big.mkv", 11 * MB);
        // 10MB is not above the big-file threshold
        file(sdcard, "Movies/small.mkv", 10 * MB);

        CacheCleanManagerImpl manager = new CacheCleanManagerImpl(context, new Handler(Looper.getMainLooper()));
        manager.setScanStorage(1);
        manager.prepareScan();
        manager.scan(2);
        // List 4 holds big files, so only big.mkv at 11 MB is in it.
        assertEquals(1, manager.getCacheList(4).size());
        assertEquals(16 * MB, manager.getCacheSize(0));
        // Nothing is checked right after a scan.
        assertEquals(0, manager.getSelectedSize());

        CacheFatherBean mail = manager.getCacheList(1).get(0);
        assertEquals(4 * MB, mail.getFileSize());
        // Path order is not fixed, so the voice path is found by its 1 MB size.
        int voiceIndex = mail.getPathBeans().get(0).getFileSize() == MB ? 0 : 1;
        mail.getPathBeans().get(voiceIndex).setIsChecked(true);
        assertEquals(MB, manager.getSelectedSize());
        // a checked app counts whole, its checked path not again
        mail.setIsChecked(true);
        manager.getCacheList(3).get(0).setIsChecked(true);
        // The mail entry counts 4 MB whole and the APK adds 1 MB, giving 5 MB; the checked voice
        // path is not added again.
        assertEquals(5 * MB, manager.getSelectedSize());

        mail.setIsChecked(false);
        // With mail unchecked, only the checked voice path and the APK are deleted, which makes
        // two results. The video stays, so list 1 drops to 3 MB and list 3 to 0.
        manager.cleanSelected(2);
        assertFalse(voice.exists() || apk.exists());
        assertTrue(video.exists());
        assertEquals(3 * MB, manager.getCacheSize(1));
        assertEquals(0, manager.getCacheSize(3));
        assertEquals(2, manager.getResultCount());
        assertEquals(0, manager.getSelectedSize());
    }
}
