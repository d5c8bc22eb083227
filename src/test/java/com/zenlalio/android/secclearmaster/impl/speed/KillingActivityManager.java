/*
 * Robolectric shadow for ActivityManager, installed by @Config in the speed-up tests. All its
 * state is static, so start must be called at the beginning of a test and reset after it. run adds
 * processes whose packages each hold a number of bytes, and getRunningAppProcesses and
 * getMemoryInfo report them. killBackgroundProcesses records the package, adds its bytes back to
 * the available memory and drops every process listing it. Until start is called, the overrides
 * answer as ShadowActivityManager.
 */
package com.zenlalio.android.secclearmaster.impl.speed;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;

import com.zenlalio.android.secclearmaster.bean.speed.DefaultWhiteBean;
import com.zenlalio.android.secclearmaster.data.dao.speed.DefaultWhiteDao;
import com.zenlalio.android.secclearmaster.db.cache.CacheDbHelper;
import com.zenlalio.android.secclearmaster.db.speed.SpeedDbHelper;
import com.zenlalio.android.secclearmaster.manager.LogicProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helper: an activity manager whose running apps give their memory back when they are stopped.
 */
@Implements(ActivityManager.class)
public class KillingActivityManager extends ShadowActivityManager {
    /**
     * 2048 << 20 bytes is 2 GiB, reported as total memory.
     */
    public static final long TOTAL = 2048L << 20;
    public static final List<String> killed = new ArrayList<String>();
    private static final List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>();
    private static final Map<String, Long> memory = new HashMap<String, Long>();
    private static long avail;
    private static boolean started;

    /** A fresh device: nothing running, the app's singletons dropped (each test has a new application). */
    public static void start(long availBytes) {
        reset();
        avail = availBytes;
        started = true;
    }

    /** Also after each test: later test classes may keep this shadow, stopped it answers as the plain one. */
    public static void reset() {
        ShadowActivityManager.reset();
        started = false;
        processes.clear();
        memory.clear();
        killed.clear();
        // Dropping these singletons makes them rebuild against the next test's application.
        ReflectionHelpers.setStaticField(LogicProvider.class, "instance", null);
        ReflectionHelpers.setStaticField(SpeedDbHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(CacheDbHelper.class, "instance", null);
    }

    /** A DefaultWhite row, as the sync stores it. */
    public static void white(String pkg, boolean removed) throws Exception {
        DefaultWhiteBean bean = new DefaultWhiteBean();
        bean.setPkgNmae(pkg);
        bean.setRemoved(removed);
        new DefaultWhiteDao(RuntimeEnvironment.getApplication()).dao.create(bean);
    }

    public static void run(int importance, long bytes, String... pkgs) {
        // The pid is 100 plus the number of processes already added, so each process gets a
        // distinct pid; the first package names the process.
        RunningAppProcessInfo info = new RunningAppProcessInfo(pkgs[0], 100 + processes.size(), pkgs);
        info.importance = importance;
        processes.add(info);
        for (String pkg : pkgs) {
            // Every package of a shared process is charged the full bytes: with run(x, 5, "a",
            // "b"), killing a frees 5 and killing b frees 5 more.
            memory.put(pkg, bytes);
        }
    }

    @Implementation
    protected List<RunningAppProcessInfo> getRunningAppProcesses() {
        if (!started) {
            return super.getRunningAppProcesses();
        }
        return new ArrayList<RunningAppProcessInfo>(processes);
    }

    /**
     * Bound to getMemoryInfo only from API 34, through methodName, since the Java method name
     * differs.
     */
    @Implementation(minSdk = 34, methodName = "getMemoryInfo")
    protected void getMemoryInfoU(MemoryInfo outInfo) {
        if (!started) {
            super.getMemoryInfoU(outInfo);
            return;
        }
        outInfo.totalMem = TOTAL;
        outInfo.availMem = avail;
    }

    @Implementation
    protected void killBackgroundProcesses(String pkg) {
        super.killBackgroundProcesses(pkg);
        killed.add(pkg);
        Long bytes = memory.remove(pkg);
        // A package not charged by run, or killed a second time, frees nothing; otherwise, with
        // avail at 100, killing a 30-byte package leaves 130.
        avail += bytes == null ? 0 : bytes;
        // Walking backwards lets remove(i) run without skipping the next entry.
        for (int i = processes.size() - 1; i >= 0; i--) {
            if (Arrays.asList(processes.get(i).pkgList).contains(pkg)) {
                processes.remove(i);
            }
        }
    }
}
