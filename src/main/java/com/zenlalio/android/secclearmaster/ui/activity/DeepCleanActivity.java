/*
 * Runs a deep storage scan for junk files, animates its progress, then shows the findings in four
 * selectable groups that can be cleaned all at once or item by item. onCreate picks the storage
 * target from an intent extra and calls startScan. startScan starts a background thread that runs
 * the clean manager's scan and builds the result groups, and a Timer that posts progress ticks to
 * the main-thread handler. The handler moves the progress bar, the counting size text and the
 * color grade until the timer or the cancel button posts the finish message. onScanFinished then
 * either jumps to the empty result screen or reveals the groups with a color and height animation.
 * Checkbox clicks update both the rows and the checked flags of the scan beans, then re-read the
 * selected size from the manager.
 */
package com.zenlalio.android.secclearmaster.ui.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.zenlalio.android.secclearmaster.R;
import com.zenlalio.android.secclearmaster.bean.cacheclean.CacheBean;
import com.zenlalio.android.secclearmaster.bean.cacheclean.CacheFatherBean;
import com.zenlalio.android.secclearmaster.bean.cacheclean.CleanFilesWhiteListBean;
import com.zenlalio.android.secclearmaster.core.cacheclean.CacheCleanManager;
import com.zenlalio.android.secclearmaster.data.dao.whitelist.CleanFilesWhiteListDao;
import com.zenlalio.android.secclearmaster.db.cache.CacheDbHelper;
import com.zenlalio.android.secclearmaster.impl.cacheclean.CacheCleanManagerImpl;
import com.zenlalio.android.secclearmaster.impl.cacheclean.WhiteListDataImpl;
import com.zenlalio.android.secclearmaster.ui.activity.cleanfiles.CleanFilesSetting;
import com.zenlalio.android.secclearmaster.ui.activity.romanalyst.CleanerAnalystActivity;
import com.zenlalio.android.secclearmaster.ui.view.CleanDialog;
import com.zenlalio.android.secclearmaster.ui.view.CleanGroupView;
import com.zenlalio.android.secclearmaster.ui.view.CleanItemView;
import com.zenlalio.android.secclearmaster.ui.view.CleanItemView.CleanItem;
import com.zenlalio.android.secclearmaster.ui.view.GroupLayout;
import com.zenlalio.android.secclearmaster.ui.view.YLSecurityShortcut;
import com.zenlalio.android.secclearmaster.util.AppLog;
import com.zenlalio.android.secclearmaster.util.AppUtils;
import com.zenlalio.android.secclearmaster.util.FormatterUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Three threads touch this screen: the main thread runs the handler and all view work, a Timer
 * thread posts progress ticks, and a plain thread runs the scan and builds the result groups;
 * listReady and the volatile group fields carry state between them.
 */
public class DeepCleanActivity extends TitleBarActivity {

    // clean manager
    private CacheCleanManager cleanManager;

    // scan cache size text
    private TextView cacheSizeText;
    // scan cache units text
    private TextView cacheUnitsText;
    // scan cache type text
    private TextView cacheTypeText;
    // scan icon
    private ImageView scanningImage;
    // scanning to path
    private TextView scanPathText;
    // scan progress layout
    private LinearLayout scanProgressLayout;
    // selected size
    private TextView choicedText;
    // cancel scan
    private Button cancelButton;
    // clean all
    private Button cleanAllButton;

    // cache scan result
    private YLSecurityShortcut cacheShortcut;
    // leftover scan result
    private YLSecurityShortcut leftoverShortcut;
    // apk scan result
    private YLSecurityShortcut apkShortcut;
    // big files scan result
    private YLSecurityShortcut bigFilesShortcut;
    // scan result layout
    private LinearLayout scanResultLayout;
    // cache scan result
    private volatile CleanGroupView cacheGroup;
    // leftover scan result
    private volatile CleanGroupView leftoverGroup;
    // apk scan result
    private volatile CleanGroupView apkGroup;
    // big files scan result
    private volatile CleanGroupView bigFilesGroup;

    // cache clean button
    private Button cacheCleanButton;
    // cache size color bar
    private FrameLayout cacheSizeLayout;

    // schedule for scan
    private Timer scanTimer;

    /**
     * Message codes for the handler below. The activity itself posts only msgScanProgress,
     * msgScanFinished and msgCleanAll; the other codes can reach the handler only through code
     * that holds it, such as the clean manager it is passed to in onCreate.
     */
    protected final int msgCacheDone = 0;
    protected final int msgLeftoverDone = 1;
    protected final int msgApkDone = 2;
    protected final int msgBigFilesDone = 3;
    protected final int msgReserved = 4;
    protected final int msgScanFinished = 5;
    protected final int msgScanProgress = 6;
    protected final int msgCleanAll = 7;
    protected final int msgFinish = 8;
    protected final int msgSetLevel = 9;
    /**
     * Thirty-five drawables, indexed 0 to 34, that tint the action bar and the size panel;
     * applyCacheLevel clamps any index above 34 to the last one.
     */
    private int[] colorGrades = { R.drawable.color_grade_00,
            R.drawable.color_grade_01, R.drawable.color_grade_02,
            R.drawable.color_grade_03, R.drawable.color_grade_04,
            R.drawable.color_grade_05, R.drawable.color_grade_06,
            R.drawable.color_grade_07, R.drawable.color_grade_08,
            R.drawable.color_grade_09, R.drawable.color_grade_10,
            R.drawable.color_grade_11, R.drawable.color_grade_12,
            R.drawable.color_grade_13, R.drawable.color_grade_14,
            R.drawable.color_grade_15, R.drawable.color_grade_16,
            R.drawable.color_grade_17, R.drawable.color_grade_18,
            R.drawable.color_grade_19, R.drawable.color_grade_20,
            R.drawable.color_grade_21, R.drawable.color_grade_22,
            R.drawable.color_grade_23, R.drawable.color_grade_24,
            R.drawable.color_grade_25, R.drawable.color_grade_26,
            R.drawable.color_grade_27, R.drawable.color_grade_28,
            R.drawable.color_grade_29, R.drawable.color_grade_30,
            R.drawable.color_grade_31, R.drawable.color_grade_32,
            R.drawable.color_grade_33, R.drawable.color_grade_34 };
    /**
     * Grade index last applied during progress, so applyCacheLevel and the size refetch run only
     * when the computed grade changes; startScan resets it to 0.
     */
    private int lastLevel;

    // apps
    protected List<ApplicationInfo> installedApps;
    // max scanned app index
    private int scanIndex = 0;
    // scan interval
    private long scanInterval;

    /**
     * Set by the msgScanFinished case; once true, the per-category done messages no longer touch
     * the icons, which that case has already marked complete.
     */
    protected boolean scanFinished;
    /**
     * Latest size read from the manager with argument 0; refreshed on grade changes, at scan end,
     * after clean-all and after a single-item clean.
     */
    private long totalCacheSize;
    /**
     * Size shown in the big counter while the scan runs; it moves toward totalCacheSize by
     * shownStep, one step per progress tick.
     */
    private long shownSize;
    /**
     * Next value the counter will show; while it equals shownSize the counter text is left alone.
     */
    private long targetShownSize;
    /**
     * Per-tick increment, a twentieth of the gap between the old and new totals at a grade change;
     * it is 0 when the gap is under 20 bytes, which leaves the counter still.
     */
    private long shownStep;
    /**
     * Selected size from the manager, captured by updateChoicedSize and by the clean-all case;
     * openCleanResult reads it to choose between the result screen and a toast.
     */
    private long selectedSize;
    /**
     * Color strings for the closing animation, one of three resource arrays picked through
     * getCacheLevel in onScanFinished.
     */
    private String[] colorSteps;

