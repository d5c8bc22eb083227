/*
 * Launches CleanAccelerateMainActivity the way the launcher does and checks its two gauges:
 * storage comes from the data volume via ShadowStatFs, and RAM comes from the ActivityManager
 * memory info. Both figures are computed off the main thread and posted back, so waitForText polls
 * the info text while draining the looper. The RAM gauge keeps refreshing while the activity is
 * resumed, which the test shows by changing the fake memory and waiting for the new text.
 */
package com.zenlalio.android.secclearmaster.ui.activity.cleanaccelerate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import com.zenlalio.android.secclearmaster.R;
import com.zenlalio.android.secclearmaster.ui.view.RoundProgressBar;
import com.zenlalio.android.secclearmaster.ui.view.YLSecurityShortcut;

@RunWith(RobolectricTestRunner.class)
public class CleanAccelerateMainActivityTest {
    private static final long GB = 1L << 30;

    @Test
    public void homeScreenShowsStorageAndRamOfTheDevice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // 32 GB data volume (4096-byte blocks), 8 GB of it available
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 32 * 262144, 8 * 262144, 8 * 262144);
        // 4 GB of total RAM with 1 GB available: 3 GB used, shown as 3.00GB/4.00GB.
        setMemory(context, 4 * GB, GB);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo home = null;
        // Finds the launcher entry for this activity among the package's launcher activities; if
        // the manifest has none, home stays null and the next line throws.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(launcher, 0)) {
            if (info.activityInfo.name.equals(CleanAccelerateMainActivity.class.getName())) {
                home = info;
            }
        }
        launcher.setClassName(context, home.activityInfo.name);
        ActivityController<CleanAccelerateMainActivity> controller =
                Robolectric.buildActivity(CleanAccelerateMainActivity.class, launcher).setup();
        Activity activity = controller.get();

        View rom = activity.findViewById(R.id.rom);
        View ram = activity.findViewById(R.id.ram);
        // Used over total: 32 - 8 = 24 GB of 32.
        waitForText(rom, "24.00GB/32.00GB");
        waitForText(ram, "3.00GB/4.00GB");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // 24 / 32 and 3 / 4 both give 75 percent; the extra second of looper time lets the
        // progress settle.
        assertEquals(75, ((RoundProgressBar) rom.findViewById(R.id.rom_circle)).getProgress());
        assertEquals(75, ((RoundProgressBar) ram.findViewById(R.id.rom_circle)).getProgress());
        assertEquals(context.getString(R.string.storage_space), text(rom, R.id.type_tv));
        assertEquals(context.getString(R.string.rubbish_clean),
                ((YLSecurityShortcut) activity.findViewById(R.id.rubbish_clean)).getTitleText().getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_new_version).getVisibility());

        // while on screen the RAM gauge follows the device every 3 s
        setMemory(context, 4 * GB, 3 * GB);
        // With 3 GB available, 1 GB is used.
        waitForText(ram, "1.00GB/4.00GB");

        activity.findViewById(R.id.rubbish_clean).performClick();
        // Rubbish clean opens CleanFilesMainActivity, named here as a string.
        assertEquals("com.zenlalio.android.secclearmaster.ui.activity.cleanfiles.CleanFilesMainActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Drives the activity through the rest of its lifecycle after the checks.
        controller.pause().stop().destroy();
    }

    /**
     * Replaces the memory info held by the shadow ActivityManager; the gauges show its totalMem
     * and availMem.
     */
    private static void setMemory(Context context, long total, long available) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = total;
        info.availMem = available;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    private static String text(View gauge, int id) {
        return ((TextView) gauge.findViewById(id)).getText().toString();
    }

    /** The figures are read on a background thread, then posted to the main looper. */
    private static void waitForText(View gauge, String expected) throws InterruptedException {
        // Gives the background read up to 10 s of real time, draining the main looper every 50 ms,
        // and asserts at the end so that a timeout reports the last text shown.
        long end = System.currentTimeMillis() + 10000;
        while (!expected.equals(text(gauge, R.id.info_tv)) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, text(gauge, R.id.info_tv));
    }
}
