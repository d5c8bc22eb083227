/*
 * Runs the deep clean for the UI across four result lists, each filtered to the chosen storage.
 * scan reloads CacheCleanLogic's tables and builds the deep-cache entries itself. It then takes
 * leftover and APK entries from CacheCleanLogic and walks the chosen roots for big files, skipping
 * every path already listed. Each list is published through setCacheList and announced with one
 * handler message. The readers and both delete methods are synchronized on this object and change
 * the very lists that getCacheList hands out.
 */
package com.zenlalio.android.secclearmaster.impl.cacheclean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.j256.ormlite.dao.Dao;
import com.zenlalio.android.secclearmaster.R;
import com.zenlalio.android.secclearmaster.bean.cacheclean.CacheBean;
import com.zenlalio.android.secclearmaster.bean.cacheclean.CacheFatherBean;
import com.zenlalio.android.secclearmaster.bean.cacheclean.CleanFilesWhiteListBean;
import com.zenlalio.android.secclearmaster.core.cacheclean.CacheCleanManager;
import com.zenlalio.android.secclearmaster.data.dao.cache.CacheDao;
import com.zenlalio.android.secclearmaster.db.cache.CacheDbHelper;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 深度清理。深度缓存是 Cache 表中标为深度清理的路径，大文件是扫描的存储上超过 BIG_FILE_SIZE 的文件；
 * 卸载残留和安装包由 CacheCleanLogic 扫描，存储卡、路径换算和大小、白名单的路径形式、删除也用它的。
 * scan() 每做完一类就向 handler 发 what 0..3（缓存、残留、安装包、大文件）。
 */
public class CacheCleanManagerImpl implements CacheCleanManager {

    // 大文件的下限
    static final long BIG_FILE_SIZE = 10 * 1024 * 1024;

    private Context context;
    private Handler handler;
    private CacheCleanLogic cacheCleanLogic;
    // 0 全部, 1 内置存储卡, 2 外置存储卡
    private int scanStorage = 0;
    // 类型 1..4 的结果
    private final List<List<CacheFatherBean>> cacheLists = new ArrayList<List<CacheFatherBean>>();

    /**
     * Creates four empty lists, so getCacheList(1..4) works before any scan. Other types throw
     * IndexOutOfBoundsException.
     */
    public CacheCleanManagerImpl(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.cacheCleanLogic = new CacheCleanLogic(context);
        for (int i = 0; i < 4; i++) {
            cacheLists.add(new ArrayList<CacheFatherBean>());
        }
    }

    @Override
    public void setScanStorage(int storage) {
        // Takes effect on the next scan. Lists already built are not refiltered.
        scanStorage = storage;
    }

    @Override
    public synchronized void prepareScan() {
        // Clears the logic's cancel flag. Otherwise an earlier cancel would stop this scan at
        // once.
        cacheCleanLogic.setCancelled(false);
        // Empties the lists in place, so lists a caller already got from getCacheList go empty
        // too.
        for (List<CacheFatherBean> list : cacheLists) {
            list.clear();
        }
    }

    @Override
    public List<ApplicationInfo> getScanApps(int mode) {
        // mode is not used, and every installed app is returned.
        return context.getPackageManager().getInstalledApplications(0);
    }

    @Override
    public void scan(int mode) {
        // Cache 表的已知路径和白名单重新读取
        cacheCleanLogic.scanSystemCache();
        // The roots are taken once and used for the big-file walk.
        List<String> roots = getScanRoots();
        Set<String> whiteList = loadWhiteList();
        // Gathers every listed path, so the big-file walk does not list the same file again.
        Set<String> listed = new HashSet<String>();

        // The order matters: types 1 to 3 must fill the listed set before findBigFiles reads it.
        setCacheList(1, scanDeepCaches(whiteList), listed);
        handler.sendEmptyMessage(0);

        cacheCleanLogic.scanLeftovers();
        setCacheList(2, cacheCleanLogic.getCacheList(2), listed);
        handler.sendEmptyMessage(1);

        // Walks and records APKs on every card, not only the chosen roots. setCacheList then drops
        // the APKs that lie elsewhere.
        cacheCleanLogic.scanApkFiles();
        setCacheList(3, cacheCleanLogic.getCacheList(3), listed);
        handler.sendEmptyMessage(2);

        // Big files are searched only under the chosen roots.
        List<CacheFatherBean> bigFiles = new ArrayList<CacheFatherBean>();
        for (String root : roots) {
            findBigFiles(new File(root), whiteList, listed, bigFiles);
        }
        setCacheList(4, bigFiles, listed);
        handler.sendEmptyMessage(3);
    }

