/*
 * Shows how much of the external storage volume is used, in a pie view with total and available
 * sizes, plus a shortcut to DeepCleanActivity. It reuses the inner_sdcard_space_page layout and
 * its inner_sdcard_circle view. onCreate sets the title and reads the style extra. Every onResume
 * creates a fresh StorageVolumeManager, rewires the views and refreshes the numbers. Figures
 * appear only when the intent carries style 103; the default 101, or anything else, leaves the pie
 * untouched.
 */
package com.zenlalio.android.secclearmaster.ui.activity.cleanaccelerate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenlalio.android.secclearmaster.R;
import com.zenlalio.android.secclearmaster.impl.storage.StorageVolumeManager;
import com.zenlalio.android.secclearmaster.ui.activity.DeepCleanActivity;
import com.zenlalio.android.secclearmaster.ui.activity.TitleBarActivity;
import com.zenlalio.android.secclearmaster.ui.view.DiskUsagePieView;
import com.zenlalio.android.secclearmaster.ui.view.YLSecurityShortcut;

public class OuterSdcardSpaceActivity extends TitleBarActivity {
    private DiskUsagePieView pieView;
    private YLSecurityShortcut deleteShortcut;
    StorageVolumeManager storageInfo;
    private Context context;
    private int storageStyle = 0; // 102: inner sdcard, 103: outer sdcard

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inner_sdcard_space_page);
        context = this;
        initTitle();
        readStorageStyle();
    }

    private void readStorageStyle() {
        Intent it = getIntent();
        if (null != it) {
            // Without the extra the style becomes 101, which matches no case below.
            storageStyle = it.getIntExtra("storage_space_style", 101);
        } else {
            storageStyle = 101;
        }
    }

    private void initTitle() {
        setActionBarTitle(context.getResources().getString(R.string.outer_sdcard_space));
        setActionBarBackgroundRes(R.drawable.color_grade_one);
    }

    @Override
    public void onResume() {
        // Recreated on each resume so the external figures reflect the current state;
        // updateSpaceInfo depends on it.
        storageInfo = new StorageVolumeManager(this);
        initViews();
        updateSpaceInfo();
        // super.onResume comes last, so analytics is notified after the views are populated.
        super.onResume();

    }

    protected void initViews() {
        pieView = (DiskUsagePieView) findViewById(R.id.inner_sdcard_circle);
        deleteShortcut = (YLSecurityShortcut) findViewById(R.id.deeper_clean);
        pieView.setTextSize(80);
        deleteShortcut.getLeftImage().setImageResource(R.drawable.deeper_clean);
        deleteShortcut.getTitleText().setText(context.getResources().getString(R.string.deeper_rubbish_clean));
        deleteShortcut.getRightImage().setImageResource(R.drawable.image_clean_cache_btn_selector);
        deleteShortcut.getAbstractText().setVisibility(View.GONE);
        // This listener replaces the one installed by any earlier resume.
        deleteShortcut.getRightImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAnalytics().recordEvent(OuterSdcardSpaceActivity.this.context,
                        "extsd_space_click_deep_clean_rubbish");
                // Same package-name key as the inner screen, but the value sent is "OuterSdcard".
                String EXTRA_PATH = "com.zenlalio.android.secclearmaster.ui.activity.cleanaccelerate";
                Intent in = new Intent();
                in.setClass(OuterSdcardSpaceActivity.this, DeepCleanActivity.class);
                in.putExtra(EXTRA_PATH, "OuterSdcard");
                startActivity(in);
            }
        });
    }

    /**
     * Update the information of sdcard space.
     */
    private void updateSpaceInfo() {

        switch (storageStyle) {
            case 103:
                // getExternalSizeStrings supplies the total at index 0 and the available size at
                // index 1; each is prefixed with its label and the maohao string.
                pieView.setPercent(storageInfo.getExternalUsagePercent());
                pieView.setButtomTvOneText(context.getResources().getString(R.string.total_space)
                        + context.getResources().getString(R.string.maohao) + storageInfo.getExternalSizeStrings()[0]);
                pieView.setButtomTvTwoText(context.getResources().getString(R.string.available)
                        + context.getResources().getString(R.string.maohao) + storageInfo.getExternalSizeStrings()[1]);
                break;
            default:
                break;
        }

    }

}
