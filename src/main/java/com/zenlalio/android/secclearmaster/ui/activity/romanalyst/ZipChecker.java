/*
 * Says whether a file is a ZIP whose first entry is encrypted, using HeadInfoReader's result.
 */
package com.zenlalio.android.secclearmaster.ui.activity.romanalyst;

import java.io.File;

/**
 * ZIP 加密检查。
 */
public class ZipChecker {

    /**
     * True only for a ZIP whose first entry is encrypted; false for other files and unreadable
     * ones.
     */
    public static boolean isEncrypted(String path) {
        HeadInfo info = HeadInfoReader.readHeadInfo(new File(path));
        return info != null && info.type == HeadInfo.TYPE_ZIP && info.encrypted;
    }
}
