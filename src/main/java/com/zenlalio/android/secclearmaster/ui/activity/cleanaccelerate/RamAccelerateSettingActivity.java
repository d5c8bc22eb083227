/*
 * Empty subclass; inherits the title bar and analytics setup from TitleBarActivity.
 */
package com.zenlalio.android.secclearmaster.ui.activity.cleanaccelerate;

import com.zenlalio.android.secclearmaster.ui.activity.TitleBarActivity;

public class RamAccelerateSettingActivity extends TitleBarActivity {

}
