/*
 * Checks the storage receivers declared in the manifest by resolving each broadcast through the
 * manifest filters and calling the matching receiver directly. Boot and media mount rescan
 * external storage into the file record table. A fully removed package whose cache rows point at
 * leftover folders starts a dialog screen that shows their size and deletes them.
 */
package com.zenlalio.android.secclearmaster.ui.receiver.cacheclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.zenlalio.android.secclearmaster.R;
import com.zenlalio.android.secclearmaster.bean.cacheclean.CacheBean;
import com.zenlalio.android.secclearmaster.bean.cacheclean.FileRecordBean;
import com.zenlalio.android.secclearmaster.data.dao.cache.CacheDao;
import com.zenlalio.android.secclearmaster.data.dao.cache.FileRecordDao;
import com.zenlalio.android.secclearmaster.impl.speed.KillingActivityManager;
import com.zenlalio.android.secclearmaster.ui.activity.cleanaccelerate.AppUninstallDeleteDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        // Clears KillingActivityManager's static state before each test.
        KillingActivityManager.reset();
    }

    /**
     * Writes a zero-filled file of the given size under external storage, making parent folders
     * first.
     */
    private static File write(String path, int bytes) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
        return file;
    }

    /** Robolectric registers manifest receivers by action only: broadcasts with data go by the manifest's filters. */
    private void sendThroughManifest(Intent intent) throws Exception {
        // Exactly one receiver must match, so the intent reaches only the receiver under test.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
    }

    /**
     * Sends the intent and returns every row the receiver left in the file record table.
     */
    private List<FileRecordBean> scanAfter(Intent intent) throws Exception {
        sendThroughManifest(intent);
        return new FileRecordDao(app).dao.queryForAll();
    }

    @Test
    public void bootAndMediaMountScanTheStorageIntoFileRecord() throws Exception {
        File first = write("Download/first.apk", 1234);
        List<FileRecordBean> records = scanAfter(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, records.size());
        // The record holds the absolute path and the byte size of the APK found under Download.
        assertEquals(first.getAbsolutePath(), records.get(0).getFilePath());
        assertEquals(1234, records.get(0).getFileSize());

        // Deletes the first APK so the next scan can show that stale rows are dropped.
        first.delete();
        // An upper-case extension must still be found.
        File second = write("apps/second.APK", 10);
        records = scanAfter(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
        // Only the new file remains, so the rescan replaces the table's rows instead of adding to
        // them.
        assertEquals(1, records.size());
        assertEquals(second.getAbsolutePath(), records.get(0).getFilePath());
    }

    /**
     * Stores a cache row for pkg whose cache path is root/cache and whose app root is root.
     */
    private static void row(CacheDao dao, String pkg, String root) throws Exception {
        CacheBean bean = new CacheBean();
        bean.setItemName("Chat");
        bean.setPkgName(pkg);
        bean.setFilePath(root + "/cache");
        bean.setAppRootPath(root);
        dao.dao.create(bean);
    }

    @Test
    public void removedPackageLeftoversAreListedWithTheirSizeAndCleaned() throws Exception {
        CacheDao dao = new CacheDao(app);
        row(dao, "com.gone", "/gone");
        // A duplicate row for the same package; the size checked below shows it is not counted
        // twice.
        row(dao, "com.gone", "/gone");
        row(dao, "com.other", "/other");
        // leftover is the gone folder itself, two levels up from the cache file.
        File leftover = write("gone/cache/a.tmp", 1000).getParentFile().getParentFile();
        write("gone/files/b.tmp", 500);
        File other = write("other/a.tmp", 10);

        // The package name travels in the intent's data as a package: URI.
        sendThroughManifest(new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:com.gone")));
        // Runs main-looper tasks due within 100 ms, so work posted by the receiver has run before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AppUninstallDeleteDialogActivity.class.getName(), intent.getComponent().getClassName());

        Robolectric.buildActivity(AppUninstallDeleteDialogActivity.class, intent).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // 1000 + 500 bytes from both subfolders of the app root, shown in decimal kilobytes as
        // 1.50 kB.
        assertEquals("Chat was removed and left files of 1.50 kB.",
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // The location shown is the app root, not the cache subfolder.
        assertEquals("Location:\n" + leftover.getAbsolutePath(),
                ((TextView) dialog.findViewById(R.id.size)).getText().toString());
        dialog.findViewById(R.id.positiveButton).performClick();
        // The whole app root goes, while the other package's folder stays.
        assertFalse(leftover.exists());
        assertTrue(other.exists());
        assertEquals("Leftover files cleaned", ShadowToast.getTextOfLatestToast());
    }
}
