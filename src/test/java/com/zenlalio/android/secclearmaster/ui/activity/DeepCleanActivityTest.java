/*
 * Runs DeepCleanActivity end to end on Robolectric's external storage. The helpers create files of
 * set sizes, insert cache rows into the app's database and fake installed packages; scan() then
 * starts the activity for one card and pumps the main looper until the scan flag is set. The
 * results appear as CleanGroupView children of ll_scan_result, one per group, and clicking a row
 * opens a dialog that deletes, whitelists or browses the item. The tests check the totals, the
 * effects of the dialogs, the header colour and the intent sent to CleanResult.
 */
package com.zenlalio.android.secclearmaster.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlalio.android.secclearmaster.R;
import com.zenlalio.android.secclearmaster.bean.cacheclean.CacheBean;
import com.zenlalio.android.secclearmaster.data.dao.cache.CacheDao;
import com.zenlalio.android.secclearmaster.ui.activity.cleanfiles.CleanFilesSetting;
import com.zenlalio.android.secclearmaster.ui.activity.romanalyst.CleanerAnalystActivity;
import com.zenlalio.android.secclearmaster.ui.view.CleanGroupView;
import com.zenlalio.android.secclearmaster.ui.view.CleanItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DeepCleanActivityTest {
    private static final long MB = 1024 * 1024;
    private Application app;
    private File sdcard;

    @Before
    public void storage() throws Exception {
        app = RuntimeEnvironment.getApplication();
        sdcard = Environment.getExternalStorageDirectory();
        // isTopActivity reads the top of the running tasks
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        // The component must name DeepCleanActivity itself, so the check sees this screen as the
        // one in front.
        top.topActivity = new ComponentName(app, DeepCleanActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));
    }

    /**
     * Creates a file of exactly size bytes under dir, making the parent folders first; setLength
     * sets the length without writing any data.
     */
    public static File file(File dir, String path, long size) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        out.setLength(size);
        out.close();
        return file;
    }

    /**
     * Inserts one CacheBean through CacheDao, which is where the scan gets its paths; the paths
     * are matched against files under the card, as the test's paths show. Here the deep row
     * belongs to an installed package and lands in the deep-cache group, while the non-deep row
     * belongs to a package that is not installed and shows up as leftover data.
     */
    public static void cacheRow(Context context, String pkg, String path, String rootPath, boolean deep)
            throws Exception {
        CacheBean row = new CacheBean();
        row.setPkgName(pkg);
        row.setItemName(pkg);
        row.setFilePath(path);
        row.setAppRootPath(rootPath);
        row.setDeepCache(deep);
        new CacheDao(context).dao.create(row);
    }

    /**
     * Registers a bare package with the shadow package manager, so the scan treats the package as
     * installed.
     */
    public static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    // starts deep clean and waits until its scan has finished
    private DeepCleanActivity scan(String card) throws Exception {
        Intent intent = new Intent(app, DeepCleanActivity.class);
        // The card extra picks the volume: InnerSdcard, OuterSdcard, or null for every card.
        intent.putExtra("com.zenlalio.android.secclearmaster.ui.activity.cleanaccelerate", card);
        DeepCleanActivity activity = Robolectric.buildActivity(DeepCleanActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 30000;
        // The scan finishes off the main thread, so each pass sleeps and then drains the main
        // looper to handle the posted results; the loop fails after 30 s.
        while (!activity.scanFinished) {
            assertTrue("scan timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the header animation, then the groups open
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    private static String text(DeepCleanActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Groups are direct children of ll_scan_result, in scan order.
     */
    private static CleanGroupView group(DeepCleanActivity activity, int index) {
        return (CleanGroupView) ((LinearLayout) activity.findViewById(R.id.ll_scan_result)).getChildAt(index);
    }

    /**
     * Returns a row of the group's first parent layout; in these tests position 0 is a header row
     * and the items start at 1.
     */
    private static CleanItemView row(CleanGroupView group, int position) {
        return group.getParentLayouts().get(0).getSonLayouts().get(position);
    }

    /**
     * Takes the next started intent and checks that it goes to CleanResult with clean_type 2, the
     * deep-clean type.
     */
    private static Intent result(DeepCleanActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CleanResult.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("clean_type", 0));
        return intent;
    }

    @Test
    public void deepCleanScansDeletesWhitelistsAndCleansSelected() throws Exception {
        // The files are a 3 MB deep cache, 2 MB of leftover data, a 1 MB APK and a 12 MB big file:
        // 18 MB in all, which is the figure the header shows after the inner scan.
        install("com.example.chat");
        cacheRow(app, "com.example.chat", "/chat/video", "/chat", true);
        File deep = file(sdcard, "chat/video/a.mp4", 3 * MB);
        cacheRow(app, "com.example.gone", "/gone/cache", "/gone", false);
        File leftover = file(sdcard, "gone/cache/data.bin", 2 * MB);
        File apk = file(sdcard, "Download/old.apk", MB);
        File big = file(sdcard, "Movies/big.mkv", 12 * MB);

        // the outer card is absent here: nothing to clean on it
        DeepCleanActivity outer = scan("OuterSdcard");
        // An empty scan goes straight to CleanResult with is_zero set.
        assertTrue(result(outer).getBooleanExtra("is_zero", false));

        DeepCleanActivity activity = scan("InnerSdcard");
        assertEquals("18.00", text(activity, R.id.tv_cache_size));
        assertEquals("MB", text(activity, R.id.tv_cache_units));
        assertEquals(4, ((LinearLayout) activity.findViewById(R.id.ll_scan_result)).getChildCount());
        // The groups come in the order deep cache, leftover, APK, big files. Groups 1 and 3 are
        // expected to match Formatter.formatFileSize, while groups 0 and 2 use the two-decimal
        // style, so the expected strings are built differently.
        assertEquals("3.00MB", group(activity, 0).getRightText().getText().toString());
        assertEquals(Formatter.formatFileSize(app, 2 * MB), group(activity, 1).getRightText().getText().toString());
        assertEquals("1.00MB", group(activity, 2).getRightText().getText().toString());
        assertEquals(Formatter.formatFileSize(app, 12 * MB), group(activity, 3).getRightText().getText().toString());
        // under 20MB the header ends green
        assertEquals(0xff45b25f, ((ColorDrawable) activity.findViewById(R.id.cache_size).getBackground()).getColor());

        // a deep path's dialog deletes it and lowers the totals
        row(group(activity, 0), 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertFalse(deep.exists());
        // Deleting the only item zeroes the group, and the header drops by 3 MB, from 18 to 15.
        assertEquals("0B", group(activity, 0).getRightText().getText().toString());
        assertEquals("15.00", text(activity, R.id.tv_cache_size));

        // the leftover path goes on the whitelist
        row(group(activity, 1), 1).performClick();
        // Whitelisting keeps the file on disk, which is why leftover still exists after clean all.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_add_whitelist).performClick();

        // the APK header row only opens its rows; a row still opens its dialog
        Dialog last = ShadowDialog.getLatestDialog();
        row(group(activity, 2), 0).performClick();
        assertEquals(View.VISIBLE, row(group(activity, 2), 1).getVisibility());
        // The dialog is the same object, so clicking the header only expanded the group.
        assertSame(last, ShadowDialog.getLatestDialog());
        row(group(activity, 2), 1).performClick();
        assertNotSame(last, ShadowDialog.getLatestDialog());

        // a big file's dialog opens the file browser at it; the menu opens the whitelist settings
        row(group(activity, 3), 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_view_detail).performClick();
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(CleanerAnalystActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals(big.getAbsolutePath(), browse.getStringExtra(
                "com.zenlalio.android.secclearmaster.ui.activity.romanalyst.path"));
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        assertEquals(CleanFilesSetting.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // check the APK and the big file, then clean all
        row(group(activity, 2), 1).getRightImage().performClick();
        row(group(activity, 3), 1).getRightImage().performClick();
        // The 1 MB APK plus the 12 MB big file gives 13.00MB selected.
        assertTrue(text(activity, R.id.tv_cache_choiced).startsWith("13.00MB"));
        activity.findViewById(R.id.btn_clean_all).performClick();
        // Drains the posted work so that the result activity has been started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent done = result(activity);
        // The result carries the cleaned amount split into a number and a unit, as CleanResult
        // shows them.
        assertEquals("13.00", done.getStringExtra("size"));
        assertEquals("MB", done.getStringExtra("unit"));
        assertFalse(apk.exists() || big.exists());
        assertTrue(leftover.exists());

        // from rubbish clean (every card): the whitelisted leftover is all that is left, and skipped
        assertTrue(result(scan(null)).getBooleanExtra("is_zero", false));
    }

    @Test
    public void aHundredMegabytesEndsRed() throws Exception {
        // One 100 MB file makes the header end red, instead of the green seen under 20 MB.
        file(sdcard, "Movies/film.mkv", 100 * MB);
        DeepCleanActivity activity = scan(null);
        assertEquals("100.00", text(activity, R.id.tv_cache_size));
        assertEquals(0xffe05448, ((ColorDrawable) activity.findViewById(R.id.cache_size).getBackground()).getColor());
    }
}
