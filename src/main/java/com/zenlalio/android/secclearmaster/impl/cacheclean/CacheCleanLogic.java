/*
 * Finds file junk in three lists and deletes files on request. scanSystemCache loads the
 * Cache-table rows, grouped by package, together with the whitelist. scanAppCaches turns the rows
 * of installed packages into app-cache entries, and scanLeftovers does the same for packages that
 * are gone. scanApkFiles walks every card through scanDisk, records the APKs in FileRecord and
 * lists them. Each scan builds its result locally and then swaps it into a shared list under the
 * object lock, so getCacheList and getCacheSize always see whole lists. currentPath and cancelled
 * let another thread show progress and stop a scan.
 */
package com.zenlalio.android.secclearmaster.impl.cacheclean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.j256.ormlite.dao.Dao;
import com.zenlalio.android.secclearmaster.bean.cacheclean.CacheBean;
import com.zenlalio.android.secclearmaster.bean.cacheclean.CacheFatherBean;
import com.zenlalio.android.secclearmaster.bean.cacheclean.CleanFilesWhiteListBean;
import com.zenlalio.android.secclearmaster.bean.cacheclean.FileRecordBean;
import com.zenlalio.android.secclearmaster.data.dao.cache.CacheDao;
import com.zenlalio.android.secclearmaster.data.dao.cache.FileRecordDao;
import com.zenlalio.android.secclearmaster.db.cache.CacheDbHelper;
import com.zenlalio.android.secclearmaster.preference.Prefs;
import com.zenlalio.android.secclearmaster.util.AppLog;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 文件垃圾的扫描和清理. 依据 Cache 表里按包名记录的已知路径 (存储卡根目录下的相对路径):
 * 包已安装的是应用缓存 (1), 包已卸载的是残留 (2); 存储卡上的 *.apk 是安装包 (3).
 * 白名单中的路径不列出. 扫描会阻塞, 要在工作线程里调用.
 */
public class CacheCleanLogic {

    /**
     * Prefs key holding the millisecond time of the last cleanAll, stored as a decimal string.
     */
    private static final String KEY_LAST_CLEAN = "last_clean_all";

    /** 自动清理的间隔: 5 小时 */
    private static final long CLEAN_INTERVAL = 5 * 60 * 60 * 1000L;

    /**
     * Tag written to FileRecord.fileType for every APK, and the value scanApkFiles queries for.
     */
    private static final String FILE_TYPE_APK = "apk";

    private Context context;
    private PackageManager pm;

    /**
     * Results of the three scans. They are changed only through setList, the synchronized clears
     * and removeCacheItem, and read through synchronized methods, so every access holds the object
     * lock.
     */
    private List<CacheFatherBean> appCacheList = new ArrayList<CacheFatherBean>();
    private List<CacheFatherBean> leftoverList = new ArrayList<CacheFatherBean>();
    private List<CacheFatherBean> apkList = new ArrayList<CacheFatherBean>();

    /** Cache 表的行, 按包名分组 */
    private Map<String, List<CacheBean>> knownPaths;
    /**
     * Whitelisted paths in their stored card-relative form. The field is null until
     * scanSystemCache runs, and isWhiteListed then treats every path as not listed.
     */
    private Set<String> whiteList;

    /**
     * Read by getCurrentPath from another thread while a walk or size count runs, and set back to
     * "" when that step ends.
     */
    private volatile String currentPath = "";
    /**
     * Checked inside every scan loop. Once it is set, each scan stops early and publishes what it
     * has, until setCancelled(false).
     */
    private volatile boolean cancelled = false;

    /**
     * Keeps the application context, so holding this object does not keep the caller's context
     * alive.
     */
    public CacheCleanLogic(Context context) {
        this.context = context.getApplicationContext();
        this.pm = this.context.getPackageManager();
    }

