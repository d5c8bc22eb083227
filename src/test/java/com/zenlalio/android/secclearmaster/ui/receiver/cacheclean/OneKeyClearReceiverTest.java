/*
 * Checks the one-key clear broadcasts. Each request names a reply action, and the receiver answers
 * with totals for app caches or for running apps. Package caches are set through the shadow
 * package manager. Process state comes from the KillingActivityManager shadow, whose static state
 * each test must start and which is reset afterward.
 */
package com.zenlalio.android.secclearmaster.ui.receiver.cacheclean;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Looper;

import com.zenlalio.android.secclearmaster.impl.speed.KillingActivityManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {KillingActivityManager.class, OneKeyClearReceiverTest.FreeingPackageManager.class})
public class OneKeyClearReceiverTest {
    // Decimal megabytes, matching the values given to the activity manager shadow.
    private static final long MB = 1000 * 1000;
    // Reply action passed in back_action; the tests listen on it.
    private static final String BACK = "test.back";

    /** Test helper: freeing storage empties every package's cache. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class FreeingPackageManager extends ShadowApplicationPackageManager {
        /**
         * Zeroes every cache size in the shadow's static stats map, read by reflection, so later
         * queries see empty caches.
         */
        @Implementation
        protected void freeStorageAndNotify(long size, IPackageDataObserver observer) {
            Map<String, PackageStats> stats = ReflectionHelpers.getStaticField(ShadowPackageManager.class, "packageStatsMap");
            for (PackageStats stat : stats.values()) {
                stat.cacheSize = 0;
            }
        }
    }

    @After
    public void stopDevice() {
        // Clears the shadow's static process state so one test's apps and kills do not carry into
        // the next.
        KillingActivityManager.reset();
    }

    // Sends the named request with the reply action and polls the main looper for up to about 10
    // seconds until a reply comes. It then asserts there was exactly one reply.
    private static Intent ask(String action) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<Intent> answers = new ArrayList<Intent>();
        BroadcastReceiver back = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent);
            }
        };
        app.registerReceiver(back, new IntentFilter(BACK));
        app.sendBroadcast(new Intent("com.zenlalio.android.secclearmaster." + action).putExtra("back_action", BACK));
        for (int i = 0; i < 1000 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Unregisters before asserting, so a failed check leaves no receiver behind.
        app.unregisterReceiver(back);
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    private static void install(String pkg, long cacheSize) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(pkg);
        stats.cacheSize = cacheSize;
        // Registers the package and its stats together, so both the installed list and the cache
        // lookup see it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
    }

    @Test
    public void trashQueryAndClearAnswerTheCacheTotalAndClearFreesIt() throws Exception {
        KillingActivityManager.start(0);
        install("com.a", 40000);
        install("com.b", 20000);
        install("com.tiny", 10000);
        Intent query = ask("trashQuery");
        // Only 40000 + 20000 = 60000 is reported; the 10000-byte cache of com.tiny is left out of
        // the total.
        assertEquals(60000, query.getIntExtra("totalSize", -1));
        assertEquals(100, query.getIntExtra("progress", 0));

        // Clear answers with the size found before freeing. The next query then sees the caches
        // the shadow emptied.
        assertEquals(60000, ask("trashClear").getIntExtra("totalSize", -1));
        assertEquals(0, ask("trashQuery").getIntExtra("totalSize", -1));
    }

    @Test
    public void clearOfCachesAbove2GiBFreesThem() throws Exception {
        KillingActivityManager.start(0);
        install("com.big", 1L << 31);
        install("com.more", 1L << 30);
        // 2^31 + 2^30 bytes is more than an int extra can hold, so the total is capped at
        // Integer.MAX_VALUE; the next query still shows both caches freed.
        assertEquals(Integer.MAX_VALUE, ask("trashClear").getIntExtra("totalSize", -1));
        assertEquals(0, ask("trashQuery").getIntExtra("totalSize", -1));
    }

    @Test
    public void softwareQueryCountsAndSpeedUpStopsTheStoppableApps() throws Exception {
        // Starts the device with 500 MB free.
        KillingActivityManager.start(500 * MB);
        // com.keep is registered through white and is then left out of the count below.
        KillingActivityManager.white("com.keep", false);
        // The app's own process is never counted as stoppable.
        KillingActivityManager.run(IMPORTANCE_FOREGROUND, 10 * MB, RuntimeEnvironment.getApplication().getPackageName());
        KillingActivityManager.run(IMPORTANCE_CACHED, 30 * MB, "com.keep");
        KillingActivityManager.run(IMPORTANCE_FOREGROUND, 100 * MB, "com.app.one");
        KillingActivityManager.run(IMPORTANCE_CACHED, 50 * MB, "com.app.two");

        Intent query = ask("SoftwareQuery");
        // A query only counts; it must not stop anything.
        assertTrue(KillingActivityManager.killed.isEmpty());
        assertEquals(2, query.getIntExtra("maykilledAppNum", -1));
        assertEquals(500 * MB, query.getLongExtra("freeMemory", -1));
        assertEquals(KillingActivityManager.TOTAL, query.getLongExtra("totalMem", -1));
        // Used memory is the shadow's total minus the free memory.
        assertEquals(KillingActivityManager.TOTAL - 500 * MB, query.getLongExtra("engrossMem", -1));

        Intent speedUp = ask("SoftwareSpeedUp");
        // Stopped in the order they were started, the foreground app included.
        assertEquals(Arrays.asList("com.app.one", "com.app.two"), KillingActivityManager.killed);
        assertEquals(2, speedUp.getIntExtra("maykilledAppNum", -1));
        // Free memory grows by the stopped apps' memory: 500 + 100 + 50 = 650 MB.
        assertEquals(650 * MB, speedUp.getLongExtra("freeMemory", -1));
        assertEquals(KillingActivityManager.TOTAL - 650 * MB, speedUp.getLongExtra("engrossMem", -1));
    }
}