    /**
     * Created on the main thread while the activity is built, so each message, from whichever
     * thread posts it, is handled on the main thread where the views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // Each category done message swaps that category's spinning icon for the complete
            // icon, unless the scan has already finished.
            case msgCacheDone: {
                if (!scanFinished) {
                    cacheShortcut.getRightImage().clearAnimation();
                    cacheShortcut
                            .getRightImage()
                            .setImageResource(
                                    R.drawable.yl_cleanfiles_complete);
                }
                break;
            }
            case msgLeftoverDone: {
                if (!scanFinished) {
                    leftoverShortcut.getRightImage().clearAnimation();
                    leftoverShortcut
                            .getRightImage()
                            .setImageResource(
                                    R.drawable.yl_cleanfiles_complete);
                }
                break;
            }
            case msgApkDone: {
                if (!scanFinished) {
                    apkShortcut.getRightImage().clearAnimation();
                    apkShortcut
                            .getRightImage()
                            .setImageResource(
                                    R.drawable.yl_cleanfiles_complete);
                }
                break;
            }
            case msgBigFilesDone: {
                if (!scanFinished) {
                    bigFilesShortcut.getRightImage().clearAnimation();
                    bigFilesShortcut
                            .getRightImage()
                            .setImageResource(
                                    R.drawable.yl_cleanfiles_complete);
                }
                break;
            }
            // Reached from the timer's last tick or the cancel button. It marks all four category
            // icons complete whether or not their own done message came, stops the spinner and
            // sets scanFinished before the size refetch and the switch to result mode.
            case msgScanFinished: {
                cacheShortcut.getRightImage().clearAnimation();
                cacheShortcut.getRightImage().setImageResource(
                        R.drawable.yl_cleanfiles_complete);
                leftoverShortcut.getRightImage().clearAnimation();
                leftoverShortcut.getRightImage().setImageResource(
                        R.drawable.yl_cleanfiles_complete);
                apkShortcut.getRightImage().clearAnimation();
                apkShortcut.getRightImage().setImageResource(
                        R.drawable.yl_cleanfiles_complete);
                bigFilesShortcut.getRightImage().clearAnimation();
                bigFilesShortcut.getRightImage().setImageResource(
                        R.drawable.yl_cleanfiles_complete);
                scanningImage.clearAnimation();
                scanFinished = true;
                // Shows the final total exactly, replacing whatever value the stepped counter had
                // reached.
                updateCacheSizeDisplay();
                onScanFinished();
                break;
            }
            case msgScanProgress: {
                // show scan app name and cache size
                int size = msg.arg1;
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int width = dm.widthPixels;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) scanProgressLayout
                        .getLayoutParams();
                // Width is the screen width times scanIndex / size, e.g. 1080 px wide at index 10
                // of 40 gives 270 px; once the width reaches the screen width it is no longer
                // recomputed, even if scanIndex later passes size.
                if (layoutParams.width < width) {
                    layoutParams.width = (int) (width * 1.0 * scanIndex / size);
                }
                scanProgressLayout.setLayoutParams(layoutParams);
                String appName = msg.getData().getString("app_name");

                scanPathText.setText(getString(R.string.text_cache_clean_scanning)
                        + appName);
                // Stepped counter: each tick shows the previous target and moves the target one
                // step on, clamping both to totalCacheSize once the target reaches it. With shown
                // 0, total 20,000,000 and step 1,000,000, the text reads 1,000,000 on the first
                // tick after the change and reaches the total after about 20 ticks.
                if (shownSize != targetShownSize) {
                    shownSize = targetShownSize;
                    targetShownSize += shownStep;
                    if (targetShownSize >= totalCacheSize) {
                        targetShownSize = totalCacheSize;
                        shownSize = totalCacheSize;
                    }
                    cacheSizeText.setText(FormatterUtils.getSizeValue(shownSize));
                    cacheUnitsText.setText(FormatterUtils.getSizeUnit(shownSize));
                }
                // Grade for this tick is 18 * scanIndex / size, since (35 + 1) / 2 is 18 in
                // integer math; index 10 of 40 gives 4. Before the list is ready scanIndex can
                // pass size, e.g. 99 of 40 gives 44, which applyCacheLevel clamps to 34.
                if (lastLevel != (colorGrades.length + 1) / 2 * scanIndex / size) {
                    lastLevel = (colorGrades.length + 1) / 2 * scanIndex / size;
                    applyCacheLevel(lastLevel);
                    // On a grade change the counter restarts from the previous total and aims at
                    // the freshly read one, so shownSize must take the old total before
                    // totalCacheSize is overwritten.
                    shownSize = totalCacheSize;
                    totalCacheSize = cleanManager.getCacheSize(0);
                    if (totalCacheSize != shownSize) {
                        // A twentieth of the gap. If the new total is below the old one the step
                        // is negative, and on the next tick the clamp jumps the counter straight
                        // to the new total.
                        shownStep = (totalCacheSize - shownSize) / 20;
                        targetShownSize = shownSize + shownStep;
                    }
                }
                break;
            }
            case msgCleanAll: {
                // on clean all button clicked
                selectedSize = cleanManager.getSelectedSize();
                cleanManager.cleanSelected(2);
                totalCacheSize = cleanManager.getCacheSize(0);
                openCleanResult();
                break;
            }
            case msgFinish: {
                finish();
                break;
            }
            case msgSetLevel: {
            	// arg1 is a grade index; applyCacheLevel clamps it to the last grade.
            	int level = msg.arg1;
            	applyCacheLevel(level);
            	break;
            }
            default:
                // do nothing
            }

        }
    };
    /**
     * Set true by loadScanResults on the scan thread after the group fields are assigned; the
     * timer switches from one app per tick to the closing countdown when it sees it, and startScan
     * resets it.
     */
    private volatile boolean listReady = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deepcacheclean);
        // The manager receives this handler so it can post to the main thread, and it must exist
        // before startScan uses it.
        cleanManager = new CacheCleanManagerImpl(getApplicationContext(), handler);
        setupTitle();
        bindViews();
        // scan
        String EXTRA_PATH = "com.zenlalio.android.secclearmaster.ui.activity.cleanaccelerate";
        String pathString = getIntent().getStringExtra(EXTRA_PATH);
        // Extra value InnerSdcard selects storage 1 and OuterSdcard selects 2; any other value, or
        // no extra at all, selects 0.
        if (pathString != null) {
            if (pathString.equals("InnerSdcard")) {
                cleanManager.setScanStorage(1);
            } else if (pathString.equals("OuterSdcard")) {
                cleanManager.setScanStorage(2);
            } else {
                cleanManager.setScanStorage(0);
            }
        } else {
            cleanManager.setScanStorage(0);
        }
        startScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the progress timer and drops the queued messages, so no progress tick or scan end
        // reaches this screen or opens the result screen after it is gone. The scan thread still
        // runs to its end; its category messages only change the icons.
        scanTimer.cancel();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Reached from clean-all. A positive selectedSize opens CleanResult with the size split into
     * value and unit plus clean_type 2 and closes this screen; zero keeps the screen and shows a
     * toast.
     */
    protected void openCleanResult() {
        if (selectedSize > 0) {
            Intent intent = new Intent();
            intent.putExtra("size", FormatterUtils.getSizeValue(selectedSize));
            intent.putExtra("unit", FormatterUtils.getSizeUnit(selectedSize));
            intent.putExtra("clean_type", 2);
            intent.setClass(getApplicationContext(), CleanResult.class);
            startActivity(intent);
            finish();
        } else {
            Toast toast = Toast.makeText(getBaseContext(),
                    getString(R.string.text_null_choiced_explan),
                    Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Asks for the single top task and checks whether its top activity's class name contains
     * DeepCleanActivity.
     */
    private boolean isTopActivity() {
        boolean isTop = false;
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        if (cn.getClassName().contains("DeepCleanActivity")) {
            isTop = true;
        }
        AppLog.d("isTop = " + isTop);
        return isTop;
    }

    /**
     * Zero results with this screen on top replace it with CleanResult marked is_zero; in every
     * other case, including zero results while another screen is on top, the screen turns into
     * result mode.
     */
    protected void onScanFinished() {
        if (cleanManager.getResultCount() == 0 && isTopActivity()) {
            Intent intent = new Intent();
            intent.putExtra("is_zero", true);
            intent.putExtra("clean_type", 2);
            intent.setClass(getApplicationContext(), CleanResult.class);
            startActivity(intent);
            finish();
        } else {
            // Collapses the progress bar to zero width, resizes the big number and type text, and
            // swaps the scanning controls for clean-all and the selected-size line.
            FrameLayout.LayoutParams progressLayoutParams = (FrameLayout.LayoutParams) scanProgressLayout
                    .getLayoutParams();
            progressLayoutParams.width = 0;
            scanProgressLayout.setLayoutParams(progressLayoutParams);
            cacheSizeText.setTextSize(60);
            cacheTypeText.setTextSize(14);
            cancelButton.setVisibility(View.GONE);
            cleanAllButton.setVisibility(View.VISIBLE);
            cacheTypeText.setVisibility(View.VISIBLE);
            scanningImage.setVisibility(View.GONE);
            scanPathText.setVisibility(View.GONE);
            choicedText.setVisibility(View.VISIBLE);
            updateChoicedSize();
            showScanResultList();

            // The closing animation runs 150 ms later on the main thread, after showScanResultList
            // has already added the groups to the layout.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    int time = 0;
                    // getCacheLevel returns only 1, 2 or 3, so colorSteps and time are always set:
                    // under 20 MiB green over 400 ms, under 100 MiB yellow over 300 ms, otherwise
                    // red over 800 ms. For 50 MiB, 52,428,800 bytes, the yellow branch runs.
                    if (getCacheLevel(totalCacheSize) == 1) {
                        colorSteps = getResources().getStringArray(
                                R.array.color_change_to_green);
                        time = 400;
                    } else if (getCacheLevel(totalCacheSize) == 2) {
                        colorSteps = getResources().getStringArray(
                                R.array.color_change_to_yellow);
                        time = 300;
                    } else if (getCacheLevel(totalCacheSize) == 3) {
                        colorSteps = getResources().getStringArray(
                                R.array.color_change_to_red);
                        time = 800;
                    }

                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int height = metrics.heightPixels;
                    // Target panel height is a quarter of the screen height, e.g. 480 px on a 1920
                    // px tall screen; the start height is read from the ll_cache_size view's
                    // layout params.
                    final int finalHeight = (int) (height * 1.0 / 4);
                    final int initialHeight = DeepCleanActivity.this
                            .findViewById(R.id.ll_cache_size).getLayoutParams().height;
                    // Runs once from 0 to 100; each value picks a color and a height in proportion
                    // to progress.
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
                    valueAnimator.setRepeatCount(0);
                    valueAnimator.setDuration(time);

                    valueAnimator
                            .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                                @Override
                                public void onAnimationUpdate(
                                        ValueAnimator valueAnimator) {
                                    int value = ((Integer) valueAnimator
                                            .getAnimatedValue()).intValue();
                                    int length = colorSteps.length;
                                    // Color index is length * value / 100, e.g. 10 colors at value
                                    // 55 picks index 5; at value 100 it equals length and the
                                    // frame is skipped, leaving the last color to onAnimationEnd.
                                    int i = length * value / 100;
                                    // 有待调试，关于最后一个颜色有点疑问,为何直接数组加一越界？
                                    if (i < length) {
                                        cacheSizeLayout
                                                .setBackgroundColor(Color
                                                        .parseColor(colorSteps[i]));
                                        GradientDrawable gd = new GradientDrawable();
                                        gd.setColor(Color
                                                .parseColor(colorSteps[i]));
                                        setActionBarBackground(gd);
                                        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) cacheSizeLayout
                                                .getLayoutParams();
                                        // Height falls linearly with value: start 900, final 480
                                        // and value 50 give 900 - 420 * 50 / 100 = 690.
                                        relativeLayoutParams.height = initialHeight
                                                - (initialHeight - finalHeight)
                                                * value / 100;
                                        cacheSizeLayout
                                                .setLayoutParams(relativeLayoutParams);
                                        // Asks the framework to prepare the options menu again
                                        // after each background change.
                                        invalidateOptionsMenu();
                                    }
                                }
                            });
                    valueAnimator.start();
                    // The animation frames run after this runnable returns, so the listener
                    // attached here still receives the end callback.
                    valueAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                        	
                        	if(cacheGroup != null){
                        		cacheGroup.expand();
                        	}
                        	
                        	if(leftoverGroup != null){
                        		leftoverGroup.expand();
                        	}
                        	
                        	if(apkGroup != null){
                        		apkGroup.expand();
                        	}
                        	
                        	if(bigFilesGroup != null){
                        		bigFilesGroup.expand();
                        	}                      	
                        	
                            cacheSizeLayout.setBackgroundColor(Color
                                    .parseColor(colorSteps[colorSteps.length - 1]));
                            GradientDrawable gd = new GradientDrawable();
                            gd.setColor(Color
                                    .parseColor(colorSteps[colorSteps.length - 1]));
                            setActionBarBackground(gd);
                            setTitle(getString(R.string.text_cache_clean));
                            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) cacheSizeLayout
                                    .getLayoutParams();
                            relativeLayoutParams.height = finalHeight;
                            cacheSizeLayout.setLayoutParams(relativeLayoutParams);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }
                    });
                }

            }, 150);
        }

    }

    /**
     * Re-reads the selected total from the manager after a checkbox change or a clean, stores it
     * in selectedSize and writes it with the selected suffix into the line under the counter.
     */
    private void updateChoicedSize() {
        selectedSize = cleanManager.getSelectedSize();
        choicedText.setText(FormatterUtils.formatSize(selectedSize) + " "
                + getString(R.string.text_cache_clean_choiced));
    }

    /**
     * Pulls the fresh total with argument 0 and shows it as value and unit in the big counter,
     * bypassing the stepped counter.
     */
    private void updateCacheSizeDisplay() {
        totalCacheSize = cleanManager.getCacheSize(0);
        cacheSizeText.setText(FormatterUtils.getSizeValue(totalCacheSize));
        cacheUnitsText.setText(FormatterUtils.getSizeUnit(totalCacheSize));
    }

    /**
     * Thresholds in bytes: below 20,971,520 gives 1, below 104,857,600 gives 2, and anything
     * larger, including exactly 100 MiB, gives 3.
     */
    private int getCacheLevel(long cacheSize) {
        int level;
        if (cacheSize < 1024 * 1024 * 20) {
            level = 1;
        } else if (cacheSize < 1024 * 1024 * 100) {
            level = 2;
        } else {
            level = 3;
        }
        return level;
    }

    /**
     * Looks up the views, then wires them in setupListeners; both run from onCreate before
     * startScan, which needs these fields.
     */
    private void bindViews() {
        cacheSizeLayout = (FrameLayout) findViewById(R.id.cache_size);
        cacheCleanButton = (Button) findViewById(R.id.btn_cache_clean);
        cacheSizeText = (TextView) findViewById(R.id.tv_cache_size);
        cacheUnitsText = (TextView) findViewById(R.id.tv_cache_units);
        cacheTypeText = (TextView) findViewById(R.id.tv_cache_type);
        scanningImage = (ImageView) findViewById(R.id.iv_scanning);
        scanPathText = (TextView) findViewById(R.id.tv_scan_path);
        scanProgressLayout = (LinearLayout) findViewById(R.id.ll_scan_progress);
        choicedText = (TextView) findViewById(R.id.tv_cache_choiced);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cleanAllButton = (Button) findViewById(R.id.btn_clean_all);
        cacheShortcut = (YLSecurityShortcut) findViewById(R.id.deepclear_cachelist);
        leftoverShortcut = (YLSecurityShortcut) findViewById(R.id.deepclear_leftoverlist);
        apkShortcut = (YLSecurityShortcut) findViewById(R.id.deepclear_apklist);
        bigFilesShortcut = (YLSecurityShortcut) findViewById(R.id.deepclear_bigfileslist);
        scanResultLayout = (LinearLayout) findViewById(R.id.ll_scan_result);

        setupListeners();
    }

    private void setupListeners() {
        // Hidden from the start; if shown, its click just closes the screen.
        cacheCleanButton.setVisibility(View.GONE);
        cacheCleanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Cancel ends scanning early: it stops the timer and posts the same finish message as the
        // timer's last tick. The scan thread keeps running, so groups not yet built are still null
        // and showScanResultList leaves them out.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scanTimer.cancel();
                Message message = handler.obtainMessage();
                message.what = msgScanFinished;
                message.sendToTarget();
            }
        });
        // Clean-all stays hidden until onScanFinished shows it; its click logs an analytics event
        // and hands the work to the msgCleanAll case on the handler.
        cleanAllButton.setVisibility(View.GONE);
        cleanAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getAnalytics().onEvent(DeepCleanActivity.this,
                        "deep_rubbish_clean_click_clean_btn");
                Message message = handler.obtainMessage();
                message.what = msgCleanAll;
                message.sendToTarget();
            }
        });
        // Starting visibility for scanning mode; onScanFinished flips these for result mode.
        cacheTypeText.setVisibility(View.INVISIBLE);
        scanningImage.setVisibility(View.VISIBLE);
        scanPathText.setVisibility(View.VISIBLE);
        choicedText.setVisibility(View.GONE);
        scanResultLayout.setVisibility(View.GONE);

        // init shortcuts
        cacheShortcut
                .getLeftImage()
                .setImageResource(R.drawable.cacheclean_cache_icon);
        // Each category row starts with its icon, title and a progress image in the right slot;
        // startScan spins that image and the done messages replace it with the complete icon.
        cacheShortcut.getTitleText().setText(
                getString(R.string.text_cache_clean_cache));
        cacheShortcut.getAbstractText().setVisibility(View.GONE);
        cacheShortcut
                .getRightImage()
                .setImageResource(
                        R.drawable.yl_cleanfiles_yl_security_shortcut_progress);
        leftoverShortcut.getLeftImage().setImageResource(
                R.drawable.cacheclean_leftover_icon);
        leftoverShortcut.getTitleText().setText(
                getString(R.string.text_cache_clean_leftover));
        leftoverShortcut.getAbstractText().setVisibility(View.GONE);
        leftoverShortcut
                .getRightImage()
                .setImageResource(
                        R.drawable.yl_cleanfiles_yl_security_shortcut_progress);
        apkShortcut.getLeftImage().setImageResource(
                R.drawable.cacheclean_apk_icon);
        apkShortcut.getTitleText().setText(
                getString(R.string.text_cache_clean_apk));
        apkShortcut.getAbstractText().setVisibility(View.GONE);
        apkShortcut
                .getRightImage()
                .setImageResource(
                        R.drawable.yl_cleanfiles_yl_security_shortcut_progress);
        bigFilesShortcut.getLeftImage().setImageResource(
                R.drawable.cacheclean_bigfiles_icon);
        bigFilesShortcut.getTitleText().setText(
                getString(R.string.text_cache_clean_big_files));
        bigFilesShortcut.getAbstractText().setVisibility(View.GONE);
        bigFilesShortcut
                .getRightImage()
                .setImageResource(
                        R.drawable.yl_cleanfiles_yl_security_shortcut_progress);
    }

    private void setupTitle() {

        // Starts on the first color grade, the same one applyCacheLevel sets for level 0.
        setActionBarBackgroundRes(colorGrades[0]);
        setTitleRes(R.string.text_cache_clean_deepclean);
    }

    /**
     * Swaps the scanning list for the result layout and adds the built groups in the order cache,
     * leftover, apk, big files; a null group is one whose category found nothing or was not built
     * yet.
     */
    private void showScanResultList() {
        findViewById(R.id.sv_scanning_list).setVisibility(View.GONE);
        scanResultLayout.setVisibility(View.VISIBLE);
        if (cacheGroup != null) {
            scanResultLayout.addView(cacheGroup);
        }
        if (leftoverGroup != null) {
            scanResultLayout.addView(leftoverGroup);
        }
        if (apkGroup != null) {
            scanResultLayout.addView(apkGroup);
        }
        if (bigFilesGroup != null) {
            scanResultLayout.addView(bigFilesGroup);
        }

    }

    /**
     * Runs on the scan thread after cleanManager.scan(2) returns. Categories 1 and 2 become nested
     * groups of app rows with path children, 3 and 4 become flat groups; an empty or null list
     * leaves that group null.
     */
    private void loadScanResults() {

        List<CacheFatherBean> deepCacheLists = new ArrayList<CacheFatherBean>();
        List<CacheFatherBean> leftoverLists = new ArrayList<CacheFatherBean>();
        List<CacheFatherBean> tmpAPKLists = new ArrayList<CacheFatherBean>();
        List<CacheFatherBean> bigFileLists = new ArrayList<CacheFatherBean>();
        deepCacheLists = cleanManager.getCacheList(1);
        leftoverLists = cleanManager.getCacheList(2);
        tmpAPKLists = cleanManager.getCacheList(3);
        bigFileLists = cleanManager.getCacheList(4);

        String titleString;
        String rightString;
        Drawable leftDrawable;
        if (deepCacheLists != null && deepCacheLists.size() > 0) {
            AppLog.d("DeepClean deepCacheLists.size=" + deepCacheLists.size());

            titleString = getResources().getString(
                    R.string.text_cache_clean_cache);
            // Each group header shows its category size as read from the manager with the category
            // number.
            rightString = FormatterUtils.formatSize(cleanManager.getCacheSize(1));
            leftDrawable = getResources().getDrawable(
                    R.drawable.cacheclean_cache_icon);
            cacheGroup = createNestedGroup(leftDrawable, titleString,
                    rightString, deepCacheLists);

        }
        if (leftoverLists != null && leftoverLists.size() > 0) {
            AppLog.d("DeepClean leftoverLists.size=" + leftoverLists.size());

            titleString = getResources().getString(
                    R.string.text_cache_clean_leftover);
            rightString = Formatter.formatFileSize(getApplicationContext(),
                    cleanManager.getCacheSize(2));
            leftDrawable = getResources().getDrawable(
                    R.drawable.cacheclean_leftover_icon);

            leftoverGroup = createNestedGroup(leftDrawable, titleString,
                    rightString, leftoverLists);

        }
        if (tmpAPKLists != null && tmpAPKLists.size() > 0) {
            AppLog.d("DeepClean tmpAPKLists.size=" + tmpAPKLists.size());

            titleString = getResources().getString(
                    R.string.text_cache_clean_apk);
            rightString = FormatterUtils.formatSize(cleanManager.getCacheSize(3));
            leftDrawable = getResources().getDrawable(
                    R.drawable.cacheclean_apk_icon);
            apkGroup = createFlatGroup(leftDrawable, titleString, rightString,
                    tmpAPKLists);

        }
        if (bigFileLists != null && bigFileLists.size() > 0) {
            AppLog.d("DeepClean bigFileLists.size=" + bigFileLists.size());

            titleString = getResources().getString(
                    R.string.text_cache_clean_big_files);
            rightString = Formatter.formatFileSize(getApplicationContext(),
                    cleanManager.getCacheSize(4));
            leftDrawable = getResources().getDrawable(
                    R.drawable.cacheclean_bigfiles_icon);
            bigFilesGroup = createFlatGroup(leftDrawable, titleString,
                    rightString, bigFileLists);
        }
        
        // Set last, and both fields are volatile, so a finish message posted after the timer sees
        // true finds the group fields assigned.
        listReady = true;
    }

    /**
     * Builds one selectable list: row 0 is a header whose title counts checked rows, and rows 1 to
     * n hold one CacheFatherBean each. Clicking a row's right image toggles it; any other click
     * opens the delete dialog.
     */
    private CleanGroupView createFlatGroup(Drawable leftDrawable, String titleStr, String rightStr,
			List<CacheFatherBean> cacheLists){
    	
    	String abstractString = null;
    	
    	final int length = cacheLists.size();

        Drawable sonRightDrawable = null;

        sonRightDrawable = getResources().getDrawable(R.drawable.ic_checkbox_off);

        // One slot more than the list, for the header row.
        CleanItem[] beans = new CleanItem[length + 1];

        CleanGroupView shortcut = new CleanGroupView(getApplicationContext(), new CleanGroupView.GroupInfo(leftDrawable,
          		titleStr, abstractString, rightStr));

        Drawable sonLeftDrawable;
        String sonTitleStr;
        String sonAbstractString;
        String sonRightStr;
        
        int j = 1;
        
        // Header row has no icon and no data, and starts with a count of zero.
        beans[0] = new CleanItem(null, sonRightDrawable, getString(R.string.text_already_choiced) + "0"
          		+ getString(R.string.text_ge), null, null);
        
        for (int i = 0; i < length; i++) {

            sonLeftDrawable = cacheLists.get(i).getItemIcon();
            sonTitleStr = cacheLists.get(i).getItemName();
            sonAbstractString = null;
            sonRightStr = FormatterUtils.formatSize(cacheLists.get(i).getFileSize());

            beans[j] = new CleanItem(sonLeftDrawable, sonRightDrawable, sonTitleStr,
                    sonAbstractString, sonRightStr);
            // Data index 0 is the row's own bean and index 1 the list it belongs to; the clean
            // dialog sums index 1 to refresh the group header size.
            final ArrayList<Object> datas = new ArrayList<Object>();
            datas.add(cacheLists.get(i));
            datas.add(cacheLists);
            
            beans[j].setData(datas);
            
            j = j + 1;

        }

        shortcut.addItems(beans, new GroupLayout.ItemClickListener() {

            @Override
            public void onItemClick(View v, CleanItem bean) {

                // Only a click on the checkbox image toggles; the id comparison tells it apart
                // from a click elsewhere on the row.
                if (v.getId() == bean.getView().getRightImage().getId()) {

                    if (bean.isChecked()) {
                        bean.setRightDrawable(getResources().getDrawable(
                                R.drawable.ic_checkbox_off));
                        bean.setChecked(false);

                        // Unchecking the header clears the model flag of each row and the checkbox
                        // of each row that was checked, then resets the count to zero.
                        if (bean.getPosition() == 0) { // father view clicked

                        	
                            List<CleanItemView> sonLayoutList = bean.getView()
                                    .getParentLayout().getSonLayouts();

                            for (CleanItemView sonLayout : sonLayoutList) {

                                CleanItem sonBean = sonLayout.getBean();
                                
                                if (sonBean.getPosition() != 0){
                                	((CacheFatherBean) (((ArrayList<Object>) sonBean.getData()).get(0))).setIsChecked(false);
                                }                           
                                
                                if (sonBean.isChecked()) {
                                    sonBean.setChecked(false);
                                    sonBean.setRightDrawable(getResources().getDrawable(R.drawable.ic_checkbox_off));
                                }
                            }

                            bean.setTitle(getString(R.string.text_already_choiced) + "0"
                                    + getString(R.string.text_ge));

                        } else {
                     	
                        	// Unchecking a row clears its bean, unchecks the header and recounts
                        	// the rows still checked, e.g. 3 rows all checked with one unchecked
                        	// gives a title of 2.
                        	ArrayList<Object> datas;
                            datas = (ArrayList<Object>) bean.getData();
                           
                            if(datas.get(0) != null){
                            	((CacheFatherBean) datas.get(0)).setIsChecked(false);
                            }

                            int i = 0;

                            List<CleanItemView> sonLayoutList = bean.getView()
                                    .getParentLayout().getSonLayouts();

                            for (CleanItemView sonLayout : sonLayoutList) {

                                CleanItem sonBean = sonLayout.getBean();

                                if (sonBean.getPosition() == 0) {
                                    sonBean.setChecked(false);
                                    sonBean.setRightDrawable(getResources().getDrawable(
                                            R.drawable.ic_checkbox_off));

                                } else {

                                    if (sonBean.isChecked()) {
                                        i = i + 1;
                                    }
                                }

                            }

                            CleanItem fatherBean = sonLayoutList.get(0).getBean();

                            fatherBean.setTitle(getString(R.string.text_already_choiced) + i
                                    + getString(R.string.text_ge));

                        }

                    } else {
                    	
                    	bean.setRightDrawable(getResources().getDrawable(R.drawable.ic_checkbox_on));
                    	bean.setChecked(true);

                        // Checking the header marks each row and its bean, and the count becomes
                        // the number of son layouts minus the header.
                        if (bean.getPosition() == 0) {
                        	
                            List<CleanItemView> sonLayoutList = bean.getView()
                                    .getParentLayout().getSonLayouts();

                            for (CleanItemView sonLayout : sonLayoutList) {

                                CleanItem sonBean = sonLayout.getBean();

                                if (sonBean.getPosition() != 0){
                                	((CacheFatherBean) (((ArrayList<Object>) sonBean.getData()).get(0))).setIsChecked(true);
                                }
                                
                                if (sonBean.isChecked() == false) {

                                    sonBean.setChecked(true);
                                    sonBean.setRightDrawable(getResources().getDrawable(
                                            R.drawable.ic_checkbox_on));
                                }

                            }

                            bean.setTitle(getString(R.string.text_already_choiced)
                                    + (sonLayoutList.size() - 1)
                                    + getString(R.string.text_ge));

                        } else {
                        	
                        	ArrayList<Object> datas;
                            datas = (ArrayList<Object>) bean.getData();
                           
                            if(datas.get(0) != null){
                            	((CacheFatherBean) datas.get(0)).setIsChecked(true);
                            }
                            
                            // Recounts checked rows including the header, which stays unchecked
                            // while any row is unchecked; when the count reaches the row total the
                            // header is checked too. With 3 rows and 2 checked, checking the third
                            // gives 3, which is at least 4 - 1.
                            int i = 0;
                            List<CleanItemView> sonLayoutList = bean.getView()
                                    .getParentLayout().getSonLayouts();

                            for (CleanItemView sonLayout : sonLayoutList) {
                                CleanItem sonBean = sonLayout.getBean();

                                if (sonBean.isChecked()) {
                                    i = i + 1;
                                }

                            }

                            if (i >= sonLayoutList.size() - 1) {

                                sonLayoutList.get(0).getBean().setChecked(true);
                                sonLayoutList
                                        .get(0)
                                        .getBean()
                                        .setRightDrawable(getResources().getDrawable(
                                                R.drawable.ic_checkbox_on));
                            }

                            sonLayoutList.get(0).getBean()
                                    .setTitle(getString(R.string.text_already_choiced) + i
                                            + getString(R.string.text_ge));

                        }

                        // The notification is sent only when something was checked, not on
                        // uncheck.
                        AppUtils.notifyItemChecked(getApplicationContext(), null);
                    }

                    // The selected-size line is refreshed after both check and uncheck.
                    updateChoicedSize();

                } else {
                	
                    showDeleteDialog(bean);
                    
                }

            }
        }, true, false);

        shortcut.setContentVisible(View.VISIBLE);

        ScrollView scroll = (ScrollView) findViewById(R.id.deep_clean_scrollView);
        // Hands the group the screen's scroll view.
        shortcut.setParentScrollView(scroll);
        
        return shortcut;
    }
    
    /**
     * Builds one sub-list per CacheFatherBean: a parent row with data [parent, whole list] and one
     * child row per path bean with data [path bean, sibling list, whole list]. Each sub-list is
     * expandable only when it has children, and in each one the son layout at index 0 is the
     * parent row.
     */
    private CleanGroupView createNestedGroup(Drawable leftDrawable, String titleStr, String rightStr,
			List<CacheFatherBean> cacheLists){
    	int length = 0;
    	final int lengthFin = cacheLists.size();
        
        Drawable sonLeftDrawable;

        Drawable sonRightDrawable = null;

        sonRightDrawable = getResources().getDrawable(R.drawable.ic_checkbox_off);

        String abstractString = null;
        String sonTitleStr;
        String sonAbstractString;
        String sonRightStr;

        CleanGroupView shortcut = new CleanGroupView(getApplicationContext(), new CleanGroupView.GroupInfo(leftDrawable,
            	titleStr, abstractString, rightStr));
        
        for (int i = 0; i < lengthFin; i++) {

            // Length is reset for each parent; a null path list yields a parent row with no
            // children.
            length = 0;
            
            if(cacheLists.get(i).getPathBeans() != null){
            	length = cacheLists.get(i).getPathBeans().size();
            }
        	
            CleanItem[] beans = new CleanItem[length + 1];

            sonLeftDrawable = cacheLists.get(i).getItemIcon();
            sonTitleStr = cacheLists.get(i).getItemName();
            sonAbstractString = null;
            sonRightStr = FormatterUtils.formatSize(cacheLists.get(i).getFileSize());

            beans[0] = new CleanItem(sonLeftDrawable, sonRightDrawable, sonTitleStr,
                    sonAbstractString, sonRightStr);
            final ArrayList<Object> datas = new ArrayList<Object>();
            datas.add(cacheLists.get(i));
            datas.add(cacheLists);
            
            beans[0].setData(datas);
            
            if(cacheLists.get(i).getPathBeans() != null){
            	for (int j = 1; j <= length; j++) {

                    // Child rows show the path bean's icon, name, file type as the abstract and
                    // formatted size, and start unchecked.
                    beans[j] = new CleanItem(cacheLists.get(i).getPathBeans().get(j - 1)
                            .getItemIcon(), getResources().getDrawable(
                            R.drawable.ic_checkbox_off), cacheLists.get(i)
                            .getPathBeans().get(j - 1).getItemName(),
                            cacheLists.get(i).getPathBeans().get(j - 1).getFileType(),
                            FormatterUtils.formatSize(cacheLists.get(i).getPathBeans()
                                    .get(j - 1).getFileSize()));
                    beans[j].setChecked(false);
                    
                    final ArrayList<Object> cacheDatas = new ArrayList<Object>();
                    cacheDatas.add(cacheLists.get(i).getPathBeans().get(j - 1));
                    cacheDatas.add(cacheLists.get(i).getPathBeans());
                    cacheDatas.add(cacheLists);
                    
                    beans[j].setData(cacheDatas);

                }
            }
            
            boolean expandable = false;
            
            if(length > 0){
            	expandable = true;
            }

            // One listener per sub-list: toggles go to setChildrenChecked for the parent row, or
            // to uncheckChild and checkChild for a child, which keep the parent's checkbox in
            // step.
            shortcut.addItems(beans, new GroupLayout.ItemClickListener() {

                @Override
                public void onItemClick(View v, CleanItem bean) {
                    if (v.getId() == bean.getView().getRightImage().getId()) {
                        if (bean.isChecked()) {
                            bean.setRightDrawable(getResources().getDrawable(
                                    R.drawable.ic_checkbox_off));
                            bean.setChecked(false);

                            // Guarded on the row's own bean; the uncheck path sends no
                            // notification.
                            if(((ArrayList<Object>) bean.getData()).get(0) != null){
                            	if (bean.getPosition() == 0) {
                                    setChildrenChecked(bean, false);
                                } else {
                                	uncheckChild(bean);
                                }
                            }
                            
                        } else {
                            bean.setRightDrawable(getResources().getDrawable(
                                    R.drawable.ic_checkbox_on));
                            bean.setChecked(true);

                            ArrayList<Object> datas;
                            datas = (ArrayList<Object>) bean.getData();

                            if(datas.get(0) != null){
	                            if (bean.getPosition() == 0) {
	                                setChildrenChecked(bean, true);
	                                // Checking a parent notifies with no details, while checking a
	                                // child passes its delete info.
	                                AppUtils.notifyItemChecked(getApplicationContext(), null);
	                            } else {
	                            	checkChild(bean);
	                            	AppUtils.notifyItemChecked(getApplicationContext(), ((CacheBean) datas.get(0)).getDeleteInfo());
	                            }
                            }
                            
                           
                        }

                        updateChoicedSize();

                    } else {

                        showDeleteDialog(bean);
                    }

                }
            }, expandable, false);

        }

        shortcut.setContentVisible(View.VISIBLE);

        ScrollView scroll = (ScrollView) findViewById(R.id.deep_clean_scrollView);
        shortcut.setParentScrollView(scroll);
        
        return shortcut;
	}

    /**
     * Writes the state into the parent bean and each child bean, then sets a new checkbox drawable
     * only on rows whose checked state differs from the target.
     */
    private void setChildrenChecked(CleanItem bean, boolean checked) {

    	ArrayList<Object> datas;
        datas = (ArrayList<Object>) bean.getData();
       
        ((CacheFatherBean) datas.get(0)).setIsChecked(checked);
    	
        List<CleanItemView> sonLayoutList = bean.getView().getParentLayout()
                .getSonLayouts();
        for (CleanItemView sonLayout : sonLayoutList) {
            CleanItem sonBean = sonLayout.getBean();
           
            if (sonBean.getPosition() != 0){
            	ArrayList<Object>  data;
            	data = (ArrayList<Object>)sonBean.getData();
            	((CacheBean) data.get(0)).setIsChecked(checked);
                
            }
            if (sonBean.isChecked() == checked) {
                continue;
            }
            sonBean.setChecked(checked);
            if (checked) {
                sonBean.setRightDrawable(getResources().getDrawable(R.drawable.ic_checkbox_on));
            } else {
                sonBean.setRightDrawable(getResources()
                        .getDrawable(R.drawable.ic_checkbox_off));
            }
        }


    }

    /**
     * Clears the child bean and unchecks the parent row, so the parent is never shown checked
     * while a child is unchecked.
     */
    private void uncheckChild(CleanItem bean) {
    	
    	ArrayList<Object> datas;
        datas = (ArrayList<Object>) bean.getData();
        
        ((CacheBean) datas.get(0)).setIsChecked(false);
    	
        CleanItem fatherBean = bean.getView().getParentLayout()
                .getSonLayouts().get(0).getBean();
        if (fatherBean.isChecked()) {
        	fatherBean.setChecked(false);
        	fatherBean.setRightDrawable(getResources().getDrawable(R.drawable.ic_checkbox_off));
        }
    }

    /**
     * Marks the child bean, then checks the parent only if no other child row is unchecked; the
     * first unchecked child found leaves the parent unchecked and ends the method.
     */
    private void checkChild(CleanItem bean) {

    	ArrayList<Object> datas;
        datas = (ArrayList<Object>) bean.getData();
    	
        ((CacheBean) datas.get(0)).setIsChecked(true);
    	
        CleanItem fatherBean = bean.getView().getParentLayout()
                .getSonLayouts().get(0).getBean();
        if (!fatherBean.isChecked()) {
            List<CleanItemView> sonLayoutList = bean.getView().getParentLayout()
                    .getSonLayouts();
            for (CleanItemView sonLayout : sonLayoutList) {
                CleanItem sonBean = sonLayout.getBean();
                if (!sonBean.isChecked() && sonBean.getPosition() != 0) {
                	fatherBean.setChecked(false);
                    fatherBean.setRightDrawable(getResources().getDrawable(R.drawable.ic_checkbox_off));
                    return;
                }
            }
            fatherBean.setChecked(true);
            fatherBean.setRightDrawable(getResources().getDrawable(R.drawable.ic_checkbox_on));
        }
    }
    
    /**
     * Clamps the grade to 34, the last index, then tints the action bar and size panel with the
     * same drawable and sets the deep-clean title again.
     */
    private void applyCacheLevel(int cacheLevel) {
        if (cacheLevel > colorGrades.length - 1) {
            cacheLevel = colorGrades.length - 1;
        }

        setActionBarBackgroundRes(colorGrades[cacheLevel]);
        setTitleRes(R.string.text_cache_clean_deepclean);
        cacheSizeLayout.setBackgroundResource(colorGrades[cacheLevel]);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.layout.actionbar_menuitem, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item opens CleanFilesSetting; the call still falls through to the
        // superclass.
        if (item.getItemId() == R.id.menu_settings) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), CleanFilesSetting.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resets the scan state, then starts a Timer posting progress every scanInterval ms after a 1
     * ms delay, a thread running the scan and loadScanResults, and endless one-second rotations on
     * the category icons and the scanning image. The manager is prepared and the app list fetched
     * before the timer reads installedApps.
     */
    private void startScan() {
        PackageManager pm = getPackageManager();
        cleanManager.prepareScan();
        installedApps = cleanManager.getScanApps(2);

        lastLevel = 0;
        scanIndex = 0;
        scanFinished = false;
        listReady = false;
        totalCacheSize = 0;
        shownSize = 0;
        targetShownSize = 0;
        shownStep = 0;
        // Progress counts at most 40 apps, or fewer if the list is shorter; because this is never
        // above 40, computeScanInterval always picks 180 ms here.
        final int scanListSize = 40 < installedApps.size() ? 40 : installedApps.size();
        computeScanInterval(scanListSize);
        cacheSizeText.setText(R.string.text_cache_clean_cachesize);
        scanTimer = new Timer();
        scanTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Once the scan is done the timer closes the gap to scanListSize with shrinking
                // steps of remaining / 4 + 1: from 10 of 40 the index goes 18, 24, 29, 32, 35, 37,
                // 38, 39, 40, and the following tick finishes.
                if (listReady) {
                    // the progress may reach the list size, keep the label index inside the list
                    if (scanIndex < scanListSize) {
                        // report scan progress
                        int step = (scanListSize - scanIndex) / 4 + 1;
                        scanIndex += step;
                        int appIndex = Math.min(scanIndex, installedApps.size() - 1);
                        Message msg = handler.obtainMessage();
                        msg.what = msgScanProgress;
                        msg.arg1 = scanListSize;
                        Bundle bundle = new Bundle();
                        bundle.putString("app_name", installedApps.get(
                                appIndex).loadLabel(pm).toString());
                        msg.setData(bundle);
                        msg.sendToTarget();
                    } else {
                        // Last tick: pins the index at scanListSize so the bar and grade reach
                        // their end values, sends one more progress message, stops the timer and
                        // posts the finish message, which is queued after the progress message and
                        // handled after it.
                        scanIndex = scanListSize;
                        int appIndex = Math.min(scanIndex, installedApps.size() - 1);
                        Message msg = handler.obtainMessage();
                        msg.what = msgScanProgress;
                        msg.arg1 = scanListSize;
                        Bundle bundle = new Bundle();
                        bundle.putString("app_name", installedApps.get(
                                appIndex).loadLabel(pm).toString());
                        msg.setData(bundle);
                        msg.sendToTarget();
                        scanTimer.cancel();
                        Message message = handler.obtainMessage();
                        message.what = msgScanFinished;
                        message.sendToTarget();
                    }
                } else {
                    // Before the scan is done, one app per tick up to the full app count rather
                    // than 40; once the index reaches the app count the ticks send nothing until
                    // listReady turns true.
                    if (scanIndex < installedApps.size()) {
                        // report scan progress
                        Message msg = handler.obtainMessage();
                        msg.what = msgScanProgress;
                        msg.arg1 = scanListSize;
                        Bundle bundle = new Bundle();
                        bundle.putString("app_name", installedApps.get(
                                scanIndex).loadLabel(pm).toString());
                        msg.setData(bundle);
                        msg.sendToTarget();
                        scanIndex++;
                    }
                }
            }

        }, 1, scanInterval);

        // start scan in background
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking scan in mode 2, then group building, both on this thread; the timer
                // learns of completion only through listReady.
                cleanManager.scan(2);
                loadScanResults();
            }
        }).start();

        // start rotate animation
        RotateAnimation animation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        // One animation instance is shared by the four category icons; the scanning image gets its
        // own.
        cacheShortcut.getRightImage().setAnimation(animation);
        leftoverShortcut.getRightImage().setAnimation(animation);
        apkShortcut.getRightImage().setAnimation(animation);
        bigFilesShortcut.getRightImage().setAnimation(animation);

        RotateAnimation animation1 = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation1.setDuration(1000);
        animation1.setRepeatCount(Animation.INFINITE);
        animation1.setInterpolator(new LinearInterpolator());
        scanningImage.setAnimation(animation1);

    }

    /**
     * Picks the tick period in ms from the list size: under 50 gives 180, under 150 gives 100,
     * under 300 gives 80, otherwise 50.
     */
    private void computeScanInterval(int size) {

        if (size < 50) {
            scanInterval = 180;
        } else if (size < 150) {
            scanInterval = 100;
        } else if (size < 300) {
            scanInterval = 80;
        } else {
            scanInterval = 50;
        }
    }

    /**
     * Shows details and a clean button for one row. A row whose data holds a CacheFatherBean, flat
     * row or nested parent, shows its path and a link to the path analysis screen; a row holding a
     * CacheBean shows its delete info and a whitelist link.
     */
    private void showDeleteDialog(final CleanItem sonBean) {

        String name = "";
        String message = "";
        String size;

        String unknowName = getString(R.string.unknow_name);

        // One-element array so the path set in the branch can be read after the dialog is built;
        // it stays empty for CacheBean rows, which then get no detail click handler.
        final String[] detailPath = { "" };

        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        View contentView = inflater.inflate(R.layout.delete_dialog, null);
        TextView messageTextView = (TextView) contentView
                .findViewById(R.id.message);
        TextView sizeTextView = (TextView) contentView.findViewById(R.id.size);
        LinearLayout viewDetail = (LinearLayout) contentView
                .findViewById(R.id.dialog_view_detail);
        viewDetail.setVisibility(View.GONE);
        LinearLayout addWhiteList = (LinearLayout) contentView
                .findViewById(R.id.dialog_add_whitelist);
        addWhiteList.setVisibility(View.GONE);
        final ArrayList<Object> datas;
        datas = (ArrayList<Object>) sonBean.getData();
        
        if (datas.get(0) instanceof CacheFatherBean) {

        	final CacheFatherBean data = (CacheFatherBean) datas.get(0);

            if (data == null) {
                return;
            }

            name = data.getItemName();
            // A blank or missing name falls back to the unknown-name string.
            if (name == null || name.equals("")) {
                name = unknowName;
            }

            message = getString(R.string.text_path) + data.getApkPath();
            size = FormatterUtils.formatSize(data.getFileSize());
            detailPath[0] = data.getApkPath();
            viewDetail.setVisibility(View.VISIBLE);

        } else {

        	final CacheBean data = (CacheBean) datas.get(0);

            if (data == null) {
                return;
            }

            name = data.getItemName();
            if (name == null || name.equals("")) {
                name = unknowName;
            }
            message = data.getDeleteInfo();
            size = FormatterUtils.formatSize(data.getFileSize());
            addWhiteList.setVisibility(View.VISIBLE);
        }

        // An empty message hides the text view.
        if (message.equals("")) {
            messageTextView.setVisibility(View.GONE);
        }

        messageTextView.setText(message);
        sizeTextView.setText("" + getString(R.string.text_size) + size);

        // The clicked row reaches the clean handler through setExtra and getExtra on the dialog.
        final CleanDialog cleanDialog = new CleanDialog.Builder(this)
                .setTitle(name)
                .setContentView(contentView)
                .setPositiveButton(R.string.text_clean, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        CleanItem sonBean = (CleanItem) ((CleanDialog) dialog).getExtra();

                        ArrayList<Object> datas;
                        datas = (ArrayList<Object>) sonBean.getData();

                        // The manager receives the row's whole data list, own bean first.
                        cleanManager.cleanItems(datas);

                        updateChoicedSize();
                        updateCacheSizeDisplay();

                        // For a child row, index 1 is the sibling list, summed for the parent
                        // row's size, and index 2 the category list, summed for the group header;
                        // for a parent or flat row, index 1 is the category list.
                        if (((ArrayList<Object>) sonBean.getData()).get(0) instanceof CacheBean) {

                        	List<Object> parentObject = (List<Object>) ((ArrayList<Object>) sonBean
                                    .getData()).get(1);

                            String size = sumSizes(0, parentObject);

                            sonBean.getView().getParentLayout()
                                    .getSonLayouts().get(0).getRightText()
                                    .setText(size);

                            List<Object> parentsObject = (List<Object>) ((ArrayList<Object>) sonBean
                                    .getData()).get(2);

                            String sizes = sumSizes(0, parentsObject);

                            sonBean.getView().getParentLayout().getParentGrandView()
                                    .getRightText().setText(sizes);


                        } else {

                        	List<Object> parentsObject = (List<Object>) ((ArrayList<Object>) sonBean
                                    .getData()).get(1);

                            String sizes = sumSizes(0, parentsObject);

                            sonBean.getView().getParentLayout().getParentGrandView()
                                    .getRightText().setText(sizes);

                        }

                        // Redraws the row after the clean, then closes the dialog.
                        sonBean.refresh();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.text_cache_clean_cancle,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        }).create();
        cleanDialog.setExtra(sonBean);
        cleanDialog.show();

        // The detail link is wired only when a path was found, that is for CacheFatherBean rows
        // with a non-empty apk path; it opens CleanerAnalystActivity with that path and closes the
        // dialog.
        if (detailPath[0] != null && !detailPath[0].equals("")) {

            final String pathString = detailPath[0];
            viewDetail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String EXTRA_PATH = "com.zenlalio.android.secclearmaster.ui.activity.romanalyst.path";
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(),
                            CleanerAnalystActivity.class);
                    intent.putExtra(EXTRA_PATH, pathString);
                    startActivity(intent);
                    cleanDialog.dismiss();
                }
            });

        }

        // The whitelist link gets a listener for every row but is shown only for CacheBean rows,
        // and it casts data index 0 to CacheBean.
        addWhiteList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Context context = getApplicationContext();
                try {
                	
                	ArrayList<Object> datas;
                    datas = (ArrayList<Object>) sonBean.getData();
                	
                    // The path saved is the one cleanManager.getWhiteListPath derives from the
                    // bean's file path.
                    String path = ((CacheBean)datas.get(0)).getFilePath();
                    
                    Dao<CleanFilesWhiteListBean, Integer> dao = CacheDbHelper
                            .getInstance(context).getCleanFilesWhiteListDao();
                    CleanFilesWhiteListDao cleanFilesWhiteListDataDao = new WhiteListDataImpl();
                    // A positive count from insertPath, which adds the row, shows the whitelist
                    // toast and unchecks the row. The dialog closes unless an SQLException is thrown.
                    int count = cleanFilesWhiteListDataDao.insertPath(dao,
                            cleanManager.getWhiteListPath(path));
                    if (count > 0) {
                        Toast.makeText(context,
                                context.getString(R.string.text_have_add_whitelist),
                                Toast.LENGTH_SHORT).show();
                        sonBean.setChecked(false);
                        ((CacheBean) datas.get(0)).setIsChecked(false);
                        sonBean.refresh();
                    }
                    cleanDialog.dismiss();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Sums file sizes over a mixed list and formats the total. Type 0 adds each bean's size; type
     * 1 adds a checked parent's whole size or, for an unchecked parent, only its checked children,
     * e.g. children of 2 MB checked and 3 MB unchecked give 2 MB; other types add nothing. A null
     * or empty list formats 0.
     */
    private String sumSizes(int type, List<Object> items) {
        long size = 0;
        if (items != null && items.size() > 0) {
            for (Object mCacheBean : items) {

                if (mCacheBean instanceof CacheFatherBean) {
                    switch (type) {
                    case 0:
                        size += ((CacheFatherBean) mCacheBean).getFileSize();
                        // continue skips the CacheBean check below, so a CacheFatherBean is
                        // counted once even if it is also a CacheBean.
                        continue;
                    case 1:
                        if (((CacheFatherBean) mCacheBean).getIsChecked()) {
                            size += ((CacheFatherBean) mCacheBean)
                                    .getFileSize();
                        } else {
                            List<CacheBean> cacheBeans = ((CacheFatherBean) mCacheBean)
                                    .getPathBeans();
                            for (CacheBean cacheBean : cacheBeans) {
                                if (cacheBean.getIsChecked()) {
                                    size += cacheBean.getFileSize();
                                }
                            }
                        }
                        continue;
                    default:
                        continue;
                    }

                }

                if (mCacheBean instanceof CacheBean) {
                    switch (type) {
                    case 0:
                        size += ((CacheBean) mCacheBean).getFileSize();
                        break;
                    case 1:
                        if (((CacheBean) mCacheBean).getIsChecked()) {
                            size += ((CacheBean) mCacheBean).getFileSize();
                        }
                        break;
                    default:
                        break;
                    }

                }

            }
        }
        return FormatterUtils.formatSize(size);
    }
}