    @Override
    public synchronized List<CacheFatherBean> getCacheList(int type) {
        // Returns the live list, not a copy. cleanItems and cleanSelected change it in place, and
        // a later scan replaces it. Type 0 throws.
        return cacheLists.get(type - 1);
    }

    /**
     * Type 0 is the sum of types 1..4.
     */
    @Override
    public synchronized long getCacheSize(int type) {
        // Example: type 0 with entries of 5 MB in list 1 and 20 MB in list 4 gives 25 MB. An
        // unknown type gives 0.
        long size = 0;
        for (int i = 1; i <= 4; i++) {
            if (type == 0 || type == i) {
                for (CacheFatherBean father : cacheLists.get(i - 1)) {
                    size += father.getFileSize();
                }
            }
        }
        return size;
    }

    /**
     * A checked entry counts whole; otherwise only its checked paths count.
     */
    @Override
    public synchronized long getSelectedSize() {
        long size = 0;
        for (List<CacheFatherBean> list : cacheLists) {
            for (CacheFatherBean father : list) {
                // A checked entry counts in full without looking at its paths, so its checked
                // paths are not counted twice.
                if (father.getIsChecked()) {
                    size += father.getFileSize();
                } else if (father.getPathBeans() != null) {
                    for (CacheBean bean : father.getPathBeans()) {
                        if (bean.getIsChecked()) {
                            size += bean.getFileSize();
                        }
                    }
                }
            }
        }
        return size;
    }

    @Override
    public synchronized int getResultCount() {
        int count = 0;
        for (List<CacheFatherBean> list : cacheLists) {
            count += list.size();
        }
        return count;
    }

    /**
     * data[0] is the entry: a path (then data[1] is its siblings, data[2] the whole list) or an
     * app, APK or big file (then data[1] is the whole list).
     */
    @Override
    @SuppressWarnings("unchecked")
    public synchronized void cleanItems(ArrayList<Object> data) {
        // The shape of data is not checked, and a wrong shape throws ClassCastException.
        Object item = data.get(0);
        if (item instanceof CacheBean) {
            CacheBean bean = (CacheBean) item;
            List<CacheBean> siblings = (List<CacheBean>) data.get(1);
            cacheCleanLogic.deletePath(bean.getFilePath());
            // The siblings list is the entry's own path list, found again below by identity.
            siblings.remove(bean);
            Iterator<CacheFatherBean> it = ((List<CacheFatherBean>) data.get(2)).iterator();
            while (it.hasNext()) {
                CacheFatherBean father = it.next();
                // Identity comparison finds the entry that owns this siblings list. Example: size
                // 30 minus a deleted path of 10 leaves 20.
                if (father.getPathBeans() == siblings) {
                    father.setFileSize(father.getFileSize() - bean.getFileSize());
                    // An entry with no paths left is removed from the whole list.
                    if (siblings.isEmpty()) {
                        it.remove();
                    }
                }
            }
        } else if (item instanceof CacheFatherBean) {
            // APK and big-file entries delete their file, and app entries delete all their paths.
            deleteAll((CacheFatherBean) item);
            ((List<CacheFatherBean>) data.get(1)).remove(item);
        }
    }

