/*
 * Reads memory figures, lists running packages that may be ended, ends them, and reports results
 * to a Handler. One MemoryInfo object is shared by the getters, which refill it only when asked,
 * so a call with refresh true followed by one with false reads a single snapshot.
 * queryKillableApps leaves out this app and the white list from getWhiteList. killApps measures
 * freed memory around the kills. reply runs both on a new thread and posts a Bundle to the
 * caller's Handler.
 */
package com.zenlalio.android.secclearmaster.impl.speed;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zenlalio.android.secclearmaster.bean.speed.DefaultWhiteBean;
import com.zenlalio.android.secclearmaster.data.dao.speed.DefaultWhiteDao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * 内存加速：读取内存信息，找出可以结束的应用并结束它们
 */
public class SpeedUpLogic {

    private Context context;
    private ActivityManager activityManager;
    /**
     * Filled only by getMemoryInfo; its long fields start at zero, so getTotalMemory(false) before
     * any refresh returns 0.
     */
    private MemoryInfo memoryInfo = new MemoryInfo();
    /**
     * Created lazily by getWhiteList and dropped by release, both under the object lock.
     */
    private DefaultWhiteDao whiteDao;

    public SpeedUpLogic(Context context) {
        // The application context is kept so the long-lived instance held by LogicProvider holds
        // no activity.
        this.context = context.getApplicationContext();
        activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * @param refresh 为 true 时重新读取内存信息
     * @return 总内存（字节）
     */
    public synchronized long getTotalMemory(boolean refresh) {
        if (refresh) {
            activityManager.getMemoryInfo(memoryInfo);
        }
        return memoryInfo.totalMem;
    }

    /**
     * @param refresh 为 true 时重新读取内存信息
     * @return 可用内存（字节）
     */
    public synchronized long getAvailableMemory(boolean refresh) {
        if (refresh) {
            activityManager.getMemoryInfo(memoryInfo);
        }
        return memoryInfo.availMem;
    }

    /**
     * 白名单：默认白名单中没有被移除的包名
     */
    public synchronized Set<String> getWhiteList() {
        Set<String> whiteList = new HashSet<String>();
        if (whiteDao == null) {
            whiteDao = new DefaultWhiteDao(context);
        }
        // On SQLException the still-empty set is returned, so queryKillableApps then leaves out
        // only this app itself.
        try {
            for (DefaultWhiteBean bean : whiteDao.dao.queryForAll()) {
                // Rows flagged removed stay in the table but no longer protect their package.
                if (!bean.isRemoved()) {
                    whiteList.add(bean.getPkgNmae());
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return whiteList;
    }

    /**
     * 正在运行、可以结束的应用（不含本应用和白名单中的应用）
     *
     * @return 包名 → 是否为运行（非后台）进程
     */
    public LinkedHashMap<String, Boolean> queryKillableApps() {
        Set<String> whiteList = getWhiteList();
        LinkedHashMap<String, Boolean> apps = new LinkedHashMap<String, Boolean>();
        List<RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // A null list from the platform yields an empty map rather than an exception.
        if (processes == null) {
            return apps;
        }
        for (RunningAppProcessInfo info : processes) {
            if (info.pkgList == null) {
                continue;
            }
            // Lower importance values mean more important processes, so anything above background
            // level, such as foreground, visible or service processes, counts as running.
            boolean running = info.importance < RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            for (String pkg : info.pkgList) {
                if (pkg.equals(context.getPackageName()) || whiteList.contains(pkg)) {
                    continue;
                }
                // A package can appear in several processes; once any of them is running it stays
                // true. For example, importance 100 then 400 leaves true, and LinkedHashMap keeps
                // first-seen order.
                Boolean old = apps.get(pkg);
                apps.put(pkg, running || (old != null && old));
            }
        }
        return apps;
    }

    /**
     * 结束给出的应用
     *
     * @return 释放的内存（字节）：结束前后可用内存之差
     */
    public long killApps(Collection<String> pkgs) {
        // Refreshes the snapshot so that both before and after come from fresh reads.
        long before = getAvailableMemory(true);
        for (String pkg : pkgs) {
            activityManager.killBackgroundProcesses(pkg);
        }
        long freed = getAvailableMemory(true) - before;
        // Clamped at 0 because other apps can allocate meanwhile: 300 MB free before and 290 MB
        // after gives 0, not a negative value.
        return freed > 0 ? freed : 0;
    }

    /**
     * 结束可以结束的应用，用 what 回复 maykilledAppNum、freeMemory、totalMemory、engrossMem
     */
    public void speedUp(Handler handler, int what) {
        reply(handler, what, true);
    }

    /**
     * 查询可以结束的应用和内存，回复同 speedUp
     */
    public void querySoftware(Handler handler, int what) {
        reply(handler, what, false);
    }

    private void reply(final Handler handler, final int what, final boolean kill) {
        // Runs off the caller's thread because process queries, database reads and kills block;
        // the result reaches the handler on the handler's own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Queried even when not killing, so maykilledAppNum counts the apps found before
                // any kill.
                LinkedHashMap<String, Boolean> apps = queryKillableApps();
                if (kill) {
                    killApps(apps.keySet());
                }
                // Refreshes after the kills so the figures show their effect; the false on the
                // next line reuses this same snapshot.
                long total = getTotalMemory(true);
                long free = getAvailableMemory(false);
                Bundle data = new Bundle();
                data.putInt("maykilledAppNum", apps.size());
                data.putLong("freeMemory", free);
                data.putLong("totalMemory", total);
                // Used memory: for example, total 4,000,000,000 and free 1,500,000,000 give
                // 2,500,000,000.
                data.putLong("engrossMem", total - free);
                // Message.obtain sets the target, so sendToTarget delivers to the handler passed
                // in.
                Message msg = Message.obtain(handler, what);
                msg.setData(data);
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * 放开白名单的数据库连接，下次查询时重新打开
     */
    public synchronized void release() {
        // Synchronized so it cannot drop the DAO while getWhiteList is using it.
        whiteDao = null;
    }
}
