/*
 * Shows how much of the internal storage volume is used, in a pie view with total and available
 * sizes, plus a shortcut that opens DeepCleanActivity. onCreate sets the layout and title and
 * reads the storage style from the intent. Each onResume builds a new StorageVolumeManager,
 * rebinds the views and refreshes the figures, so the values are current whenever the screen comes
 * back to the front. The pie is filled only when the style is 102; any other value leaves it as
 * the layout defines it.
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

public class InnerSdcardSpaceActivity extends TitleBarActivity {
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
            // Falls back to 101 when the extra is absent, and updateSpaceInfo ignores that value.
            storageStyle = it.getIntExtra("storage_space_style", 101);
        } else {
            storageStyle = 101;
        }
    }

    private void initTitle() {
        setActionBarTitle(context.getResources().getString(R.string.inner_sdcard_space));
        setActionBarBackgroundRes(R.drawable.color_grade_one);
    }

    @Override
    public void onResume() {
        // Must come before updateSpaceInfo, which reads it.
        storageInfo = new StorageVolumeManager(this);
        initViews();
        updateSpaceInfo();
        // The parent's onResume, and so analytics.onResume, runs only after the views are
        // refreshed.
        super.onResume();

    }

    protected void initViews() {
        pieView = (DiskUsagePieView) findViewById(R.id.inner_sdcard_circle);
        deleteShortcut = (YLSecurityShortcut) findViewById(R.id.deeper_clean);
        pieView.setTextSize(80);
        deleteShortcut.getLeftImage().setImageResource(R.drawable.deeper_clean);
        deleteShortcut.getTitleText().setText(context.getResources().getString(R.string.deeper_rubbish_clean));
        deleteShortcut.getAbstractText().setVisibility(View.GONE);
        deleteShortcut.getRightImage().setImageResource(R.drawable.image_clean_cache_btn_selector);
        // Set again on every resume, replacing the previous listener on the same view.
        deleteShortcut.getRightImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAnalytics().recordEvent(InnerSdcardSpaceActivity.this.context,
                        "insd_space_click_deep_clean_rubbish");
                // The package name serves as the extra key, and "InnerSdcard" is the value passed
                // to DeepCleanActivity under it.
                String EXTRA_PATH = "com.zenlalio.android.secclearmaster.ui.activity.cleanaccelerate";
                Intent in = new Intent();
                in.setClass(InnerSdcardSpaceActivity.this, DeepCleanActivity.class);
                in.putExtra(EXTRA_PATH, "InnerSdcard");
                startActivity(in);
            }
        });
    }

    /**
     * Update the information of sdcard space.
     */
    private void updateSpaceInfo() {

        switch (storageStyle) {
            case 102:
                // Index 0 of getInternalSizeStrings follows the total-space label and index 1
                // follows the available label, each joined by the maohao string.
                pieView.setPercent(storageInfo.getInternalUsagePercent());
                pieView.setButtomTvOneText(context.getResources().getString(R.string.total_space)
                        + context.getResources().getString(R.string.maohao) + storageInfo.getInternalSizeStrings()[0]);
                pieView.setButtomTvTwoText(context.getResources().getString(R.string.available)
                        + context.getResources().getString(R.string.maohao) + storageInfo.getInternalSizeStrings()[1]);
                break;
            default:
                break;
        }

    }

}
