/*
 * Gets a file's suffix from its name, ignoring any dots in the folder part of the path.
 */
package com.zenlalio.android.secclearmaster.ui.activity.romanalyst;

/**
 * 文件名工具。
 */
public class FileUtils2 {

    /**
     * The text after the last dot of the file name, as written; "" when the name has none.
     */
    public static String getSuffix(String path) {
        // Only the last path segment is searched. For example, "/a.b/c" gives "", "x.tar.gz" gives
        // "gz", "name." gives "", and ".nomedia" gives "nomedia".
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return name.substring(dot + 1);
    }
}
