/*
 * Defines the deep-clean contract that the UI drives. Callers pick a storage, reset, scan, then
 * read lists and sizes per type code and delete single items or everything checked. The lists that
 * scan publishes are what the read and delete methods work on.
 */
package com.zenlalio.android.secclearmaster.core.cacheclean;

import android.content.pm.ApplicationInfo;

import com.zenlalio.android.secclearmaster.bean.cacheclean.CacheFatherBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 深度清理：扫描、列表、选中大小和删除。
 * Type codes: 0 all, 1 deep app caches, 2 leftovers, 3 APK files, 4 big files.
 * Storage codes: 0 all, 1 inner sdcard, 2 outer sdcard.
 */
public interface CacheCleanManager {

    /**
     * Takes a storage code. It is read by the next scan and does not refilter lists that already
     * exist.
     */
    void setScanStorage(int storage);

    void prepareScan();

    List<ApplicationInfo> getScanApps(int mode);

    /**
     * Runs on the caller's thread; posts what 0..3 to the handler as each type is done.
     */
    void scan(int mode);

    List<CacheFatherBean> getCacheList(int type);

    /**
     * Type 0 sums every type.
     */
    long getCacheSize(int type);

    long getSelectedSize();

    /**
     * Counts entries over all types, not their individual paths.
     */
    int getResultCount();

    /**
     * Deletes one row's item: data is [item, its siblings(, whole list)].
     */
    void cleanItems(ArrayList<Object> data);

    void cleanSelected(int mode);

    /**
     * The whitelist form of a path.
     */
    String getWhiteListPath(String path);
}
