/*
 * Reorders file list rows. Only the size-descending order is handled. Ties are ordered by name,
 * ignoring case.
 */
package com.zenlalio.android.secclearmaster.ui.activity.romanalyst;

import android.content.Context;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 文件列表排序。
 */
public class FileSorter {
    /* largest first */
    public static final String SORT_BY_SIZE_DESC = "sort_by_size_2";

    public FileSorter(Context context) {
    }

    /**
     * Sorts the list in place and returns it; null stays null and an unknown order leaves it as it
     * is. Equal sizes keep name order.
     */
    public List<FileItem> sort(List<FileItem> list, String sortType) {
        // Collections.sort is stable, but the name tie-break already gives equal-size rows a fixed
        // order.
        if (list != null && SORT_BY_SIZE_DESC.equals(sortType)) {
            Collections.sort(list, new Comparator<FileItem>() {
                public int compare(FileItem lhs, FileItem rhs) {
                    if (lhs.getSize() != rhs.getSize()) {
                        // The sizes are compared directly instead of subtracting them, because the
                        // difference of two longs cast to int could overflow or flip sign. For
                        // example, sizes 5, 9, 9 named c, b, A sort as A(9), b(9), c(5).
                        return lhs.getSize() > rhs.getSize() ? -1 : 1;
                    }
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            });
        }
        return list;
    }
}
