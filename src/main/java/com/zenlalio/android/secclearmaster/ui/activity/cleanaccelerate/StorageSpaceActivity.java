/*
 * Shows used-space bars for the internal data volume and, if present, a second external volume,
 * and opens a detail screen for each on tap. Listeners are wired once in onCreate. The numbers are
 * re-read in every onResume from a fresh StorageVolumeManager, whose percents and size strings
 * feed showVolume.
 */
package com.zenlalio.android.secclearmaster.ui.activity.cleanaccelerate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlalio.android.secclearmaster.R;
import com.zenlalio.android.secclearmaster.impl.storage.StorageVolumeManager;
import com.zenlalio.android.secclearmaster.ui.activity.TitleBarActivity;

/**
 * Storage overview from the home screen's storage gauge: one bar per volume, each opening its
 * detail screen (storage_space_style 102 inner sdcard, 103 outer sdcard).
 */
public class StorageSpaceActivity extends TitleBarActivity {
    /**
     * Replaced on each resume and read only inside onResume.
     */
    private StorageVolumeManager storageInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storage_space_page);
        setActionBarTitle(getString(R.string.storage_space));
        setActionBarBackgroundRes(R.drawable.color_grade_one);
        // Each bar carries a fixed style code in its intent, 102 for internal and 103 for
        // external, which the target screen receives as storage_space_style.
        findViewById(R.id.internal_sd_progressbar_layout).setOnClickListener(
                new SpaceClickListener(InnerSdcardSpaceActivity.class, 102));
        findViewById(R.id.external_sd_progressbar_layout).setOnClickListener(
                new SpaceClickListener(OuterSdcardSpaceActivity.class, 103));
    }

    @Override
    public void onResume() {
        // 每次回到这里都重新读取，深度清理后的空间变化可以显示出来
        storageInfo = new StorageVolumeManager(this);
        showVolume(R.id.internal_sd_textview, R.id.internal_sd_progressbar, R.string.inner_sdcard,
                storageInfo.getInternalUsagePercent(), storageInfo.getInternalSizeStrings());
        // 外置卡只在存在时显示
        if (storageInfo.hasExternalVolume()) {
            // Visibility is set in both branches because the same view survives across resumes and
            // a card can appear or disappear between them.
            findViewById(R.id.external_sd_progressbar_layout).setVisibility(View.VISIBLE);
            showVolume(R.id.external_sd_textview, R.id.external_sd_progressbar, R.string.outer_sdcard,
                    storageInfo.getExternalUsagePercent(), storageInfo.getExternalSizeStrings());
        } else {
            findViewById(R.id.external_sd_progressbar_layout).setVisibility(View.GONE);
        }
        super.onResume();
    }

    /**
     * The bar shows the used percent; the text the total and the available size ([0] and [1]).
     */
    private void showVolume(int textId, int barId, int nameId, int percent, String[] sizes) {
        ((ProgressBar) findViewById(barId)).setProgress(percent);
        ((TextView) findViewById(textId)).setText(getString(nameId) + "  "
                + getString(R.string.total_space) + getString(R.string.maohao) + sizes[0] + "  "
                + getString(R.string.available) + getString(R.string.maohao) + sizes[1]);
    }

    /**
     * One listener class serves both bars; the target class and style are fixed at construction.
     */
    private class SpaceClickListener implements View.OnClickListener {
        private final Class<?> target;
        private final int style;

        SpaceClickListener(Class<?> target, int style) {
            this.target = target;
            this.style = style;
        }

        @Override
        public void onClick(View view) {
            // StorageSpaceActivity.this is needed because the listener is an inner class, not a
            // Context.
            Intent intent = new Intent(StorageSpaceActivity.this, target);
            intent.putExtra("storage_space_style", style);
            startActivity(intent);
        }
    }
}
