/*
 * A static clear method with an empty body; calling it has no effect.
 */
package com.zenlalio.android.secclearmaster.util;

/**
 * 清理过程中缓存的数据。首页退出时调用 clear() 释放；本程序中没有别处向这里写入缓存，
 * 所以 clear() 目前没有可释放的内容。
 */
public class Cleaner {
    public static void clear() {
    }
}
