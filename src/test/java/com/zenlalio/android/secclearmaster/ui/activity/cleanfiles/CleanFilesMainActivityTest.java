/*
 * Runs a rubbish scan through CleanFilesMainActivity over a fixture and checks the three listed
 * groups, one-key clean, and the per-item dialog. setUp clears the database and static caches and
 * installs com.example.maps with 50000 bytes of package-manager cache. It also adds Cache rows for
 * that package and for the uninstalled com.example.gone, with files on external storage, plus two
 * APKs, and then waits for the scan to end. Work on background runners waits on package stats that
 * the main looper delivers. waitFor therefore keeps idling that looper, and waitForRunners waits
 * until all three runners are idle before and after each test.
 */
package com.zenlalio.android.secclearmaster.ui.activity.cleanfiles;

import static com.zenlalio.android.secclearmaster.impl.cacheclean.CacheCleanLogicTest.addCacheRow;
import static com.zenlalio.android.secclearmaster.impl.cacheclean.CacheCleanLogicTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlalio.android.secclearmaster.R;
import com.zenlalio.android.secclearmaster.impl.cacheclean.CacheCleanLogic;
import com.zenlalio.android.secclearmaster.impl.cacheclean.CacheCleanLogicTest;
import com.zenlalio.android.secclearmaster.impl.cacheclean.SystemCacheLogic;
import com.zenlalio.android.secclearmaster.ui.activity.CleanResult;
import com.zenlalio.android.secclearmaster.ui.activity.romanalyst.CleanerAnalystActivity;
import com.zenlalio.android.secclearmaster.ui.view.CacheGroupView;
import com.zenlalio.android.secclearmaster.ui.view.CleanDialog;
import com.zenlalio.android.secclearmaster.ui.view.CleanItemView;
import com.zenlalio.android.secclearmaster.ui.view.GroupLayout;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Rubbish clean from its start: a package whose cache the package manager reports, Cache rows
 * for an installed and a removed package with files behind them, and two APK files.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanFilesMainActivityTest {

    private Context context;
    private File sdcard;
    /**
     * Kept so that tearDown can pause, stop and destroy the activity.
     */
    private ActivityController<CleanFilesMainActivity> controller;
    private CleanFilesMainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Clears state held statically or in the database by earlier tests, so the scan sees only
        // this fixture.
        CacheCleanLogicTest.resetDatabase();
        CleanFilesMainActivity.releaseInstalledApps();
        SystemCacheLogic.clearInstalledAppsCache();
        context = RuntimeEnvironment.getApplication();
        sdcard = Environment.getExternalStorageDirectory();

        // An installed package whose 50000-byte cache size appears on both the System cache and
        // the Maps cache rows.
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.example.maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = "com.example.maps";
        maps.applicationInfo.nonLocalizedLabel = "Maps";
        maps.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats("com.example.maps");
        stats.cacheSize = 50000;
        shadowOf(context.getPackageManager()).addPackage(maps, stats);
        // Cache row titled Tiles, with path /maps/cache under root /maps, backed by the 3000-byte
        // file written below.
        addCacheRow(context, "com.example.maps", "Tiles", "/maps/cache", "/maps", false, false);
        // The same kind of row for a package that is not installed; it becomes the leftover in
        // group 1, sized by its 2000-byte file.
        addCacheRow(context, "com.example.gone", "Gone app", "/gone/cache", "/gone", false, false);
        write(new File(sdcard, "maps/cache/tile.bin"), 3000);
        write(new File(sdcard, "gone/cache/a.bin"), 2000);
        // Two APKs of 1234 and 100 bytes form group 2, which totals 1334.
        write(new File(sdcard, "Download/game.apk"), 1234);
        write(new File(sdcard, "Download/old.apk"), 100);

        controller = Robolectric.buildActivity(CleanFilesMainActivity.class).setup();
        activity = controller.get();
        // The one-key clean button becoming visible marks the end of the scan; the 2 s idle and
        // the runner wait let the size updates settle.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.one_key_clean).getVisibility() == View.VISIBLE;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitForRunners();
    }

    @After
    public void tearDown() throws Exception {
        // Runners must be idle before destroy, so that no background task is still working when
        // the activity goes.
        waitForRunners();
        controller.pause().stop().destroy();
    }

    /** Background threads wait for package stats that the main looper delivers. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 60 s; each round idles the main looper so that messages awaited by background
        // threads are delivered, and a last idle runs whatever the final step posted.
        long end = System.currentTimeMillis() + 60000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A null currentTask on all three static runners means that no system-cache, scan or
     * checked-size work is outstanding.
     */
    static void waitForRunners() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return CleanFilesMainActivity.systemCacheRunner.currentTask == null
                        && CleanFilesMainActivity.scanRunner.currentTask == null
                        && CleanFilesMainActivity.checkedSizeRunner.currentTask == null;
            }
        });
    }

    /**
     * Groups are children of add_information_linearlayout in order: 0 is cache, 1 is leftovers and
     * 2 is APKs.
     */
    private CacheGroupView group(int index) {
        return (CacheGroupView) ((LinearLayout) activity.findViewById(R.id.add_information_linearlayout)).getChildAt(index);
    }

    /** The last row with that title: a child rather than its block's header of the same name. */
    private CleanItemView row(CacheGroupView group, String title) {
        CleanItemView row = null;
        for (GroupLayout layout : group.getParentLayouts()) {
            for (CleanItemView view : layout.getSonLayouts()) {
                if (title.equals(view.getBean().getTitle())) {
                    row = view;
                }
            }
        }
        return row;
    }

    /**
     * Uses the platform formatter, so expected strings match what the screen prints.
     */
    private String size(long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }

    @Test
    public void scanListsTheGroupsAndOneKeyCleanDeletesTheCheckedPaths() throws Exception {
        CacheGroupView cacheGroup = group(0);
        // The cache header of 53000 is 50000 + 3000, so the 50000 shown on both System cache and
        // Maps cache is counted once.
        assertEquals(size(50000), row(cacheGroup, "System cache").getRightText().getText().toString());
        assertEquals(size(50000), row(cacheGroup, "Maps cache").getRightText().getText().toString());
        assertEquals(size(3000), row(cacheGroup, "Tiles").getRightText().getText().toString());
        assertEquals(size(53000), cacheGroup.getRightText().getText().toString());
        assertEquals(size(2000), row(group(1), "Gone app").getRightText().getText().toString());
        assertEquals(size(2000), group(1).getRightText().getText().toString());
        // 1234 + 100 = 1334.
        assertEquals(size(1334), group(2).getRightText().getText().toString());
        assertEquals(size(1234), row(group(2), "game.apk").getRightText().getText().toString());

        // unchecking old.apk keeps it
        CleanItemView oldApk = row(group(2), "old.apk");
        // Tapping the right image toggles the check, and the checked total is recounted on a
        // background runner.
        oldApk.getRightImage().performClick();
        assertFalse(oldApk.getBean().isChecked());
        waitForRunners();
        // The checked total is 50000 + 3000 + 2000 + 1234 = 56234 bytes, leaving out old.apk's
        // 100.
        assertTrue(((TextView) activity.findViewById(R.id.cache_information_tv)).getText().toString()
                .endsWith(size(50000 + 3000 + 2000 + 1234)));

        activity.findViewById(R.id.one_key_clean).performClick();
        // The activity finishes itself after cleaning and starts CleanResult.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(CleanResult.class.getName(), result.getComponent().getClassName());
        assertEquals(1, result.getIntExtra("clean_type", 0));
        // 56234 / 1024 = 54.916, shown as "54.92" in KB, with clean type 1.
        assertEquals("54.92", result.getStringExtra("size"));
        assertEquals("KB", result.getStringExtra("unit"));
        // The cache directory and the whole leftover root are removed, and the checked APK goes,
        // while the unchecked APK and the installed app's /maps root remain.
        assertFalse(new File(sdcard, "maps/cache").exists());
        assertFalse(new File(sdcard, "gone").exists());
        assertFalse(new File(sdcard, "Download/game.apk").exists());
        assertTrue(new File(sdcard, "Download/old.apk").exists());
        assertTrue(new File(sdcard, "maps").exists());
    }

    @Test
    public void itemDialogWhitelistsViewsDetailAndCleans() throws Exception {
        // add the leftover to the whitelist; its block opens from its header
        CleanItemView leftover = row(group(1), "Gone app");
        // A block's child rows start hidden; son 0 of the parent layout is the header that expands
        // it.
        assertEquals(View.GONE, leftover.getVisibility());
        leftover.getParentLayout().getSonLayouts().get(0).performClick();
        assertEquals(View.VISIBLE, leftover.getVisibility());
        leftover.performClick();
        // The dialog's size text includes the leftover's absolute path.
        CleanDialog dialog = (CleanDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.size)).getText().toString()
                .contains(new File(sdcard, "gone").getAbsolutePath()));
        dialog.findViewById(R.id.dialog_add_whitelist).performClick();
        assertEquals(context.getString(R.string.text_have_add_whitelist), ShadowToast.getTextOfLatestToast());
        // Whitelisting unchecks the row at once, and a fresh scan finds no leftovers, so the entry
        // was stored.
        assertFalse(row(group(1), "Gone app").getBean().isChecked());
        CacheCleanLogic logic = new CacheCleanLogic(context);
        logic.scanSystemCache();
        logic.scanLeftovers();
        assertEquals(0, logic.getCacheList(2).size());

        // view detail of the app cache path
        row(group(0), "Tiles").performClick();
        // View detail starts CleanerAnalystActivity with the absolute cache path; the start is
        // recorded on the application, not on the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_view_detail).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CleanerAnalystActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(new File(sdcard, "maps/cache").getAbsolutePath(),
                detail.getStringExtra("com.zenlalio.android.secclearmaster.ui.activity.romanalyst.path"));

        // clean one APK: the file goes, its row and its size leave the group
        CleanItemView apk = row(group(2), "game.apk");
        apk.performClick();
        dialog = (CleanDialog) ShadowDialog.getLatestDialog();
        // The whitelist button is hidden for APK rows.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_add_whitelist).getVisibility());
        dialog.findViewById(R.id.positiveButton).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(new File(sdcard, "Download/game.apk").exists());
        // The group total drops from 1334 to 100 once the background recount ends, and the row is
        // hidden rather than removed.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return group(2).getRightText().getText().toString().equals(size(100));
            }
        });
        assertEquals(View.GONE, apk.getVisibility());
    }
}
