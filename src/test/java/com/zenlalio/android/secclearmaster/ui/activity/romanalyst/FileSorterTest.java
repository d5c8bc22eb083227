/*
 * Checks that sorting by size puts the largest item first, keeps sizes past the int range in
 * order, breaks ties by name, and returns null for a null list.
 */
package com.zenlalio.android.secclearmaster.ui.activity.romanalyst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileSorterTest {

    @Test
    public void sortsLargestFirstBeyondIntRangeAndTiesByName() {
        List<FileItem> list = new ArrayList<FileItem>();
        list.add(item("b", 1024));
        list.add(item("small", 1));
        // Five GiB overflows an int, so the sort must compare longs to put this item first.
        list.add(item("huge", 5L * 1024 * 1024 * 1024)); // past Integer.MAX_VALUE
        list.add(item("A", 1024));
        List<FileItem> sorted = new FileSorter(null).sort(list, "sort_by_size_2");
        List<String> names = new ArrayList<String>();
        for (FileItem item : sorted) {
            names.add(item.getName());
        }
        // A and b tie at 1024 bytes and come out in name order.
        assertEquals(Arrays.asList("huge", "A", "b", "small"), names);
        assertNull(new FileSorter(null).sort(null, "sort_by_size_2"));
    }

    private static FileItem item(String name, long size) {
        FileItem item = new FileItem();
        item.setName(name);
        item.setSize(size);
        return item;
    }
}
