/*
 * A single check that treats null, empty and whitespace-only paths as not browsable.
 */
package com.zenlalio.android.secclearmaster.util;

/**
 * 路径判断。
 */
public class PathUtils {

    /**
     * A null or blank path (such as the parent of "/") cannot be browsed.
     */
    public static boolean isIgnored(String path) {
        return path == null || path.trim().length() == 0;
    }
}