    @Override
    public synchronized void cleanSelected(int mode) {
        for (List<CacheFatherBean> list : cacheLists) {
            Iterator<CacheFatherBean> it = list.iterator();
            while (it.hasNext()) {
                CacheFatherBean father = it.next();
                // Checked entries are deleted whole. Otherwise only the checked paths go, each
                // lowering the entry's size, and the entry is removed once it has no paths left.
                if (father.getIsChecked()) {
                    deleteAll(father);
                    it.remove();
                } else if (father.getPathBeans() != null && !father.getPathBeans().isEmpty()) {
                    Iterator<CacheBean> paths = father.getPathBeans().iterator();
                    while (paths.hasNext()) {
                        CacheBean bean = paths.next();
                        if (bean.getIsChecked()) {
                            cacheCleanLogic.deletePath(bean.getFilePath());
                            father.setFileSize(father.getFileSize() - bean.getFileSize());
                            paths.remove();
                        }
                    }
                    if (father.getPathBeans().isEmpty()) {
                        it.remove();
                    }
                }
            }
        }
    }

    @Override
    public String getWhiteListPath(String path) {
        // Lets the UI store whitelist entries in the same card-relative form that the scans
        // compare.
        return cacheCleanLogic.getWhiteListPath(path);
    }

    // 删除一个条目的全部文件：安装包或大文件本身，以及它的每个路径
    private void deleteAll(CacheFatherBean father) {
        // APK and big-file entries keep their file in apkPath.
        if (father.getApkPath() != null) {
            cacheCleanLogic.deletePath(father.getApkPath());
        }
        if (father.getPathBeans() != null) {
            for (CacheBean bean : father.getPathBeans()) {
                cacheCleanLogic.deletePath(bean.getFilePath());
            }
        }
    }

    /**
     * Keeps the entries on the scanned storage, with an app's size the sum of its paths, and
     * notes their paths so that the big-file search leaves them out.
     */
    private void setCacheList(int type, List<CacheFatherBean> found, Set<String> listed) {
        // Example: scanning only the outer card keeps an app with paths on both cards, but only
        // with its outer path, and its size becomes that path's size.
        List<CacheFatherBean> kept = new ArrayList<CacheFatherBean>();
        List<String> roots = getScanRoots();
        // A null list publishes an empty one.
        if (found != null) {
            for (CacheFatherBean father : found) {
                // Single-file entries are kept or dropped whole, judged by their own path.
                if (father.getApkPath() != null) {
                    if (isUnder(father.getApkPath(), roots)) {
                        listed.add(father.getApkPath());
                        kept.add(father);
                    }
                    continue;
                }
                List<CacheBean> paths = new ArrayList<CacheBean>();
                long size = 0;
                if (father.getPathBeans() != null) {
                    for (CacheBean bean : father.getPathBeans()) {
                        if (isUnder(bean.getFilePath(), roots)) {
                            listed.add(bean.getFilePath());
                            paths.add(bean);
                            size += bean.getFileSize();
                        }
                    }
                }
                if (!paths.isEmpty()) {
                    // Replaces the entry's path list with the filtered one, so dropped paths no
                    // longer appear under it.
                    father.setPathBeans(paths);
                    father.setFileSize(size);
                    kept.add(father);
                }
            }
        }
        // Only the swap is locked. The filtering above runs outside the lock.
        synchronized (this) {
            cacheLists.set(type - 1, kept);
        }
    }

