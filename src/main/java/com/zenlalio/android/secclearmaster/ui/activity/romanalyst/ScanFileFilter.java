/*
 * Filters listing and size counting. It drops hidden entries unless showHidden is set, and drops
 * folders unless showDirs is set.
 */
package com.zenlalio.android.secclearmaster.ui.activity.romanalyst;

import java.io.File;
import java.io.FileFilter;

/**
 * 扫描时决定列出并计入大小的文件。
 */
public class ScanFileFilter implements FileFilter {
    private boolean showHidden;
    private boolean showDirs;

    public ScanFileFilter(boolean showHidden, boolean showDirs) {
        this.showHidden = showHidden;
        this.showDirs = showDirs;
    }

    public boolean accept(File file) {
        if (!showHidden && file.isHidden()) {
            return false;
        }
        // When showDirs is false, folders are rejected, so getDirSize does not go into them.
        return showDirs || !file.isDirectory();
    }
}