    /**
     * 扫描系统: 读取 Cache 表的已知路径和白名单, 清空上次的结果. 后面三步都以它为准.
     */
    public void scanSystemCache() {
        // LinkedHashMap keeps packages in query order, so the lists come out in table order.
        Map<String, List<CacheBean>> paths = new LinkedHashMap<String, List<CacheBean>>();
        try {
            CacheDao cacheDao = new CacheDao(context);
            // With no DAO the map stays empty, and both cache scans then find nothing.
            if (cacheDao.dao != null) {
                for (CacheBean bean : cacheDao.dao.queryForAll()) {
                    List<CacheBean> beans = paths.get(bean.getPkgName());
                    if (beans == null) {
                        beans = new ArrayList<CacheBean>();
                        paths.put(bean.getPkgName(), beans);
                    }
                    beans.add(bean);
                }
            }
        } catch (SQLException e) {
            // A failed query leaves the map empty, and the scans go on with no known paths.
            e.printStackTrace();
        }
        Set<String> white = new HashSet<String>();
        try {
            Dao<CleanFilesWhiteListBean, Integer> dao = CacheDbHelper.getInstance(context).getCleanFilesWhiteListDao();
            for (CleanFilesWhiteListBean bean : new WhiteListDataImpl().queryAll(dao)) {
                white.add(bean.getFilePath());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Both fields are replaced only after both reads have finished, so they always belong to
        // the same load.
        knownPaths = paths;
        whiteList = white;
        // Clears all three lists under the lock, so a reader never sees some cleared and others
        // not.
        synchronized (this) {
            appCacheList.clear();
            leftoverList.clear();
            apkList.clear();
        }
    }

    /**
     * 已安装应用的缓存路径 (不含深度清理项和隐私项)
     */
    public void scanAppCaches() {
        // Loads the tables only if no load has run yet. Later calls reuse the same rows until
        // scanSystemCache runs again.
        if (knownPaths == null) {
            scanSystemCache();
        }
        List<CacheFatherBean> found = new ArrayList<CacheFatherBean>();
        for (Map.Entry<String, List<CacheBean>> entry : knownPaths.entrySet()) {
            ApplicationInfo info = getInstalledApp(entry.getKey());
            if (cancelled) {
                break;
            }
            // Packages that are not installed are left to scanLeftovers.
            if (info == null) {
                continue;
            }
            CacheFatherBean father = new CacheFatherBean(entry.getKey());
            father.setItemName(info.loadLabel(pm).toString());
            father.setItemIcon(info.loadIcon(pm));
            for (CacheBean bean : entry.getValue()) {
                // Deep and privacy rows are left out here. CacheCleanManagerImpl.scanDeepCaches
                // lists the deep rows itself.
                if (!bean.isDeepCache() && !bean.isPrivacy()) {
                    addFoundPaths(father, bean, bean.getFilePath());
                }
            }
            // Packages whose paths exist on no card are dropped.
            addFather(found, father);
        }
        // Also publishes a partial list after a cancel.
        setList(appCacheList, found);
    }

    /**
     * 已卸载应用留下的根目录 (没有根目录的行用它的路径)
     */
    public void scanLeftovers() {
        if (knownPaths == null) {
            scanSystemCache();
        }
        List<CacheFatherBean> found = new ArrayList<CacheFatherBean>();
        for (Map.Entry<String, List<CacheBean>> entry : knownPaths.entrySet()) {
            if (cancelled) {
                break;
            }
            // Skips rows with an empty package name and packages that are still installed, so only
            // packages that are gone count as leftovers.
            if (entry.getKey().equals("") || getInstalledApp(entry.getKey()) != null) {
                continue;
            }
            CacheFatherBean father = new CacheFatherBean(entry.getKey());
            // The first row's name stands for the whole package. The list is never empty, because
            // it was created when its first row was added.
            father.setItemName(entry.getValue().get(0).getItemName());
            for (CacheBean bean : entry.getValue()) {
                // Prefers the app's root folder, so the whole leftover tree is listed as one path.
                // The row's own path is used only when no root is given.
                String path = bean.getAppRootPath();
                if (path == null || path.equals("")) {
                    path = bean.getFilePath();
                }
                addFoundPaths(father, bean, path);
            }
            addFather(found, father);
        }
        setList(leftoverList, found);
    }

    /**
     * 扫描存储卡 (scanDisk), 再从它记下的文件里列出安装包
     */
    public void scanApkFiles() {
        // Only the whitelist is needed here, so the load runs only if it is missing.
        if (whiteList == null) {
            scanSystemCache();
        }
        // Rewrites FileRecord before listing, so the list reflects this walk. If the walk was
        // cancelled, the old records stay, but the loop below stops at its first record.
        scanDisk();
        List<CacheFatherBean> found = new ArrayList<CacheFatherBean>();
        try {
            FileRecordDao fileRecordDao = new FileRecordDao(context);
            for (FileRecordBean record : fileRecordDao.dao.queryForEq("fileType", FILE_TYPE_APK)) {
                File file = new File(record.getFilePath());
                if (cancelled) {
                    break;
                }
                // Skips records whose file has been deleted since the walk, and whitelisted files.
                if (!file.exists() || isWhiteListed(record.getFilePath())) {
                    continue;
                }
                found.add(getApkBean(file));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        setList(apkList, found);
    }

    /**
     * 遍历各存储卡, 把找到的 *.apk 记到 FileRecord 表 (替换上次的记录). 取消时不改记录.
     */
    public void scanDisk() {
        // Collects the records in memory first, so the table is only touched once the walk has
        // finished without a cancel.
        List<FileRecordBean> records = new ArrayList<FileRecordBean>();
        for (String root : getStorageRoots()) {
            findApkFiles(new File(root), records);
        }
        // Clears the progress path whether the walk finished or was cancelled.
        currentPath = "";
        if (cancelled) {
            return;
        }
        try {
            FileRecordDao fileRecordDao = new FileRecordDao(context);
            // Deletes every old row before inserting, so the table holds only the last completed
            // walk. An error during the inserts leaves it partly filled.
            fileRecordDao.dao.deleteBuilder().delete();
            for (FileRecordBean record : records) {
                fileRecordDao.dao.create(record);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        AppLog.d("scanDisk apk files=" + records.size());
    }

    /**
     * Depth-first walk. listFiles returns null for unreadable folders, which are then skipped. The
     * extension check lowercases with Locale.US, so "App.APK" matches under any default locale.
     */
    private void findApkFiles(File dir, List<FileRecordBean> records) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (cancelled) {
                return;
            }
            if (file.isDirectory()) {
                // Progress shows folders only, not each file.
                currentPath = file.getAbsolutePath();
                findApkFiles(file, records);
            } else if (file.getName().toLowerCase(Locale.US).endsWith(".apk")) {
                FileRecordBean record = new FileRecordBean();
                record.setFilePath(file.getAbsolutePath());
                record.setFileSize(file.length());
                record.setFileType(FILE_TYPE_APK);
                record.setModifyTime(file.lastModified());
                records.add(record);
            }
        }
    }

    /**
     * The file name stays as the label whenever the archive cannot be parsed.
     */
    private CacheFatherBean getApkBean(File file) {
        CacheFatherBean bean = new CacheFatherBean();
        bean.setApkPath(file.getAbsolutePath());
        bean.setFileSize(file.length());
        bean.setItemName(file.getName());
        // Flags 0 asks only for the basic package fields.
        PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
        if (info != null && info.applicationInfo != null) {
            // 未安装的包要指明来源才能读出名字和图标
            info.applicationInfo.sourceDir = file.getAbsolutePath();
            info.applicationInfo.publicSourceDir = file.getAbsolutePath();
            bean.setItemName(info.applicationInfo.loadLabel(pm).toString());
            bean.setItemIcon(info.applicationInfo.loadIcon(pm));
            bean.setPkgName(info.packageName);
        }
        return bean;
    }

    /**
     * 把一个已知路径在各存储卡上存在、且不在白名单中的副本加为子项
     */
    private void addFoundPaths(CacheFatherBean father, CacheBean bean, String path) {
        // 空路径就是整张卡, 不能当作垃圾
        if (path == null || path.equals("") || path.equals("/")) {
            // The empty path and "/" would point at a card's root, so they are never listed.
            return;
        }
        // Each relative path is tried on every card. Example: "a/b" with roots /sdcard and /ext
        // gives /sdcard/a/b and /ext/a/b, and each one that exists becomes its own child.
        for (String realPath : getRealPaths(path)) {
            if (cancelled) {
                return;
            }
            File file = new File(realPath);
            // Skips the "" slot for a missing second card, absent files, whitelisted paths, and
            // paths another row of this package has already added.
            if (realPath.equals("") || !file.exists() || isWhiteListed(realPath) || hasPath(father, realPath)) {
                continue;
            }
            currentPath = realPath;
            // Counts recursively, which can take long on big trees, so currentPath is set first to
            // show progress.
            long size = getSize(file);
            CacheBean son = new CacheBean();
            son.setItemName(bean.getItemName());
            son.setPkgName(bean.getPkgName());
            son.setFileType(bean.getFileType());
            son.setDeleteInfo(bean.getDeleteInfo());
            son.setSuggestDel(bean.isSuggestDel());
            // Takes the parent's icon. scanAppCaches sets that icon, but this class never sets one
            // for leftover parents.
            son.setItemIcon(father.getItemIcon());
            son.setFilePath(realPath);
            son.setFileSize(size);
            father.getPathBeans().add(son);
            // The parent's size is the running sum of its children's sizes.
            father.setFileSize(father.getFileSize() + size);
        }
        currentPath = "";
    }

    /**
     * Exact string match against the paths already added to this parent.
     */
    private static boolean hasPath(CacheFatherBean father, String path) {
        for (CacheBean bean : father.getPathBeans()) {
            if (bean.getFilePath().equals(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only parents that found at least one existing path.
     */
    private static void addFather(List<CacheFatherBean> found, CacheFatherBean father) {
        if (father.getPathBeans().size() > 0) {
            found.add(father);
        }
    }

    /**
     * Replaces the contents of the shared list under the lock. Copies that callers already got
     * from getCacheList are unaffected.
     */
    private synchronized void setList(List<CacheFatherBean> list, List<CacheFatherBean> found) {
        list.clear();
        list.addAll(found);
    }

    /**
     * Null means the package manager does not know the package.
     */
    private ApplicationInfo getInstalledApp(String pkgName) {
        try {
            return pm.getApplicationInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Converts to the card-relative form first, so one whitelist entry covers the path on every
     * card.
     */
    private boolean isWhiteListed(String path) {
        return whiteList != null && whiteList.contains(getWhiteListPath(path));
    }

    /**
     * type: 1 应用缓存, 2 残留, 3 安装包
     */
    public synchronized List<CacheFatherBean> getCacheList(int type) {
        // Returns copies, so callers can iterate while a scan swaps lists. Type 0 and unknown
        // types give an empty list.
        switch (type) {
        case 1:
            return new ArrayList<CacheFatherBean>(appCacheList);
        case 2:
            return new ArrayList<CacheFatherBean>(leftoverList);
        case 3:
            return new ArrayList<CacheFatherBean>(apkList);
        default:
            return new ArrayList<CacheFatherBean>();
        }
    }

    /**
     * 已扫描完的各项的总大小
     */
    public synchronized long getCacheSize() {
        // Sums the lists as last published. A scan in progress adds nothing until its setList
        // runs.
        return getSize(appCacheList) + getSize(leftoverList) + getSize(apkList);
    }

    private static long getSize(List<CacheFatherBean> list) {
        long size = 0;
        for (CacheFatherBean bean : list) {
            size += bean.getFileSize();
        }
        return size;
    }

    /**
     * 正在扫描的路径, 没有时为 ""
     */
    public String getCurrentPath() {
        return currentPath;
    }

    /**
     * 取消后每次扫描都立即返回, 直到 setCancelled(false)
     */
    public void setCancelled(boolean cancelled) {
        // scanSystemCache does not reset this flag, so it must be set back to false before the
        // next scan.
        this.cancelled = cancelled;
    }

    /**
     * 内置卡在前, 其它存储卡在后
     */
    private List<String> getStorageRoots() {
        // The first root is always the primary external storage.
        List<String> roots = new ArrayList<String>();
        roots.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        // Index 0 of getExternalFilesDirs is the primary storage, already added above, so the loop
        // starts at 1. Null entries are cards that are not available.
        for (int i = 1; i < dirs.length; i++) {
            // 形如 <卡>/Android/data/<包名>/files
            if (dirs[i] != null && dirs[i].getAbsolutePath().contains("/Android/data/")) {
                String path = dirs[i].getAbsolutePath();
                // Example: /storage/ab12/Android/data/pkg/files gives /storage/ab12.
                roots.add(path.substring(0, path.indexOf("/Android/data/")));
            }
        }
        return roots;
    }

    /**
     * 一个相对路径在各存储卡上的绝对路径, 至少两项; 没有第二张卡时第二项为 ""
     */
    public String[] getRealPaths(String path) {
        // Always has at least two slots, so callers can index the second card. Example: "a/b" with
        // only /sdcard gives ["/sdcard/a/b", ""].
        List<String> roots = getStorageRoots();
        String[] realPaths = new String[Math.max(2, roots.size())];
        for (int i = 0; i < realPaths.length; i++) {
            // A slash is added only when the path lacks one. Path "" gives each root with a
            // trailing slash, which getScanRoots uses to get the card roots.
            realPaths[i] = i < roots.size() ? roots.get(i) + (path.startsWith("/") ? "" : "/") + path : "";
        }
        return realPaths;
    }

    /**
     * 各路径的大小 (文件夹含其全部内容), 不存在为 -1; 一个都不存在时返回 null
     */
    public long[] getPathSizes(String[] paths) {
        // Example: an existing 300-byte path, "" and a missing path give [300, -1, -1]. All
        // missing gives null, so callers must check for null before indexing. An existing empty
        // folder gives 0, not -1.
        long[] sizes = new long[paths.length];
        boolean found = false;
        for (int i = 0; i < paths.length; i++) {
            File file = new File(paths[i]);
            sizes[i] = (paths[i].equals("") || !file.exists()) ? -1 : getSize(file);
            found = found || sizes[i] != -1;
        }
        return found ? sizes : null;
    }

    /**
     * Sums file lengths recursively, so folders add nothing of their own. A folder whose listing
     * fails counts as 0.
     */
    private static long getSize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getSize(child);
            }
        }
        return size;
    }

    /**
     * 白名单里记的形式: 存储卡根目录下的相对路径, 这样两张卡上的同一路径一起跳过
     */
    public String getWhiteListPath(String path) {
        if (path == null) {
            return null;
        }
        // The first root followed by "/" that prefixes the path wins, so /sdcard2/x is not cut by
        // /sdcard. Example: /sdcard/a/b becomes /a/b, keeping the leading slash. Paths on no card
        // come back unchanged.
        for (String root : getStorageRoots()) {
            if (path.startsWith(root + "/")) {
                return path.substring(root.length());
            }
        }
        return path;
    }

    /**
     * 删除文件或整个文件夹; 一项里可有多个以换行分开的路径
     */
    public void deletePath(String path) {
        if (path == null) {
            return;
        }
        // Example: "a\nb" deletes a and b. Empty pieces from doubled or trailing newlines are
        // skipped.
        for (String onePath : path.split("\n")) {
            if (!onePath.equals("")) {
                delete(new File(onePath));
            }
        }
    }

    /**
     * Deletes children before the folder, because File.delete fails on a non-empty folder.
     * Failures are ignored, so some files may remain.
     */
    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Like removeCache, this only calls deletePath and does not change any list or record.
     */
    public void deleteFile(String path) {
        deletePath(path);
    }

    public void removeCache(String path) {
        deletePath(path);
    }

    /**
     * 已删除的安装包: 从列表和 FileRecord 记录中去掉
     */
    public void removeCacheItem(CacheFatherBean bean) {
        // Walks backwards so that removing by index does not skip the next element. Every entry
        // with the same APK path is removed.
        synchronized (this) {
            for (int i = apkList.size() - 1; i >= 0; i--) {
                // The bean's APK path must not be null here.
                if (bean.getApkPath().equals(apkList.get(i).getApkPath())) {
                    apkList.remove(i);
                }
            }
        }
        try {
            FileRecordDao fileRecordDao = new FileRecordDao(context);
            // Deletes the matching FileRecord rows too, so the table agrees with the list.
            List<FileRecordBean> records = fileRecordDao.dao.queryForEq("filePath", bean.getApkPath());
            fileRecordDao.dao.delete(records);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as removeCacheItem.
     */
    public void saveApkCache(CacheFatherBean bean) {
        removeCacheItem(bean);
    }

    /**
     * 距上次自动清理已超过 5 小时 (或从未清理过)
     */
    public boolean needsCleaning() {
        try {
            // A missing or non-numeric stored value throws NumberFormatException and counts as
            // due. Example: stored 1,000 and now 18,001,000 gives exactly CLEAN_INTERVAL, which is
            // due.
            return System.currentTimeMillis() - Long.parseLong(Prefs.get(context, KEY_LAST_CLEAN)) >= CLEAN_INTERVAL;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * 自动清理: 请系统释放各应用的系统缓存, 不动用户的文件
     */
    public void cleanAll() {
        // The time is recorded once the request returns. The user's files and the three lists are
        // not touched.
        new SystemCacheLogic(this).requestFreeStorage(context);
        Prefs.put(context, KEY_LAST_CLEAN, String.valueOf(System.currentTimeMillis()));
    }
}
