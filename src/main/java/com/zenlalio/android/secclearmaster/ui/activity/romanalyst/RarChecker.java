/*
 * Says whether a file is an encrypted RAR, using the HeadInfo that HeadInfoReader reads from it.
 */
package com.zenlalio.android.secclearmaster.ui.activity.romanalyst;

import java.io.File;

/**
 * RAR 加密检查。
 */
public class RarChecker {

    /**
     * True only for a RAR with encrypted headers or an encrypted first file; false for other files
     * and unreadable ones.
     */
    public static boolean isEncrypted(String path) {
        HeadInfo info = HeadInfoReader.readHeadInfo(new File(path));
        return info != null && info.type == HeadInfo.TYPE_RAR && info.encrypted;
    }
}
