/*
 * Holds what a file list row needs: name, path, size, icon and the checked state that the
 * adapter's check box reads and writes. Callers fill it with setters, and only some fields have
 * getters.
 */
package com.zenlalio.android.secclearmaster.ui.activity.romanalyst;

/**
 * 列表中的一个文件或目录。
 */
public class FileItem {
    private String name;
    private String path;
    private String parentPath;
    /**
     * Bytes of the file, or of a folder's contents when the caller adds them up. The adapter shows
     * it when its size display is on, and FileSorter orders by it.
     */
    private long size;
    /* total bytes of the volume being browsed */
    private long totalSize;
    private long modifiedTime;
    private int iconId;
    private int type;
    /**
     * Written by the row's check box in FileListAdapter and read when the adapter checks whether
     * every row is checked.
     */
    private boolean checked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
