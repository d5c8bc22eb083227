/*
 * Measures and clears app cache data through hidden PackageManager methods called by reflection,
 * and shows a dialog for cleaning, whitelisting or inspecting one item. Size queries are
 * asynchronous: each call passes a CacheSizeObserver whose callback stores the PackageStats and
 * counts down a CountDownLatch that the caller awaits, so every query blocks its thread until the
 * stats arrive. Only caches larger than 12288 bytes count. scanCacheApps fills cacheList and
 * totalCacheSize, calculateTotalCache sums sizes and reports them through a Handler, and the
 * dialog reports clean results to messageHandler with what set to 5. setCancelled stops a scan
 * between packages, and the static installedApps list is shared by every instance until
 * clearInstalledAppsCache resets it.
 */
package com.zenlalio.android.secclearmaster.impl.cacheclean;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.zenlalio.android.secclearmaster.R;
import com.zenlalio.android.secclearmaster.bean.cacheclean.CacheFatherBean;
import com.zenlalio.android.secclearmaster.bean.cacheclean.CleanFilesWhiteListBean;
import com.zenlalio.android.secclearmaster.data.dao.whitelist.CleanFilesWhiteListDao;
import com.zenlalio.android.secclearmaster.db.cache.CacheDbHelper;
import com.zenlalio.android.secclearmaster.ui.activity.romanalyst.CleanerAnalystActivity;
import com.zenlalio.android.secclearmaster.ui.view.CleanDialog;
import com.zenlalio.android.secclearmaster.ui.view.CleanItemView;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 系统级垃圾缓存的清理
 */
public class SystemCacheLogic {

    /**
     * 缓存列表
     */
    private List<HashMap<String, Object>> cacheList = new ArrayList<HashMap<String, Object>>();

    /**
     * Receives the what 5 messages sent by the dialog's clean button; setHandler must be called
     * before that button is pressed, since the handlers call obtainMessage on it.
     */
    private Handler messageHandler;
    /**
     * showCleanDialog calls into this object for whitelist paths and file deletion, so it needs an
     * instance built with the one-argument constructor.
     */
    private CacheCleanLogic cacheCleanLogic;
    public void setHandler(Handler handler) {
        this.messageHandler = handler;
    }

    public SystemCacheLogic() {

    }

    public SystemCacheLogic(CacheCleanLogic cacheCleanLogic) {
        this.cacheCleanLogic = cacheCleanLogic;
    }

    /**
     * Checked before and between packages in scanCacheApps; it stays set until
     * setCancelled(false), so later scans return at once.
     */
    private boolean cancelled = false;
    private long totalCacheSize = 0;
    private CleanDialog cleanDialog;

    /**
     * Shared by the scan and the dialog's clean action; each assigns a fresh latch before waiting
     * on it.
     */
    private CountDownLatch cleanLatch;

    public long getTotalCacheSize() {
        return totalCacheSize;
    }

