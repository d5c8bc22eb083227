/*
 * Holds one mount path, set once in the constructor with no setter.
 */
package com.zenlalio.android.secclearmaster.util;

/**
 * 一个存储卷：只记它的挂载路径。
 */
public class VolumeInfo {
    private String path;

    public VolumeInfo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
