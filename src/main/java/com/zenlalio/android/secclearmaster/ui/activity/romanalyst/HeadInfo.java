/*
 * Result of reading an archive's first bytes: one of the three type constants and an encrypted
 * flag.
 */
package com.zenlalio.android.secclearmaster.ui.activity.romanalyst;

/**
 * 压缩包头部信息：格式和是否加密。
 */
public class HeadInfo {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_ZIP = 1;
    public static final int TYPE_RAR = 2;

    int type = TYPE_UNKNOWN;
    boolean encrypted = false;
}