    /**
     * Returns the shared cacheList object itself, so a caller holding it sees it cleared and
     * refilled by the next scan. A cancelled scan returns the list as it stands, possibly with the
     * previous results.
     */
    public List<HashMap<String, Object>> scanCacheApps(Context context) {
        totalCacheSize = 0;
        PackageManager localPackageManager = context.getPackageManager();

        if (cancelled) {
            return cacheList;
        }

        /*
         * 已安装应用列表是静态缓存，只有为空时才重新获取
         */
        if (installedApps == null) {
            installedApps = localPackageManager.getInstalledApplications(0);
        }

        final CacheSizeObserver observer = new CacheSizeObserver();

        // Cleared only after the first cancel check, so a scan cancelled before this point leaves
        // the earlier results in place.
        cacheList.clear();

        if (cancelled) {
            return cacheList;
        }

        Method methodGetPkgSizeInfo = null;
        try {
            // When the hidden method is absent, methodGetPkgSizeInfo stays null and each invoke
            // below throws NullPointerException, which the per-package catch swallows, so the scan
            // returns an empty list.
            methodGetPkgSizeInfo = localPackageManager.getClass().getMethod(
                    "getPackageSizeInfo", new Class[] {String.class, IPackageStatsObserver.class});
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        }

        for (ApplicationInfo info : installedApps) {

            try {
                if (cancelled) {
                    return cacheList;
                }
                // A CountDownLatch cannot be reset, so each package gets a new one; the one
                // observer is reused and its stats are overwritten by each callback.
                cleanLatch = new CountDownLatch(1);
                observer.setCountDown(cleanLatch);

                methodGetPkgSizeInfo.invoke(localPackageManager,
                        new Object[] {info.packageName, observer});

                try {
                    // Blocks until onGetStatsCompleted counts the latch down.
                    cleanLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Skips missing stats and caches of 12288 bytes or less: 12288 gives 0 and is
                // skipped, while 16384 gives 4096 and is listed with its full size.
                if (observer.stats == null || observer.stats.cacheSize - 12288L <= 0) {
                    continue;
                }

                // showCleanDialog reads these same keys from the item's Bundle.
                HashMap<String, Object> item = new HashMap<String, Object>();
                item.put("app_name", info.loadLabel(localPackageManager).toString());
                item.put("app_icon", info.loadIcon(localPackageManager));
                item.put("app_package_name", info.packageName);
                item.put("app_cache_size", observer.stats.cacheSize);
                totalCacheSize += observer.stats.cacheSize;
                cacheList.add(item);

            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        //返回一个列表，列表中的每项都包含应用程序的名字、图标、包名、缓存数据大小
        return cacheList;

    }

    /**
     * Runs the same single-package query as the scan and returns true only when the cache exceeds
     * 12288 bytes; the reflection exceptions caught here end in false.
     */
    public boolean hasPackageCache(Context context, String pkgName) {

        PackageManager localPackageManager = context.getPackageManager();

        CountDownLatch myCount = new CountDownLatch(1);
        CacheSizeObserver observer = new CacheSizeObserver();
        observer.setCountDown(myCount);

        Method methodGetPkgSizeInfo = null;
        try {
            methodGetPkgSizeInfo = localPackageManager.getClass().getMethod(
                    "getPackageSizeInfo", new Class[] {String.class, IPackageStatsObserver.class});
        } catch (NoSuchMethodException e1) {

            e1.printStackTrace();
        }

        try {
            methodGetPkgSizeInfo.invoke(localPackageManager, new Object[] {pkgName, observer});

            try {
                myCount.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return !(observer.stats == null || observer.stats.cacheSize - 12288L <= 0);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * type 0 clears an installed app's cache through deleteApplicationCacheFiles, and type 1
     * deletes the file or folder at path. where 0 hides the detail row, and where 3 hides the
     * whitelist row and, after deletion, removes the matching item from cacheCleanLogic.
     */
    public void showCleanDialog(final Context context, final CleanItemView.CleanItem bean, final int type, final int where) {
        final Bundle data = (Bundle)bean.getData();
        if (data == null) {
            return;
        }
        String appName = data.getString("app_name");
        long appCacheSize = data.getLong("app_cache_size");
        final String path = data.getString("path");
        final String appPackageName = data.getString("app_package_name");

        String strSize = "";

        // 设置message
        if (path != null && !path.equals("")) {
            strSize = context.getString(R.string.text_path) + path + "\n"
                    + context.getString(R.string.text_size)
                    + Formatter.formatFileSize(context, appCacheSize);
        } else {
            strSize = context.getString(R.string.text_size)
                    + Formatter.formatFileSize(context, appCacheSize);
        }

        // 通过infalter获取view并显示对话框
        LinearLayout dialogRealView = (LinearLayout)LayoutInflater.from(context)
                .inflate(R.layout.delete_dialog, null);
        TextView tvContent = (TextView)dialogRealView.findViewById(R.id.message);
        tvContent.setVisibility(View.GONE);
        TextView tvSize = (TextView)dialogRealView.findViewById(R.id.size);
        tvSize.setText(strSize);
        final LinearLayout addWhiteLinearLayout = (LinearLayout)dialogRealView
                .findViewById(R.id.dialog_add_whitelist);
        LinearLayout detailLinearLayout = (LinearLayout)dialogRealView
                .findViewById(R.id.dialog_view_detail);
        // Only an empty string hides the row; a null path leaves it visible unless where is 0
        // below.
        if (path != null && path.equals("")) {
            detailLinearLayout.setVisibility(View.GONE);
        } else {
            detailLinearLayout.setVisibility(View.VISIBLE);
        }
        if(where == 0){
            detailLinearLayout.setVisibility(View.GONE);
        }

        try {
            Dao<CleanFilesWhiteListBean, Integer> mCleanFilesWhiteListDao = CacheDbHelper.getInstance(
                    context).getCleanFilesWhiteListDao();
            CleanFilesWhiteListDao whiteListData = new WhiteListDataImpl();
            List<CleanFilesWhiteListBean> whiteListBeans = whiteListData
                    .queryAll(mCleanFilesWhiteListDao);
            CleanFilesWhiteListBean whiteListBean = new CleanFilesWhiteListBean();
            // The last entry matching the whitelist form of the path wins; with no match
            // whiteListBean stays the fresh bean.
            for (int i = 0; i < whiteListBeans.size(); i++) {
                if (whiteListBeans.get(i).getFilePath().equals(cacheCleanLogic.getWhiteListPath(path))) {
                    whiteListBean = whiteListBeans.get(i);
                }
            }

            // Offers whitelisting only when the chosen bean has no positive id, the path is
            // non-null and where is not 3.
            if (whiteListBean.getId() <= 0 && (path != null && where != 3)) {
                addWhiteLinearLayout.setVisibility(View.VISIBLE);
            } else {
                addWhiteLinearLayout.setVisibility(View.GONE);
            }
        } catch (SQLException e1) {
            e1.printStackTrace();
        }

        CleanDialog.Builder cleanDialogBuilder = new CleanDialog.Builder(context).setTitle(appName)
                .setContentView(dialogRealView);
        cleanDialogBuilder.setPositiveButton(context.getString(R.string.text_clean),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (type == 0) {
                            try {
                                // A new latch for this clean; await below blocks the click handler
                                // until the system callback fires.
                                cleanLatch = new CountDownLatch(1);
                                final Method method = context.getPackageManager().getClass().getMethod(
                                        "deleteApplicationCacheFiles",
                                        new Class[] {String.class, IPackageDataObserver.class});
                                method.invoke(context.getPackageManager(), appPackageName,
                                        new IPackageDataObserver.Stub() {
                                            @Override
                                            public void onRemoveCompleted(String packageName,
                                                    boolean succeeded) throws RemoteException {
                                                // Counts down before messaging so the waiting
                                                // handler can dismiss the dialog; arg2 is 0 whatever
                                                // succeeded reports.
                                                cleanLatch.countDown();
                                                Message message = messageHandler.obtainMessage();
                                                message.what = 5;
                                                message.obj = bean;
                                                message.arg1 = where;
                                                message.arg2 = 0;//执行结束
                                                message.sendToTarget();
                                            }
                                        });
                                cleanLatch.await();
                                dialog.dismiss();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                                // A missing or refused system call, or a failure inside it, is
                                // reported with arg2 1 so the receiver can tell it from success.
                                dialog.dismiss();
                                Message message = messageHandler.obtainMessage();
                                message.what = 5;
                                message.obj = bean;
                                message.arg1 = where;
                                message.arg2 = 1;//执行失败
                                message.sendToTarget();
                                e.printStackTrace();
                            }catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else if (type == 1) {
                            // The file is deleted only for a non-empty path, yet the message is
                            // sent either way.
                            if (path != null && !path.equals("")) {
                                cacheCleanLogic.deleteFile(path);
                                if (where == 3) {
                                    CacheFatherBean cacheFatherBean = new CacheFatherBean();
                                    cacheFatherBean.setApkPath(path);
                                    cacheCleanLogic.removeCacheItem(cacheFatherBean);
                                }
                            }

                            // arg2 is not set here, so it keeps the 0 that obtainMessage gives.
                            Message message = messageHandler.obtainMessage();
                            message.what = 5;
                            message.arg1 = where;
                            message.obj = bean;
                            message.sendToTarget();

                            dialog.dismiss();
                        }
                    }
                });
        cleanDialogBuilder.setNegativeButton(context.getString(R.string.text_cache_clean_cancle),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // Kept in a field so dismissDialog and the row listeners can close it; a later call
        // replaces the reference.
        cleanDialog = cleanDialogBuilder.create();

        Window dialogWindow = cleanDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        // 如果在后台的时候弹向用户的dialog，就要加上这行代码
        dialogWindow.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        cleanDialog.show();

        // Stores the whitelist form of path; when a row is inserted it shows a toast, unchecks the
        // item and refreshes its view. The dialog closes even when no row was inserted, but stays
        // open after an SQLException.
        addWhiteLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Dao<CleanFilesWhiteListBean, Integer> mCleanFilesWhiteListDao = CacheDbHelper
                            .getInstance(context).getCleanFilesWhiteListDao();
                    CleanFilesWhiteListDao whiteListData = new WhiteListDataImpl();
                    int rows = whiteListData.insertPath(mCleanFilesWhiteListDao,
                            cacheCleanLogic.getWhiteListPath(path));
                    if (rows > 0) {
                        Toast.makeText(context,
                                context.getString(R.string.text_have_add_whitelist), Toast.LENGTH_SHORT)
                                .show();
                        bean.setChecked(false);
                        bean.updateView();
                    }
                    cleanDialog.dismiss();
                } catch (SQLException e2) {
                    e2.printStackTrace();
                }
            }
        });
        // Opens the analysis screen for this path; FLAG_ACTIVITY_NEW_TASK lets a context that is
        // not an Activity start it.
        detailLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String EXTRA_PATH = "com.zenlalio.android.secclearmaster.ui.activity.romanalyst.path";
                Intent mIntent = new Intent();
                mIntent.setClass(context, CleanerAnalystActivity.class);
                mIntent.putExtra(EXTRA_PATH, path);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mIntent);
                cleanDialog.dismiss();
            }
        });
    }

    /**
     * Calls the hidden freeStorageAndNotify with a target of free space equal to the partition
     * size less one byte, an amount that cannot be reached while any data is stored. The observer
     * does nothing, so the call returns without waiting for the result.
     */
    public void requestFreeStorage(Context context) {

        PackageManager packageManager = context.getPackageManager();

        Class[] methodParamTypes = new Class[] {
                long.class, IPackageDataObserver.class
        };
        try {
            Method method = packageManager.getClass().getMethod("freeStorageAndNotify",
                    methodParamTypes);
            // Example: 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000 bytes, so the
            // request is 4,095,999,999, boxed to Long for invoke.
            Long freeStorageSize = getDataSize() - 1;
            method.invoke(packageManager, freeStorageSize, new IPackageDataObserver.Stub() {
                public void onRemoveCompleted(String packageName, boolean succeeded)
                        throws RemoteException {
                }
            });
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the total capacity of the data partition, not its free space, or 0 when there is no
     * directory. Both factors are held in long variables, so the product is computed in long
     * arithmetic.
     */
    private long getDataSize() {
        File path = Environment.getDataDirectory();
        long dataSize = 0;
        if (path != null) {
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            dataSize = blockSize * totalBlocks;
        }
        return dataSize;
    }

    public void dismissDialog() {
        if (cleanDialog != null && cleanDialog.isShowing()) {
            cleanDialog.dismiss();
        }
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * The system calls back on another thread; the caller reads stats and succeeded only after
     * awaiting the latch, which makes the writes visible. setCountDown must be called before each
     * query.
     */
    public class CacheSizeObserver extends IPackageStatsObserver.Stub {
        public PackageStats stats;
        public boolean succeeded = false;
        CountDownLatch mCount;
        public void setCountDown(CountDownLatch count) {
            mCount = count;
        }

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean pSucceeded)
                throws RemoteException {
            stats = pStats;
            succeeded = pSucceeded;
            mCount.countDown();
        }
    };

    /**
     * Static, so it is shared by every instance; scanCacheApps loads it once and reuses it until
     * clearInstalledAppsCache sets it back to null.
     */
    private static List<ApplicationInfo> installedApps;

    public static void clearInstalledAppsCache() {
        if (installedApps != null) {
            installedApps.clear();
            installedApps = null;
        }
    }

    /**
     * 调用这个方法来计算缓存
     */
    private void calculateTotalCache(final Context context, final Handler handler, final int msg, boolean cleanAllCache) {
        // Unlike scanCacheApps, fetches a fresh package list, ignores cancelled and also requires
        // succeeded to be true.
        PackageManager mPm = context.getPackageManager();
        // arg1 is an int, so a total above Integer.MAX_VALUE (about 2 GiB) is sent as
        // Integer.MAX_VALUE.
        long tmpSize = 0;
        List<ApplicationInfo> mPkgList = mPm.getInstalledApplications(0);
        PackageStats pStats = null;
        for (int i = 0; i < mPkgList.size(); i++) {
            ApplicationInfo tempBean = mPkgList.get(i);
            if (tempBean != null) {
                boolean succeeded = false;
                CountDownLatch count = new CountDownLatch(1);
                String packageName = tempBean.packageName;
                CacheSizeObserver cacheSizeObserver = new CacheSizeObserver();
                cacheSizeObserver.setCountDown(count);

                Method methodGetPkgSizeInfo = null;
                try {
                    methodGetPkgSizeInfo = mPm.getClass().getMethod("getPackageSizeInfo",
                            new Class[] {String.class, IPackageStatsObserver.class});
                } catch (NoSuchMethodException e1) {
                    e1.printStackTrace();
                }

                try {
                    methodGetPkgSizeInfo.invoke(mPm, new Object[] {packageName, cacheSizeObserver});

                    try {
                        count.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }

                pStats = cacheSizeObserver.stats;
                succeeded = cacheSizeObserver.succeeded;
                // Adds the full size of each qualifying cache: a 20000-byte cache adds 20000, not
                // 7712.
                if (pStats != null && pStats.cacheSize - 12288L > 0 && succeeded) {
                    tmpSize += pStats.cacheSize;
                }
            }
        }

        // The reported total is the size measured before freeing, and freeing is skipped when
        // nothing qualified.
        if (cleanAllCache && tmpSize > 0) {
            requestFreeStorage(context);
        }

        if (handler != null) {
            // No message is sent when handler is null.
            Message calculateTotalCacheMessage = Message.obtain(handler, msg);
            calculateTotalCacheMessage.arg1 = (int) Math.min(tmpSize, Integer.MAX_VALUE);
            calculateTotalCacheMessage.sendToTarget();
        }
    }

    /**
     * Runs on a new thread because each package blocks on its latch; returns at once, and the
     * result arrives as message msg.
     */
    public void startCalculateCache(final Context context, final Handler handler, final int msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                calculateTotalCache(context, handler, msg, false);
            }
        }).start();
    }

    /**
     * Same as startCalculateCache, but also asks the system to free storage when any cache
     * qualified.
     */
    public void startCleanAllCache(final Context context, final Handler handler, final int msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                calculateTotalCache(context, handler, msg, true);
            }
        }).start();
    }
}
