/*
 * Chooses the folder to show and hosts a CleanerAnalystFragment that does the browsing. The start
 * folder comes from EXTRA_PATH, or from the external storage root when the extra is missing. The
 * fragment is placed in the window's content area, and Back goes to the fragment first.
 */
package com.zenlalio.android.secclearmaster.ui.activity.romanalyst;

import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;

import com.zenlalio.android.secclearmaster.R;
import com.zenlalio.android.secclearmaster.ui.activity.TitleBarActivity;
import com.zenlalio.android.secclearmaster.util.VolumeInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 大文件分析：浏览 EXTRA_PATH 给出的目录（给的是文件时浏览它所在的目录），没有时浏览第一个存储卷的根目录。
 */
public class CleanerAnalystActivity extends TitleBarActivity {
    /**
     * The intent extra key callers use to pass the folder or file to open.
     */
    public static final String EXTRA_PATH = "com.zenlalio.android.secclearmaster.ui.activity.romanalyst.path";

    private CleanerAnalystFragment fragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.text_rom_analyst);

        List<VolumeInfo> volumes = new ArrayList<VolumeInfo>();
        // Only one volume is offered, the external storage directory, so the fragment and the
        // null-path default both see just that root.
        volumes.add(new VolumeInfo(Environment.getExternalStorageDirectory().getPath()));
        String root = getIntent().getStringExtra(EXTRA_PATH);
        if (root == null) {
            root = volumes.get(0).getPath();
        } else if (new File(root).isFile()) {
            root = new File(root).getParent();
        }
        fragment = new CleanerAnalystFragment(volumes, root);
        // The fragment goes straight into android.R.id.content. The field keeps it for
        // onBackPressed, and the field is null until this line runs.
        getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

    /**
     * Back (the key or the title bar's arrow) leaves select mode or goes up a folder first.
     */
    @Override
    public void onBackPressed() {
        // handleKeyBack returns true when it used the key, for example to leave select mode or go
        // up a folder. Only when it returns false, or there is no fragment yet, does the activity
        // handle Back and close.
        if (fragment == null || !fragment.handleKeyBack(KeyEvent.KEYCODE_BACK)) {
            super.onBackPressed();
        }
    }

    /**
     * The title bar shows nothing that depends on the scan.
     */
    public void onScanFinished() {
    }

    /**
     * The title bar shows nothing that depends on select mode.
     */
    public void onSelectModeExit() {
    }
}
