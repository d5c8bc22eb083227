package com.zenlalio.android.secclearmaster.ui.activity.romanalyst;

/**
 * 删除状态：界面线程写，删除线程读。
 */
public class DeleteState {
    /* the delete covers the checked items */
    public static volatile boolean batchDelete = false;
    /* a delete is running; clearing it stops the delete thread before its next item */
    public static volatile boolean deleting = false;
}
