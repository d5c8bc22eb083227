/*
 * Each test builds its own files under external storage and rows in the cache database, then runs
 * the CacheCleanLogic scans, always scanSystemCache first. Results are read by list index: 1 holds
 * app caches, 2 leftovers and 3 APK files. setUp drops the CacheDbHelper singleton before every
 * test, so each test gets a database bound to its own application. The last test paces
 * CleanTaskExecutor's worker through its own log lines to check the hand-off of a task that
 * arrives as the worker leaves.
 */
package com.zenlalio.android.secclearmaster.impl.cacheclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.zenlalio.android.secclearmaster.bean.cacheclean.CacheBean;
import com.zenlalio.android.secclearmaster.bean.cacheclean.CacheFatherBean;
import com.zenlalio.android.secclearmaster.bean.cacheclean.FileRecordBean;
import com.zenlalio.android.secclearmaster.data.dao.cache.CacheDao;
import com.zenlalio.android.secclearmaster.data.dao.cache.FileRecordDao;
import com.zenlalio.android.secclearmaster.db.cache.CacheDbHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The rules the rubbish scans rest on, on files made under Robolectric's external storage and
 * packages installed through ShadowPackageManager.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheCleanLogicTest {

    private Context context;
    private File sdcard;

    @Before
    public void setUp() throws Exception {
        // The reset must come before any DAO is made, so the next getInstance binds this test's
        // application.
        resetDatabase();
        context = RuntimeEnvironment.getApplication();
        sdcard = Environment.getExternalStorageDirectory();
    }

    /** CacheDbHelper keeps the first test's context in a static field. */
    public static void resetDatabase() throws Exception {
        // The field is static, hence the null receiver; once it is null, the next getInstance call
        // builds a new helper.
        Field instance = CacheDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Registers the package with ShadowPackageManager so it counts as installed; nonLocalizedLabel
     * gives the label the app-cache list reports as item name ("Maps" in the first test).
     */
    public static void install(Context context, String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * Writes size zero bytes and makes missing parent folders; only the length matters to the
     * scans.
     */
    public static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    /**
     * Paths in a row are relative to external storage: "/maps/cache" is found at
     * sdcard/maps/cache. rootPath is the package's folder, used for leftovers.
     */
    public static void addCacheRow(Context context, String pkg, String itemName, String filePath, String rootPath,
            boolean deep, boolean privacy) throws Exception {
        CacheBean bean = new CacheBean();
        bean.setPkgName(pkg);
        bean.setItemName(itemName);
        bean.setFilePath(filePath);
        bean.setAppRootPath(rootPath);
        bean.setDeepCache(deep);
        bean.setPrivacy(privacy);
        new CacheDao(context).dao.create(bean);
    }

    @Test
    public void installedPackagePathsAreAppCacheAndRemovedPackageRootsAreLeftovers() throws Exception {
        install(context, "com.example.maps", "Maps");
        // Only /maps/cache should reach list 1. The deep row, the privacy row and the row whose
        // folder was never created are all left out, as the assertions below show.
        addCacheRow(context, "com.example.maps", "Tiles", "/maps/cache", "/maps", false, false);
        addCacheRow(context, "com.example.maps", "Deep tiles", "/maps/deep", "/maps", true, false);
        addCacheRow(context, "com.example.maps", "History", "/maps/history", "/maps", false, true);
        addCacheRow(context, "com.example.maps", "Missing", "/maps/none", "/maps", false, false);
        // com.example.gone is not installed, so its whole root /gone counts as a leftover: 2000 +
        // 1000 = 3000 bytes.
        addCacheRow(context, "com.example.gone", "Gone app", "/gone/cache", "/gone", false, false);
        // A row with empty paths must yield no entry in either list.
        addCacheRow(context, "com.example.blank", "Blank", "", "", false, false);
        write(new File(sdcard, "maps/cache/tile.bin"), 3000);
        write(new File(sdcard, "maps/deep/tile.bin"), 500);
        write(new File(sdcard, "maps/history/h.db"), 400);
        write(new File(sdcard, "gone/cache/a.bin"), 2000);
        write(new File(sdcard, "gone/data.bin"), 1000);

        CacheCleanLogic logic = new CacheCleanLogic(context);
        logic.scanSystemCache();
        logic.scanAppCaches();
        logic.scanLeftovers();

        List<CacheFatherBean> appCaches = logic.getCacheList(1);
        assertEquals(1, appCaches.size());
        assertEquals("Maps", appCaches.get(0).getItemName());
        assertEquals(1, appCaches.get(0).getPathBeans().size());
        assertEquals(new File(sdcard, "maps/cache").getAbsolutePath(), appCaches.get(0).getPathBeans().get(0).getFilePath());
        assertEquals(3000, appCaches.get(0).getFileSize());

        List<CacheFatherBean> leftovers = logic.getCacheList(2);
        assertEquals(1, leftovers.size());
        assertEquals("com.example.gone", leftovers.get(0).getPkgName());
        assertEquals(new File(sdcard, "gone").getAbsolutePath(), leftovers.get(0).getPathBeans().get(0).getFilePath());
        assertEquals(3000, leftovers.get(0).getFileSize());
        // The total is 3000 bytes of app cache plus 3000 of leftovers; the deep and private files
        // (500 + 400 bytes) are not counted.
        assertEquals(6000, logic.getCacheSize());
    }

    @Test
    public void apkFilesAreRecordedAndListedUnlessWhitelisted() throws Exception {
        File kept = write(new File(sdcard, "Download/game.apk"), 1234);
        // The extension match ignores case, so tool.APK is found too; notes.txt is never picked
        // up.
        File white = write(new File(sdcard, "old/tool.APK"), 99);
        write(new File(sdcard, "Download/notes.txt"), 10);
        CacheCleanLogic logic = new CacheCleanLogic(context);
        // The whitelist stores the path in the form getWhiteListPath returns (relative to external
        // storage, as the third test shows), which is what the APK scan compares against.
        new WhiteListDataImpl().insertPath(CacheDbHelper.getInstance(context).getCleanFilesWhiteListDao(),
                logic.getWhiteListPath(white.getAbsolutePath()));

        logic.scanSystemCache();
        logic.scanApkFiles();

        List<CacheFatherBean> apks = logic.getCacheList(3);
        assertEquals(1, apks.size());
        assertEquals(kept.getAbsolutePath(), apks.get(0).getApkPath());
        assertEquals(1234, apks.get(0).getFileSize());
        List<FileRecordBean> records = new FileRecordDao(context).dao.queryForAll();
        // Both APKs are recorded, the whitelisted one included, though only one is listed.
        assertEquals(2, records.size());

        // Once the file is gone, saveApkCache drops the entry from list 3 and its record, leaving
        // only the whitelisted record.
        kept.delete();
        logic.saveApkCache(apks.get(0));
        assertEquals(0, logic.getCacheList(3).size());
        assertEquals(1, new FileRecordDao(context).dao.queryForAll().size());
    }

    @Test
    public void realPathsSizesAndDeletion() throws Exception {
        write(new File(sdcard, "gone/cache/a.bin"), 2000);
        write(new File(sdcard, "other/b.bin"), 5);
        CacheCleanLogic logic = new CacheCleanLogic(context);

        // getRealPaths maps a stored path onto external storage; any candidate that does not exist
        // gets size -1 from getPathSizes, as sizes[1] shows.
        String[] paths = logic.getRealPaths("/gone");
        assertEquals(new File(sdcard, "gone").getAbsolutePath(), paths[0]);
        long[] sizes = logic.getPathSizes(paths);
        assertEquals(2000, sizes[0]);
        assertEquals(-1, sizes[1]);
        // getWhiteListPath goes the other way, stripping the external storage prefix.
        assertEquals("/gone/cache", logic.getWhiteListPath(new File(sdcard, "gone/cache").getAbsolutePath()));

        // deletePath takes several paths joined by newlines and removes each whole tree, while the
        // storage root itself survives.
        logic.deletePath(paths[0] + "\n" + new File(sdcard, "other").getAbsolutePath());
        assertFalse(new File(sdcard, "gone").exists());
        assertFalse(new File(sdcard, "other").exists());
        assertTrue(sdcard.exists());
        // When none of the paths exists any more, getPathSizes returns null rather than an array
        // of -1s.
        assertNull(logic.getPathSizes(paths));
    }

    @Test
    public void aTaskGivenAsTheWorkerLeavesStillRuns() throws Exception {
        final CountDownLatch leaving = new CountDownLatch(1);
        final CountDownLatch handedOver = new CountDownLatch(1);
        final CountDownLatch ran = new CountDownLatch(1);
        // holds the worker between leaving its loop and exiting, until execute has had its turn
        ShadowLog.stream = new PrintStream(new ByteArrayOutputStream()) {
            @Override
            public void println(String line) {
                if (line.contains("otherTask")) {
                    handedOver.countDown();
                } else if (line.contains("mThread: exit")) {
                    leaving.countDown();
                    try {
                        // The worker blocks here, inside its log call, for up to 500 ms. The
                        // second execute therefore lands after the worker has left its loop but
                        // before it exits. The timeout stops the test from hanging if the hand-off
                        // line never comes.
                        handedOver.await(500, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                    }
                }
            }
        };
        try {
            CleanTaskExecutor executor = new CleanTaskExecutor();
            // The first task runs the default run and starts the worker; once the queue is empty
            // the worker logs its exit, which releases the leaving latch.
            executor.execute(new CleanTaskExecutor.CancellableTask());
            leaving.await();
            executor.execute(new CleanTaskExecutor.CancellableTask() {
                public void run() {
                    ran.countDown();
                }
            });
            // The second task must still run within 5 s, although it arrived while the worker was
            // leaving.
            assertTrue(ran.await(5, TimeUnit.SECONDS));
        } finally {
            // Clearing the stream in finally keeps the hook out of later tests' logging.
            ShadowLog.stream = null;
        }
    }
}