    /**
     * Cache rows marked deep, for installed apps (a removed app's paths are leftovers), one path
     * row per storage where the path exists and is not whitelisted.
     */
    private List<CacheFatherBean> scanDeepCaches(Set<String> whiteList) {
        Map<String, CacheFatherBean> fathers = new LinkedHashMap<String, CacheFatherBean>();
        List<CacheBean> rows = new ArrayList<CacheBean>();
        try {
            // The column name comes from CacheBean. A query error leaves no rows and an empty
            // list.
            rows = new CacheDao(context).dao.queryForEq(CacheBean.getname_isDeepCache(), true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        PackageManager pm = context.getPackageManager();
        Set<String> found = new HashSet<String>();
        for (CacheBean row : rows) {
            ApplicationInfo info;
            try {
                // Packages that are not installed are skipped. scanLeftovers handles their rows.
                info = pm.getApplicationInfo(row.getPkgName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            String[] realPaths = cacheCleanLogic.getRealPaths(row.getFilePath());
            // This is null when the path exists on no card, and the loop then does nothing.
            long[] sizes = cacheCleanLogic.getPathSizes(realPaths);
            // Skips missing (-1) and empty (0) paths, whitelisted ones, and any absolute path that
            // another row has already added.
            for (int i = 0; sizes != null && i < realPaths.length; i++) {
                // 同一路径只列一次
                if (sizes[i] <= 0 || whiteList.contains(cacheCleanLogic.getWhiteListPath(realPaths[i]))
                        || !found.add(realPaths[i])) {
                    continue;
                }
                // An entry is made only when its first path survives, so apps with nothing found
                // get no entry.
                CacheFatherBean father = fathers.get(row.getPkgName());
                if (father == null) {
                    father = new CacheFatherBean(row.getPkgName());
                    father.setItemName(info.loadLabel(pm).toString());
                    father.setItemIcon(info.loadIcon(pm));
                    father.setApkInstalled(true);
                    fathers.put(row.getPkgName(), father);
                }
                CacheBean bean = new CacheBean(row.getPkgName());
                bean.setItemName(row.getItemName());
                bean.setFileType(row.getFileType());
                bean.setDeleteInfo(row.getDeleteInfo());
                bean.setDeepCache(true);
                bean.setFilePath(realPaths[i]);
                bean.setFileSize(sizes[i]);
                father.getPathBeans().add(bean);
            }
        }
        return new ArrayList<CacheFatherBean>(fathers.values());
    }

    /**
     * Depth-first walk. Folders that are already listed or whitelisted are skipped whole, so a
     * listed cache folder is not searched for big files.
     */
    private void findBigFiles(File dir, Set<String> whiteList, Set<String> listed,
            List<CacheFatherBean> found) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String path = file.getAbsolutePath();
            if (listed.contains(path) || whiteList.contains(cacheCleanLogic.getWhiteListPath(path))) {
                continue;
            }
            if (file.isDirectory()) {
                findBigFiles(file, whiteList, listed, found);
            } else if (file.length() > BIG_FILE_SIZE) {
                CacheFatherBean bean = new CacheFatherBean();
                bean.setItemName(file.getName());
                bean.setItemIcon(context.getResources().getDrawable(R.drawable.cacheclean_bigfiles_icon));
                // The path goes into apkPath, so deleteAll and setCacheList treat the entry as a
                // single file.
                bean.setApkPath(path);
                bean.setFileSize(file.length());
                found.add(bean);
            }
        }
    }

    private Set<String> loadWhiteList() {
        // On a database error the set stays empty, so nothing is skipped as whitelisted.
        Set<String> paths = new HashSet<String>();
        try {
            Dao<CleanFilesWhiteListBean, Integer> dao = CacheDbHelper.getInstance(context)
                    .getCleanFilesWhiteListDao();
            for (CleanFilesWhiteListBean bean : new WhiteListDataImpl().queryAll(dao)) {
                paths.add(bean.getFilePath());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return paths;
    }

    /**
     * Roots of the scanned storage: 1 the inner sdcard, 2 the outer one, 0 every card. The cards
     * are CacheCleanLogic's, inner first.
     */
    private List<String> getScanRoots() {
        List<String> roots = new ArrayList<String>();
        // getRealPaths("") yields each card root with a trailing slash, or "" for a missing second
        // card. File drops the slash. Example: storage 2 with no outer card gives no roots, and
        // the scan lists nothing.
        String[] cards = cacheCleanLogic.getRealPaths("");
        for (int i = 0; i < cards.length; i++) {
            if (!cards[i].equals("") && (scanStorage == 0 || scanStorage == i + 1)) {
                roots.add(new File(cards[i]).getAbsolutePath());
            }
        }
        return roots;
    }

    private static boolean isUnder(String path, List<String> roots) {
        for (String root : roots) {
            // Matches the root itself or paths under it. The added slash keeps /sdcard from
            // matching /sdcard2/x, and a null path never matches.
            if (path != null && (path.equals(root) || path.startsWith(root + "/"))) {
                return true;
            }
        }
        return false;
    }
}
