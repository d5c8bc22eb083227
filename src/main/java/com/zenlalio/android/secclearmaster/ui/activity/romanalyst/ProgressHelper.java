package com.zenlalio.android.secclearmaster.ui.activity.romanalyst;

/**
 * 进度对话框，与 DialogHelper 的进度部分相同。
 */
public class ProgressHelper extends DialogHelper {
}
