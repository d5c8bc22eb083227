/*
 * Scans storage for four kinds of removable data (per-app system cache, app cache files, leftover
 * files and installation packages), shows live progress while scanning, then lists the results in
 * three checkable groups and deletes what stays checked. initViews starts SystemCacheTask and
 * ScanTask on static executors and a Timer that posts MSG_PROGRESS every 100 ms. Each task phase
 * posts MSG_PHASE_DONE. After the fourth, showScanResults stops the timer and posts
 * MSG_SHOW_RESULT, which reveals the groups and runs CheckedSizeTask. Worker threads reach views
 * through handler messages such as MSG_SET_TEXT, and cacheItems is shared between them under
 * cacheItemsLock.
 */
package com.zenlalio.android.secclearmaster.ui.activity.cleanfiles;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Gravity;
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

import com.zenlalio.android.secclearmaster.R;
import com.zenlalio.android.secclearmaster.bean.cacheclean.CacheFatherBean;
import com.zenlalio.android.secclearmaster.impl.cacheclean.CacheCleanLogic;
import com.zenlalio.android.secclearmaster.impl.cacheclean.CleanTaskExecutor;
import com.zenlalio.android.secclearmaster.impl.cacheclean.CleanTaskExecutor.CancellableTask;
import com.zenlalio.android.secclearmaster.impl.cacheclean.SystemCacheLogic;
import com.zenlalio.android.secclearmaster.ui.activity.CleanResult;
import com.zenlalio.android.secclearmaster.ui.activity.DeepCleanActivity;
import com.zenlalio.android.secclearmaster.ui.activity.TitleBarActivity;
import com.zenlalio.android.secclearmaster.ui.view.CacheGroupView;
import com.zenlalio.android.secclearmaster.ui.view.CacheGroupView.GroupInfo;
import com.zenlalio.android.secclearmaster.ui.view.CleanItemView;
import com.zenlalio.android.secclearmaster.ui.view.CleanItemView.CleanItem;
import com.zenlalio.android.secclearmaster.ui.view.GroupLayout;
import com.zenlalio.android.secclearmaster.ui.view.GroupLayout.ItemClickListener;
import com.zenlalio.android.secclearmaster.ui.view.YLSecurityShortcut;
import com.zenlalio.android.secclearmaster.util.AppLog;
import com.zenlalio.android.secclearmaster.util.SizeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 文件清理的主界面
 */
public class CleanFilesMainActivity extends TitleBarActivity {

	private TextView cacheUnitsText;
	private TextView cacheTypeText;
	/**
	 * Sum of the per-app system cache sizes; loadSystemCacheBeans recomputes it on each system
	 * cache scan.
	 */
	private long systemCacheSize;
	/**
	 * ScanTask resets this to 0, then buildAppCacheBeans adds each path entry's file size.
	 */
	private long appCacheSize;
	/**
	 * ScanTask resets this to 0, then buildLeftoverBeans adds each leftover path's file size.
	 */
	private long leftoverSize;
	private LinearLayout scanLayout;
	private LinearLayout progressLayout;
	private FrameLayout progressFrame;
	private TextView filesText;
	/**
	 * Static, so it outlives this activity: it is loaded from PackageManager only while null, and
	 * releaseInstalledApps empties it. Its size is the denominator of the scan progress bar.
	 */
	private static List<ApplicationInfo> installedApps;
	private LinearLayout addInfoLayout;
	private TextView cacheInfoText;
	private Context context;
	private TextView scanInfoText;
	private Button oneKeyButton;
	private Button deepCleanButton;
	private CacheGroupView cacheGroup;
	private CacheGroupView leftoverGroup;
	private CacheGroupView apkGroup;
	private ScrollView scrollView;
	private SystemCacheLogic systemCacheLogic;
	private CacheCleanLogic cacheManager;
	/**
	 * Message codes for handler; code 5 has no constant and is matched as a literal in
	 * handleMessage and sent by checkPendingPackage.
	 */
	private final int MSG_PROGRESS = 0;
	private final int MSG_CACHE_DONE = 1;
	private final int MSG_LEFTOVER_DONE = 2;
	private final int MSG_SHOW_RESULT = 3;
	private final int MSG_SET_TEXT = 6;
	private final int MSG_PHASE_DONE = 7;
	/**
	 * The three executors are static, so every instance reuses them once initCacheRunners has
	 * created them.
	 */
	static CleanTaskExecutor systemCacheRunner = null;
	static CleanTaskExecutor scanRunner = null;
	static CleanTaskExecutor checkedSizeRunner = null;
	private ImageView scanImage;
	private long apkSize = 0;
	/**
	 * Timer tick counter: it picks which app label to show and sets the progress fraction
	 * scanIndex/installedApps.size().
	 */
	private int scanIndex = 0;
	/**
	 * The next four fields drive the counting animation of the scanned total: targetSize is the
	 * latest measured total, displayedSize is what the text shows, animatedSize is the next value
	 * to show, and sizeStep is the per-tick increment.
	 */
	private long targetSize;
	private long displayedSize;
	private long animatedSize;
	private long sizeStep;
	/**
	 * Timer period in milliseconds; each tick sends one MSG_PROGRESS.
	 */
	private int scanPeriod = 100;
	/**
	 * Filled with one label bundle per installed app by a background thread while the timer thread
	 * reads it, hence the synchronized wrapper.
	 */
	private List<Bundle> appInfoBundles = Collections.synchronizedList(new ArrayList<Bundle>());
	/**
	 * Rows shown during the scan with a spinning progress icon; the icon is swapped for a
	 * completion image as each phase ends.
	 */
	private YLSecurityShortcut cacheShortcut ;
	private YLSecurityShortcut residualShortcut ;
	private YLSecurityShortcut apkShortcut ;

	/**
	 * Replaced wholesale by each scanCacheApps call; volatile so other threads see the new list
	 * reference.
	 */
	private volatile List<HashMap<String, Object>> cacheItems = new ArrayList<HashMap<String, Object>>();
	/**
	 * Guards cacheItems: each rescan clears and refills the list that the totals iterate.
	 */
	private final Object cacheItemsLock = new Object();

	private Timer scanTimer = null;
	/**
	 * Counts MSG_PHASE_DONE messages; showScanResults runs when it reaches 4.
	 */
	private int finishedScanSteps = 0;

	/**
	 * Item whose app details settings page was opened from message 5 with arg2 1; onResume checks
	 * it again once the user comes back.
	 */
	protected CleanItem pendingBean = null;
	private final int MSG_CHECKED_SIZE = 8;
	/**
	 * Picked by animateProgressColor according to the scanned total; read by its animation
	 * callbacks.
	 */
	private String[] gradientColors;

	@Override
	public void onResume() {
		super.onResume();
		// Runs after returning from the app details page, so a package whose cache is gone can be
		// reset and the totals rebuilt.
		checkPendingPackage();
	}

	/**
	 * Acts only when an item was left pending. When hasPackageCache returns false for its package,
	 * it sends message 5 with that item. The field is then cleared, so each opened settings page
	 * is checked once.
	 */
	private void checkPendingPackage() {
		if (pendingBean != null) {
			boolean isClean = systemCacheLogic.hasPackageCache(context, ((Bundle) pendingBean.getBundle()).getString("app_package_name"));
			if (!isClean) {
				Message msg = handler.obtainMessage();
				msg.what = 5;
				msg.obj = pendingBean;
				// arg2 0 sends handleMessage down the reset branch, not the one that opens the
				// settings page again.
				msg.arg1 = 0;
				msg.arg2 = 0;
				msg.sendToTarget();
			}
			pendingBean = null;
		}
	}

	/**
	 * Picks a colour ramp and duration from the total of all four sizes, then animates a value
	 * from 0 to 100. Each step tints the progress frame and action bar and shrinks the frame from
	 * its current height toward a quarter of the screen height. The end callback sets the final
	 * colour and height and marks the groups completed.
	 */
	private void animateProgressColor() {
		int time = 0;	
			
		// 20 * 1024 * 1024 is 20,971,520 bytes and still fits in an int. A long total below it
		// picks the green ramp and 400 ms.
		if (systemCacheSize + appCacheSize + leftoverSize + apkSize < 20 * 1024 * 1024) { // 20M以下
			gradientColors = getResources().getStringArray(R.array.color_change_to_green);
			time = 400;
		}
		// The three ranges cover every total and do not overlap, so exactly one ramp and duration
		// are chosen. For example, a 50 MiB total gets the yellow ramp and 300 ms, and 150 MiB
		// gets red and 900 ms.
		if (systemCacheSize + appCacheSize + leftoverSize + apkSize < 100 * 1024 * 1024 && systemCacheSize + appCacheSize + leftoverSize + apkSize >= 20 * 1024 * 1024) { // 20M-100M
			gradientColors = getResources().getStringArray(R.array.color_change_to_yellow);
			time = 300;
		} else if (systemCacheSize + appCacheSize + leftoverSize + apkSize >= 100 * 1024 * 1024) { // 100M以上
			gradientColors = getResources().getStringArray(R.array.color_change_to_red);
			time = 900;
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		RelativeLayout.LayoutParams frameLayoutParams = (RelativeLayout.LayoutParams) progressFrame.getLayoutParams();
		int height = metrics.heightPixels;
		// Target frame height is a quarter of the screen height: 1920 px gives 480.
		final int finalHeight = (int) (height * 1.0 / 4);
		final int initialHeight = frameLayoutParams.height;

		ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
		valueAnimator.setRepeatCount(0);
		valueAnimator.setDuration(time);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int value = (Integer) valueAnimator.getAnimatedValue();

				int length = gradientColors.length;
				// Maps progress to a colour index; with 10 colours, value 55 gives index 5. At
				// value 100 the index equals the length, so the guard skips it and onAnimationEnd
				// applies the last colour instead.
				int i = length * value / 100;
				if (i < length) {
					progressFrame.setBackgroundColor(Color.parseColor(gradientColors[i]));
					GradientDrawable gd = new GradientDrawable();
					gd.setColor(Color.parseColor(gradientColors[i]));				
					setActionBarBackground(gd);
					setTitle(getString(R.string.text_cache_clean));
					RelativeLayout.LayoutParams frameLayoutParams = (RelativeLayout.LayoutParams) progressFrame.getLayoutParams();
					// Linear shrink. With an initial height of 800, a final height of 480 and
					// value 50: 800 - 320 * 50 / 100 = 640.
					frameLayoutParams.height = initialHeight - (initialHeight - finalHeight) * value / 100;
					progressFrame.setLayoutParams(frameLayoutParams);
				}
			}
		});
		valueAnimator.start();

		valueAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			// Sets the last colour and the exact final height, because the update callback never
			// applies index length and may not land on value 100 exactly.
			@Override
			public void onAnimationEnd(Animator animation) {
				cacheGroup.showCompleted();
				leftoverGroup.showCompleted();
				apkGroup.showCompleted();
				progressFrame.setBackgroundColor(Color.parseColor(gradientColors[gradientColors.length - 1]));
				GradientDrawable gd = new GradientDrawable();
				gd.setColor(Color.parseColor(gradientColors[gradientColors.length - 1]));				
				setActionBarBackground(gd);
				setTitle(getString(R.string.text_cache_clean));
				RelativeLayout.LayoutParams frameLayoutParams = (RelativeLayout.LayoutParams) progressFrame.getLayoutParams();
				frameLayoutParams.height = finalHeight;
				progressFrame.setLayoutParams(frameLayoutParams);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here: context, cacheManager and systemCacheLogic must exist before
		// initViews starts the scan tasks that call them.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.clean_files_main);

		GradientDrawable gd = new GradientDrawable();
		gd.setCornerRadii(new float[]{8, 8, 0, 0, 0, 0, 0, 0, 0, 0});
		gd.setColor(Color.parseColor("#09b77c"));
		setActionBarBackground(gd);
		setTitle(getString(R.string.text_cache_clean));

		context = getApplicationContext();

		// Timestamps logged before and after CacheCleanLogic is built show how long its
		// construction takes.
		AppLog.debug(String.valueOf(System.currentTimeMillis()));
		cacheManager = new CacheCleanLogic(getApplicationContext());
		AppLog.debug(String.valueOf(System.currentTimeMillis()));

		systemCacheLogic = new SystemCacheLogic(cacheManager);
		// systemCacheLogic gets this activity's handler so it can post to the main thread.
		systemCacheLogic.setHandler(handler);

		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//设置
		MenuItem itemSetting = menu.add(1, 4, 4, getString(R.string.clean_files_setting));
		itemSetting.setIcon(getResources().getDrawable(R.drawable.ic_actionbar_set));
		itemSetting.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Home finishes the activity and id 4 opens CleanFilesSetting; both cases still pass the
		// item to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case 4:
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), CleanFilesSetting.class);
			startActivity(intent);
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Builds the three result groups, starts the scan tasks, binds the views and animations, loads
	 * app labels in the background and starts the progress timer. It also wires the clean and
	 * deep-clean buttons.
	 */
	private void initViews() {
		/** icon, title, abstract(or null), size */
		cacheGroup = new CacheGroupView(getApplicationContext(), new GroupInfo(getResources().getDrawable(R.drawable.ic_cache),
				getString(R.string.cache), null, "0"));
		leftoverGroup = new CacheGroupView(getApplicationContext(), new GroupInfo(getResources().getDrawable(R.drawable.cacheclean_leftover_icon),
				getString(R.string.residual_files), null, "0"));
		apkGroup = new CacheGroupView(getApplicationContext(), new GroupInfo(getResources().getDrawable(
				R.drawable.yl_cleanfiles_yl_security_shortcut_residual_files), getString(R.string.useless_installation_package), null, "0"));

		// Must come after the three groups are created, because the tasks started here call
		// fillGroup on them. Handler messages from the tasks are only handled after onCreate
		// returns, since the handler runs on the main thread's queue.
		initCacheRunners();

		progressFrame = (FrameLayout) findViewById(R.id.framelayout);
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.parseColor("#09b77c"));
		progressFrame.setBackgroundDrawable(gd);

		filesText = (TextView) findViewById(R.id.files_tv);

		//scan_image
		scanImage = (ImageView) findViewById(R.id.scan_image);
		RotateAnimation animation0 = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation0.setDuration(1000);
		// The icon spins until MSG_SHOW_RESULT clears it.
		animation0.setRepeatCount(Animation.INFINITE);
		animation0.setInterpolator(new LinearInterpolator());
		scanImage.setAnimation(animation0);
		scanImage.setImageResource(R.drawable.cacheclean_scan_gif);

		cacheUnitsText = (TextView) findViewById(R.id.tv_cache_units);
		cacheTypeText = (TextView) findViewById(R.id.tv_cache_type);

		cacheInfoText = (TextView) findViewById(R.id.cache_information_tv);

		scanInfoText = (TextView) findViewById(R.id.scan_information_tv);

		scanLayout = (LinearLayout) findViewById(R.id.scan_linearlayout);

		//进度
		progressLayout = (LinearLayout) findViewById(R.id.scan_progress_linearlayout);

		scrollView = (ScrollView) findViewById(R.id.scroll_view);

		cacheShortcut = (YLSecurityShortcut) findViewById(R.id.cache);
		cacheShortcut.getLeftImage().setImageResource(R.drawable.yl_cleanfiles_yl_security_shortcut_cache);
		cacheShortcut.getTitleText().setText(getString(R.string.cache));
		cacheShortcut.getAbstractText().setVisibility(View.GONE);
		cacheShortcut.getRightImage().setImageResource(R.drawable.yl_cleanfiles_yl_security_shortcut_progress);

		residualShortcut = (YLSecurityShortcut) findViewById(R.id.residual_files);
		residualShortcut.getLeftImage().setImageResource(R.drawable.cacheclean_leftover_icon);
		residualShortcut.getTitleText().setText(getString(R.string.residual_files));
		residualShortcut.getAbstractText().setVisibility(View.GONE);
		residualShortcut.getRightImage().setImageResource(R.drawable.yl_cleanfiles_yl_security_shortcut_progress);

		apkShortcut = (YLSecurityShortcut) findViewById(R.id.useless_installation_package);
		apkShortcut.getLeftImage().setImageResource(R.drawable.yl_cleanfiles_yl_security_shortcut_residual_files);
		apkShortcut.getTitleText().setText(getString(R.string.useless_installation_package));
		apkShortcut.getAbstractText().setVisibility(View.GONE);
		apkShortcut.getRightImage().setImageResource(R.drawable.yl_cleanfiles_yl_security_shortcut_progress);

		addInfoLayout = (LinearLayout) findViewById(R.id.add_information_linearlayout);

		// 3600 degrees in 12 s is ten turns, one per 1.2 s. One animation is shared by the three
		// icons so they turn in step, and it repeats forever.
		RotateAnimation animation = new RotateAnimation(0, 3600, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(12000);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setInterpolator(new LinearInterpolator());
		cacheShortcut.getRightImage().setAnimation(animation);
		residualShortcut.getRightImage().setAnimation(animation);
		apkShortcut.getRightImage().setAnimation(animation);

		// Loaded once per process and reused by later instances until releaseInstalledApps clears
		// it.
		if (installedApps == null) {
			PackageManager packageManager = getPackageManager();
			installedApps = packageManager.getInstalledApplications(0);
		}
		// loadLabel is done off the main thread. The timer reads labels by index as this thread
		// appends them, so early ticks may find fewer labels than scanIndex.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				for (int p = 0; p < installedApps.size(); p++) {
					Bundle bundle = new Bundle();
					bundle.putString("app_name", installedApps.get(p).loadLabel(getPackageManager()).toString());
					appInfoBundles.add(bundle);
				}
			}
		});
		thread.start();

		// Resets the counting animation before the first tick.
		scanTimer = new Timer();
		targetSize = 0;
		displayedSize = 0;
		animatedSize = 0;
		sizeStep = 0;
		// First tick after 1 ms, then every scanPeriod ms, on the Timer's own thread. Each tick
		// sends MSG_PROGRESS with the app count in arg1, plus either the next app label or
		// cacheManager's current path.
		scanTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = MSG_PROGRESS;
				msg.arg1 = installedApps.size();
			
				// Labels are shown only while at least one more has loaded beyond scanIndex. With
				// 5 labels loaded, scanIndex 3 shows label 3 and scanIndex 4 falls through to the
				// current path.
				if ((appInfoBundles.size() - 1) > scanIndex) {
					
					msg.setData(appInfoBundles.get(scanIndex));
				} else if (cacheManager != null) {
					String fileName = cacheManager.getCurrentPath();
					// An empty path sends the message with no data, and the handler then shows the
					// scanning text with an empty name.
					if (fileName.equals("")) {
						//do nothing
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("app_name", fileName);
						msg.setData(bundle);
					}
				}
				msg.sendToTarget();
				// Incremented on the timer thread after sending; the handler reads the value it
				// finds when the message is handled.
				scanIndex++;
			}
		}, 1, scanPeriod);

		oneKeyButton = (Button) findViewById(R.id.one_key_clean);
		// Disables the button, then a worker thread adds up and deletes every checked item in the
		// three groups. It then opens CleanResult with the freed size and finishes this activity.
		oneKeyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				analytics.trackEvent(CleanFilesMainActivity.this, "rubbish_clean_click_clean_btn");
				oneKeyButton.setText(getString(R.string.btn_delete_doing));
				oneKeyButton.setClickable(false);

				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {

						// 统计清理数
						long cache = 0;
						List<CleanItem> shorCutSonBean = cacheGroup.getAllCheckedSonBeans();

						if (shorCutSonBean.size() > 0) {

							// Only the first checked cache item is compared with the system cache
							// title. When it matches, the sizes in cacheItems are added and system
							// storage freeing is requested instead of deleting paths.
							if (shorCutSonBean.get(0).getTitle().equals(getString(R.string.system_cache))) {

								synchronized (cacheItemsLock) {
									for (int i = 0; i < cacheItems.size(); i++) {
										cache += (Long) cacheItems.get(i).get("app_cache_size");
									}
								}

								systemCacheLogic.requestFreeStorage(getApplicationContext());
							}

							// Only items whose bundle has a path are deleted. System cache
							// children built by loadSystemCacheBeans carry no path, so they are
							// skipped here.
							for (int i = 0; i < shorCutSonBean.size(); i++) {

								if (shorCutSonBean.get(i) != null) {
									Bundle bundle = (Bundle) shorCutSonBean.get(i).getBundle();
									if (bundle != null) {
										String path = bundle.getString("path");
										if (path != null) {
											long size = 0;
											// Bundle.getLong returns 0 for a missing key, so an
											// item without a stored size adds nothing.
											if (bundle.getLong("app_cache_size") != 0) {
												size = bundle.getLong("app_cache_size");
											}
											cache += size;
											cacheManager.removeCache(path);
										}
									}
								}
							}
						}

						List<CleanItem> residualFilesSonBean = leftoverGroup.getAllCheckedSonBeans();
						for (int i = 0; i < residualFilesSonBean.size(); i++) {
							Bundle bundle = (Bundle) residualFilesSonBean.get(i).getBundle();
							if (bundle != null) {
								String path = bundle.getString("path");
								if (path != null) {
									long size = 0;
									if (bundle.getLong("app_cache_size") != 0) {
										size = bundle.getLong("app_cache_size");
									}
									cache += size;
									cacheManager.removeCache(path);
								}
							}
						}

						List<CleanItem> uselessInstallationPackageSonBean = apkGroup.getAllCheckedSonBeans();
						CacheFatherBean cacheFatherBean = new CacheFatherBean();

						for (int i = 0; i < uselessInstallationPackageSonBean.size(); i++) {
							Bundle bundle = (Bundle) uselessInstallationPackageSonBean.get(i).getBundle();
							if (bundle != null) {
								String path = bundle.getString("path");
								if (path != null) {
									long size = 0;
									if (bundle.getLong("app_cache_size") != 0) {
										size = bundle.getLong("app_cache_size");
									}

									cache += size;
									cacheManager.removeCache(path);
									// One CacheFatherBean is reused: its apk path is overwritten
									// and saved once per deleted package.
									cacheFatherBean.setApkPath(path);
									cacheManager.saveApkCache(cacheFatherBean);
								}
							}
						}

						Intent intent = new Intent();
						intent.putExtra("clean_type", 1);
						// A positive total is passed as a formatted number and unit; zero is
						// passed only as the is_zero flag.
						if (cache > 0) {
							intent.putExtra("size", SizeFormatter.formatNumber(cache));
							intent.putExtra("unit", SizeFormatter.formatUnit(cache));
						} else {
							intent.putExtra("is_zero", true);
						}
						intent.setClass(getApplicationContext(), CleanResult.class);
						// Started from the worker thread once every deletion has been requested;
						// finish closes this screen behind it.
						startActivity(intent);
						finish();

					}
				});
				thread.start();
			}
		});

		deepCleanButton = (Button) findViewById(R.id.deep_clean_button);
		// Opens DeepCleanActivity in a new task.
		deepCleanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				analytics.trackEvent(CleanFilesMainActivity.this, "rubbish_clean_click_deep_clean_btn");
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), DeepCleanActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
	}

	/**
	 * used to dynamic compute selected size of cache group and show progress
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Runs on the main thread, so worker and timer threads update views only by sending
			// messages here.
			switch (msg.what) {
			// Shows the current name and widens the progress bar to scanIndex / app count of the
			// screen width. With a 1080 px screen, scanIndex 50 and 200 apps, the bar is 270 px.
			case MSG_PROGRESS:
				Bundle bundle = msg.getData();
				String appName = bundle.getString("app_name") == null ? "" : bundle.getString("app_name");
				scanInfoText.setText(getString(R.string.scanning) + appName);
				int size = msg.arg1;
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) progressLayout.getLayoutParams();
				layoutParams.width = (int) (width * 1.0 * scanIndex / size);
				progressLayout.setLayoutParams(layoutParams);

				String[] colors = getResources().getStringArray(R.array.color_gradient);

				// Percent done picks one colour per 5 percent: 37 percent uses index 7. Colours
				// are applied only while the index is inside the array.
				int value = scanIndex * 100 / size;

				if (value / 5 < colors.length) {
					progressFrame.setBackgroundColor(Color.parseColor(colors[value / 5]));					
					GradientDrawable gd = new GradientDrawable();
					gd.setColor(Color.parseColor(colors[value / 5]));
					setActionBarBackground(gd);
					setTitle(getString(R.string.text_cache_clean));
				}

				// Moves the shown total one step toward the target on each tick and clamps at the
				// target. The clamp uses >=, so a target lower than the shown value is reached on
				// the next tick.
				if (displayedSize != animatedSize) {
					displayedSize = animatedSize;
					animatedSize = displayedSize + sizeStep;
					if (animatedSize >= targetSize) {
						animatedSize = targetSize;
						displayedSize = targetSize;
					}

					filesText.setText(SizeFormatter.formatNumber(displayedSize));
					cacheUnitsText.setText(SizeFormatter.formatUnit(displayedSize));
				}

				// Every fourth tick (400 ms), the shown value jumps to the old target and a new
				// target is read from both scanners. The step is one twentieth of the gap: from 0
				// to 40,000,000 bytes the step is 2,000,000, so the count climbs over about 20
				// ticks.
				if (scanIndex % 4 == 0) {
					displayedSize = targetSize;
					targetSize = cacheManager.getCacheSize() + systemCacheLogic.getTotalCacheSize();

					if (targetSize != displayedSize) {
						sizeStep = (targetSize - displayedSize) / 20;
						animatedSize = displayedSize + sizeStep;
					}
				}

				break;

			// Does for the cache row what MSG_PHASE_DONE does for arg1 0.
			case MSG_CACHE_DONE:
				cacheShortcut.getRightImage().clearAnimation();
				cacheShortcut.getRightImage().setImageResource(R.drawable.yl_cleanfiles_complete);
				break;

			// Does for the leftover row what MSG_PHASE_DONE does for arg1 2.
			case MSG_LEFTOVER_DONE:
				residualShortcut.getRightImage().clearAnimation();
				residualShortcut.getRightImage().setImageResource(R.drawable.yl_cleanfiles_complete);
				break;

			// Ends the scan view. It fills the bar, shows the total of the four sizes, hides the
			// scanning rows and reveals the groups. After 200 ms it starts the colour animation
			// and after 300 ms it computes the checked total.
			case MSG_SHOW_RESULT:
				apkShortcut.getRightImage().clearAnimation();
				apkShortcut.getRightImage().setImageResource(R.drawable.yl_cleanfiles_complete);

				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) progressLayout.getLayoutParams();
				params.width = metrics.widthPixels;
				progressLayout.setLayoutParams(params);
				
				String sizeString = Formatter.formatFileSize(getApplicationContext(), systemCacheSize + appCacheSize + leftoverSize + apkSize);
				
				// Strips unit letters to leave the number: a formatted string such as "45.2 MB"
				// becomes "45.2".
				String m = sizeString.toUpperCase().replace("K", "");
				String n = m.toUpperCase().replace("B", "");
				String p = n.toUpperCase().replace("G", "");
				String q = p.toUpperCase().replace("M", "");
				
				filesText.setText(q.trim());
				
				// Takes the two characters before the last one as the unit. For "45.2 MB" that is
				// " M", which becomes "MB". For a byte-sized string like "512 B" it is "2 ", which
				// is not K, G or M, so the unit text becomes empty.
				String unitType = sizeString.toUpperCase().substring(sizeString.length() - 3, sizeString.length() - 1);
				if (!(unitType.trim().startsWith("K") || unitType.trim().startsWith("G") || unitType.trim().startsWith("M"))) {
					unitType = unitType.substring(1, 1);					
				} else {
					unitType = unitType.trim() + "B";
				}
				
				cacheUnitsText.setText(unitType);
				cacheTypeText.setText(getString(R.string.text_cache_clean_cachetype));

				deepCleanButton.setVisibility(View.VISIBLE);

				scanInfoText.setText("");
				scanInfoText.setVisibility(View.GONE);
				cacheInfoText.setVisibility(View.VISIBLE);

				scanImage.clearAnimation();
				scanImage.setVisibility(View.GONE);

				cacheShortcut.setVisibility(View.GONE);
				residualShortcut.setVisibility(View.GONE);
				apkShortcut.setVisibility(View.GONE);

				deepCleanButton.setVisibility(View.VISIBLE);

				leftoverGroup.setVisibility(View.VISIBLE);
				apkGroup.setVisibility(View.VISIBLE);
				cacheGroup.setVisibility(View.VISIBLE);

				// The colour animation starts before the checked-size task; both reuse the totals
				// the scan has already set.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						animateProgressColor();
					}
				}, 200);

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						checkedSizeRunner.execute(new CheckedSizeTask());
					}
				}, 300);

				oneKeyButton.setVisibility(View.VISIBLE);

				break;

			// Message 5 carries a clean item in obj. arg2 1 remembers the item, opens the system
			// app details page for its package and shows a hint toast a second later. Any other
			// arg2 resets the item. In every case a worker thread then rescans the system cache
			// and rebuilds all group totals.
			case 5:
				int where = msg.arg2;

				if (msg.obj != null) {
					CleanItem bean = (CleanItem) msg.obj;
					if (where != 1 && bean != null) {
						bean.reset();
					}
					if (where == 1) {
						Bundle dataBundle = (Bundle) bean.getBundle();
						pendingBean = bean;
						String appPackageName = dataBundle.getString("app_package_name");
						// The package name comes from the item's bundle, which
						// loadSystemCacheBeans fills for system cache children.
						Intent in = new Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", appPackageName, null))
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						startActivity(in);

						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								View layout = getLayoutInflater().inflate(R.layout.clean_toast, null);
								TextView textView = (TextView) layout.findViewById(R.id.toast_message);
								textView.setText(getString(R.string.text_manul_clean_cache_toast));
								Toast toast = new Toast(getApplicationContext());
								// The toast is centred with offsets of the full screen width and a
								// fifth of the screen height.
								toast.setGravity(Gravity.CENTER, getResources().getDisplayMetrics().widthPixels,
										getResources().getDisplayMetrics().heightPixels / 5);
								toast.setDuration(Toast.LENGTH_SHORT);
								toast.setView(layout);
								toast.show();
							}
						}, 1000);

					}
				}

				new Thread(new Runnable() {

					@Override
					public void run() {
						
						// Clearing and replacing happen under one lock, so readers that also lock
						// see either the old list or the new one, never a half-filled list.
						synchronized (cacheItemsLock) {
							cacheItems.clear();
							cacheItems = systemCacheLogic.scanCacheApps(getApplicationContext());
						}

						List<GroupLayout> securityParentLayoutList = cacheGroup.getParentLayouts();
						long shorCutCacheSize = 0;
						for (int i = 0; i < securityParentLayoutList.size(); i++) {
							// Each parent's first child decides its total. A system cache entry
							// takes the fresh cacheItems sum; any other parent adds its children's
							// stored sizes that have a path. The text goes to that first child
							// through MSG_SET_TEXT.
							if (((CleanItemView) securityParentLayoutList.get(i).getSonLayouts().get(0)).getBean().getTitle().equals(getString(R.string.system_cache))) {
								long beanSize = 0;
								synchronized (cacheItemsLock) {
									for (int j = 0; j < cacheItems.size(); j++) {
										beanSize += (Long) cacheItems.get(j).get("app_cache_size");
									}
								}

								Message mes = handler.obtainMessage();
								mes.what = MSG_SET_TEXT;
								mes.obj = ((CleanItemView) securityParentLayoutList.get(i).getSonLayouts().get(0)).getRightText();
								Bundle data = new Bundle();
								data.putString("text", Formatter.formatFileSize(getApplicationContext(), beanSize));
								mes.setData(data);
								mes.sendToTarget();
								shorCutCacheSize += beanSize;
							} else {

								long shorCutAppCacheSize = 0;
								for (int j = 0; j < securityParentLayoutList.get(i).getSonLayouts().size(); j++) {
									CleanItem sonBean = ((CleanItemView) securityParentLayoutList.get(i).getSonLayouts().get(j)).getBean();
									Bundle beanBundle = (Bundle) sonBean.getBundle();
									if (beanBundle != null) {
										String path = beanBundle.getString("path");
										if (path != null) {
											long beanSize = 0;
											if (beanBundle.getLong("app_cache_size") != 0) {
												beanSize = beanBundle.getLong("app_cache_size");
											}
											shorCutAppCacheSize += beanSize;
										}
									}
								}

								Message mes = handler.obtainMessage();
								mes.what = MSG_SET_TEXT;
								mes.obj = ((CleanItemView) securityParentLayoutList.get(i).getSonLayouts().get(0)).getRightText();
								Bundle data = new Bundle();
								data.putString("text", Formatter.formatFileSize(getApplicationContext(), shorCutAppCacheSize));
								mes.setData(data);
								mes.sendToTarget();
								shorCutCacheSize += shorCutAppCacheSize;
							}
						}

						// Posts the cache group header total, the sum of every parent computed
						// above.
						Message mes = handler.obtainMessage();
						mes.what = MSG_SET_TEXT;
						mes.obj = cacheGroup.getRightText();
						Bundle data = new Bundle();
						data.putString("text", Formatter.formatFileSize(getApplicationContext(), shorCutCacheSize));
						mes.setData(data);
						mes.sendToTarget();

						// Leftover total: the stored sizes of every child with a path, across all
						// parents.
						List<GroupLayout> residualFilesParentLayoutList = leftoverGroup.getParentLayouts();
						long residualFilesSize = 0;
						for (int i = 0; i < residualFilesParentLayoutList.size(); i++) {
							for (int j = 0; j < residualFilesParentLayoutList.get(i).getSonLayouts().size(); j++) {
								CleanItem sonBean = ((CleanItemView) residualFilesParentLayoutList.get(i).getSonLayouts().get(j)).getBean();
								Bundle beanBundle = (Bundle) sonBean.getBundle();
								if (beanBundle != null) {
									String path = beanBundle.getString("path");
									if (path != null) {
										long beanSize = 0;
										if (beanBundle.getLong("app_cache_size") != 0) {
											beanSize = beanBundle.getLong("app_cache_size");
										}
										residualFilesSize += beanSize;
									}
								}
							}
						}
						Message mess = handler.obtainMessage();
						mess.what = MSG_SET_TEXT;
						mess.obj = leftoverGroup.getRightText();
						Bundle dataBundle = new Bundle();
						dataBundle.putString("text", Formatter.formatFileSize(getApplicationContext(), residualFilesSize));
						mess.setData(dataBundle);
						mess.sendToTarget();

						// Installation package total, summed the same way as the leftover total.
						List<GroupLayout> uselessInstallationPackageParentLayoutList = apkGroup.getParentLayouts();
						long uselessInstallationPackageSize = 0;
						for (int i = 0; i < uselessInstallationPackageParentLayoutList.size(); i++) {
							for (int j = 0; j < uselessInstallationPackageParentLayoutList.get(i).getSonLayouts().size(); j++) {
								CleanItem sonBean = ((CleanItemView) uselessInstallationPackageParentLayoutList.get(i).getSonLayouts().get(j)).getBean();

								Bundle beanBundle = (Bundle) sonBean.getBundle();
								if (beanBundle != null) {
									String path = beanBundle.getString("path");
									if (path != null) {
										long beanSize = 0;
										if (beanBundle.getLong("app_cache_size") != 0) {
											beanSize = beanBundle.getLong("app_cache_size");
										}
										uselessInstallationPackageSize += beanSize;

									}
								}
							}
						}

						Message me = handler.obtainMessage();
						me.what = MSG_SET_TEXT;
						me.obj = apkGroup.getRightText();
						Bundle msgBundle = new Bundle();
						msgBundle.putString("text", Formatter.formatFileSize(getApplicationContext(), uselessInstallationPackageSize));
						me.setData(msgBundle);
						me.sendToTarget();

						// The same letter stripping as MSG_SHOW_RESULT gives the number, but the
						// unit here comes from SizeFormatter.formatUnit on the raw total.
						String totalSizeString = Formatter.formatFileSize(getApplicationContext(), shorCutCacheSize + residualFilesSize + uselessInstallationPackageSize);
						
						String m = totalSizeString.toUpperCase().replace("K", "");
						String n = m.toUpperCase().replace("B", "");
						String p = n.toUpperCase().replace("G", "");
						String q = p.toUpperCase().replace("M", "");
						
						Message filesTVMessage = handler.obtainMessage();
						filesTVMessage.what = MSG_SET_TEXT;
						filesTVMessage.obj = filesText;
						Bundle filesTVBundle = new Bundle();
						filesTVBundle.putString("text", q.trim());
						filesTVMessage.setData(filesTVBundle);
						filesTVMessage.sendToTarget();

						Message cacheUnitsTVMsg = handler.obtainMessage();
						cacheUnitsTVMsg.what = MSG_SET_TEXT;
						cacheUnitsTVMsg.obj = cacheUnitsText;
						Bundle cacheUnitsTVBundle = new Bundle();
						cacheUnitsTVBundle.putString("text", SizeFormatter.formatUnit(shorCutCacheSize + residualFilesSize + uselessInstallationPackageSize));
						cacheUnitsTVMsg.setData(cacheUnitsTVBundle);
						cacheUnitsTVMsg.sendToTarget();

						Message cacheTypeTVMsg = handler.obtainMessage();
						cacheTypeTVMsg.what = MSG_SET_TEXT;
						cacheTypeTVMsg.obj = cacheTypeText;
						Bundle cacheTypeTVBundle = new Bundle();
						cacheTypeTVBundle.putString("text", getString(R.string.text_cache_clean_cachetype));
						cacheTypeTVMsg.setData(cacheTypeTVBundle);
						cacheTypeTVMsg.sendToTarget();

						// Recomputes the checked total after the group totals have been posted.
						checkedSizeRunner.execute(new CheckedSizeTask());
					}
				}).start();

				break;

			// Lets worker threads set text on the main thread: obj is the target TextView and the
			// data's "text" entry is the new value.
			case MSG_SET_TEXT:
				TextView textView = (TextView) msg.obj;
				Bundle bd = msg.getData();
				if (bd != null && textView != null) {
					String text = bd.getString("text");
					textView.setText(text);
				}
				break;

			// arg1 names the finished phase: 0 system cache, 1 app cache, 2 leftovers, 3 packages.
			// Phase 1 is only counted. When the fourth message arrives, whatever its arg1, the
			// results are shown.
			case MSG_PHASE_DONE:
				finishedScanSteps++;
				switch (msg.arg1) {
				case 0: // cache
					cacheShortcut.getRightImage().clearAnimation();
					cacheShortcut.getRightImage().setImageResource(R.drawable.yl_cleanfiles_complete);
					break;
				case 1: // app cache
					break;
				case 2: // remains
					residualShortcut.getRightImage().clearAnimation();
					residualShortcut.getRightImage().setImageResource(R.drawable.yl_cleanfiles_complete);
					break;
				case 3:
					apkShortcut.getRightImage().clearAnimation();
					apkShortcut.getRightImage().setImageResource(R.drawable.yl_cleanfiles_complete);

					break;

				}
				AppLog.info("receive msg " + msg.arg1);
				AppLog.info("scanCompleteProcess:" + finishedScanSteps);
				if (finishedScanSteps == 4) {
					showScanResults();
				}
				break;

			// obj is the boxed sum from CheckedSizeTask; it updates both the summary line and the
			// clean button label.
			case MSG_CHECKED_SIZE:
				Long checkSize = (Long) msg.obj;
				if (checkSize != null) {
					cacheInfoText.setText(getString(R.string.text_cache_clean_choiced) + Formatter.formatFileSize(getApplicationContext(), checkSize));
					oneKeyButton.setText(getString(R.string.text_cache_clean_onekeyclean) + "(" + Formatter.formatFileSize(getApplicationContext(), checkSize) + ")");
				}
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Creates each static executor only if it is still null, then submits a fresh SystemCacheTask
	 * and ScanTask on every call. checkedSizeRunner is only created here; it is used later.
	 */
	public void initCacheRunners() {
		if (checkedSizeRunner == null){
			checkedSizeRunner = new CleanTaskExecutor();
		}
		
		if (systemCacheRunner == null) {
			systemCacheRunner = new CleanTaskExecutor();
		}
		systemCacheRunner.execute(new SystemCacheTask());
		if (scanRunner == null) {
			scanRunner = new CleanTaskExecutor();
		}
		scanRunner.execute(new ScanTask());
	}

	/**
	 * where picks the section: 0 system cache, 1 app cache, 2 leftovers, 3 packages. Each call
	 * first resets the cache group header to systemCacheSize + appCacheSize, then gives the beans
	 * to the group with a click listener suited to that section.
	 */
	private void fillGroup(final int where, final CleanItem[] beans) {
		cacheGroup.getRightText().setText(Formatter.formatFileSize(getApplicationContext(), systemCacheSize + appCacheSize));
		if (where == 0) {
			beans[0].setSize(Formatter.formatFileSize(getApplicationContext(), systemCacheSize));
			cacheGroup.setItems(beans, new ItemClickListener() {

				@Override
				public void onItemClick(View v, CleanItem bean) {
					// Here only a type-0 item's checkbox toggles, and it recomputes the checked
					// total. Tapping any item of type above 0 opens the clean dialog in mode 0.
					if (bean.getType() == 0 && v.getId() == bean.getView().getRightImage().getId()) {

						if (bean.isChecked()) {
							bean.setCheckIcon(getResources().getDrawable(R.drawable.ic_checkbox_off));
							bean.setChecked(false);
						} else {
							bean.setCheckIcon(getResources().getDrawable(R.drawable.ic_checkbox_on));
							bean.setChecked(true);
						}
						checkedSizeRunner.execute(new CheckedSizeTask());
					}
					if (bean.getType() > 0) {
						systemCacheLogic.showCleanDialog(getApplicationContext(), bean, 0, where);
					}
				}
			}, true, true);

		} else if (where == 1) {
			// The first item's size is the sum of every bean's stored size. Beans without a
			// bundle, such as the first one built by buildAppCacheBeans, add nothing.
			long size = 0;
			for (int i = 0; i < beans.length; i++) {
				if (beans[i].getBundle() != null) {
					size += ((Bundle) beans[i].getBundle()).getLong("app_cache_size");
				}
			}
			beans[0].setSize(Formatter.formatFileSize(getApplicationContext(), size));
			cacheGroup.setItems(beans, new ItemClickListener() {
				@Override
				public void onItemClick(View v, CleanItem bean) {
					// A checkbox tap on a non-type-0 item flips only that item. A tap on a type-0
					// item sets every bean to the opposite of its current state. The first bean is
					// then checked only if beans 1 onward are all checked: with three children,
					// unchecking one unchecks it.
					if (v.getId() == bean.getView().getRightImage().getId()) {

						// set icon
						if (bean.getType() != 0 && bean.isChecked()) {
							bean.setCheckIcon(getResources().getDrawable(R.drawable.ic_checkbox_off));
							bean.setChecked(false);
						} else if (bean.getType() != 0) {
							bean.setCheckIcon(getResources().getDrawable(R.drawable.ic_checkbox_on));
							bean.setChecked(true);
						}

						if (bean.getType() == 0) {
							if (bean.isChecked()) {
								for (int i = 0; i < beans.length; i++) {
									beans[i].setCheckIcon(getResources().getDrawable(R.drawable.ic_checkbox_off));
									beans[i].setChecked(false);
								}
							} else {
								for (int i = 0; i < beans.length; i++) {
									beans[i].setCheckIcon(getResources().getDrawable(R.drawable.ic_checkbox_on));
									beans[i].setChecked(true);
								}
							}
						}

						// set type - 0
						boolean isAllCheck = true;
						for (int i = 1; i < beans.length; i++) {
							if (!beans[i].isChecked())
								isAllCheck = false;
						}
						if (isAllCheck) {
							beans[0].setCheckIcon(getResources().getDrawable(R.drawable.ic_checkbox_on));
							beans[0].setChecked(true);
						} else {
							beans[0].setCheckIcon(getResources().getDrawable(R.drawable.ic_checkbox_off));
							beans[0].setChecked(false);
						}
					}

					// The checked total is recomputed on every tap, checkbox or not.
					checkedSizeRunner.execute(new CheckedSizeTask());

					// A tap outside the checkbox on an item of type above 0 opens the clean dialog
					// in mode 1.
					if (v.getId() != bean.getView().getRightImage().getId() && bean.getType() > 0) {
						systemCacheLogic.showCleanDialog(getApplicationContext(), bean, 1, where);
					}
				}

			}, true, false);
		} else if (where == 2) {
			// Works like section 1, but the leftover header shows leftoverSize as accumulated so
			// far by buildLeftoverBeans.
			leftoverGroup.getRightText().setText(Formatter.formatFileSize(getApplicationContext(), leftoverSize));
			leftoverGroup.setItems(beans, new ItemClickListener() {

				@Override
				public void onItemClick(View v, CleanItem bean) {
					if (v.getId() == bean.getView().getRightImage().getId()) {

						// set icon
						if (bean.getType() != 0 && bean.isChecked()) {
							bean.setCheckIcon(getResources().getDrawable(R.drawable.ic_checkbox_off));
							bean.setChecked(false);
						} else if (bean.getType() != 0) {
							bean.setCheckIcon(getResources().getDrawable(R.drawable.ic_checkbox_on));
							bean.setChecked(true);
						}

						if (bean.getType() == 0) {
							if (bean.isChecked()) {
								for (int i = 0; i < beans.length; i++) {
									beans[i].setCheckIcon(getResources().getDrawable(R.drawable.ic_checkbox_off));
									beans[i].setChecked(false);
								}
							} else {
								for (int i = 0; i < beans.length; i++) {
									beans[i].setCheckIcon(getResources().getDrawable(R.drawable.ic_checkbox_on));
									beans[i].setChecked(true);
								}
							}
						}

						// set type - 0
						boolean isAllCheck = true;
						for (int i = 1; i < beans.length; i++) {
							if (!beans[i].isChecked())
								isAllCheck = false;
						}
						if (isAllCheck) {
							beans[0].setCheckIcon(getResources().getDrawable(R.drawable.ic_checkbox_on));
							beans[0].setChecked(true);
						} else {
							beans[0].setCheckIcon(getResources().getDrawable(R.drawable.ic_checkbox_off));
							beans[0].setChecked(false);
						}
					}

					checkedSizeRunner.execute(new CheckedSizeTask());

					if (v.getId() != bean.getView().getRightImage().getId() && bean.getType() > 0) {
						systemCacheLogic.showCleanDialog(getApplicationContext(), bean, 1, where);
					}
				}

			}, true, false);
		} else if (where == 3) {
			// Null slots are skipped because loadApkBeans leaves one for each null list entry.
			long size = 0;
			for (int i = 0; i < beans.length; i++) {
				if (beans[i] != null && beans[i].getBundle() != null) {
					size += ((Bundle) beans[i].getBundle()).getLong("app_cache_size");
				}
			}
			apkGroup.getRightText().setText(Formatter.formatFileSize(getApplicationContext(), size));
			apkGroup.setItems(beans, new ItemClickListener() {

				@Override
				public void onItemClick(View v, CleanItem bean) {
					if (v.getId() == bean.getView().getRightImage().getId()) {

						// set icon
						if (bean.getType() == 0) {
							if (bean.isChecked()) {
								for (int i = 0; i < beans.length; i++) {
									beans[i].setCheckIcon(getResources().getDrawable(R.drawable.ic_checkbox_off));
									beans[i].setChecked(false);
								}
							} else {
								for (int i = 0; i < beans.length; i++) {
									beans[i].setCheckIcon(getResources().getDrawable(R.drawable.ic_checkbox_on));
									beans[i].setChecked(true);
								}
							}
						} else if (bean.isChecked()) {
							bean.setCheckIcon(getResources().getDrawable(R.drawable.ic_checkbox_off));
							bean.setChecked(false);
						} else {
							bean.setCheckIcon(getResources().getDrawable(R.drawable.ic_checkbox_on));
							bean.setChecked(true);
						}

						// set type - 0
						int j = 0;
						boolean isAllCheck = true;
						for (int i = 1; i < beans.length; i++) {
							if (!beans[i].isChecked())
								isAllCheck = false;
							else
								j++;
						}
						beans[0].setTitle(getString(R.string.text_already_choiced) + j + getString(R.string.text_ge));
						if (isAllCheck) {
							beans[0].setCheckIcon(getResources().getDrawable(R.drawable.ic_checkbox_on));
							beans[0].setChecked(true);
						} else {
							beans[0].setCheckIcon(getResources().getDrawable(R.drawable.ic_checkbox_off));
							beans[0].setChecked(false);
						}
					}

					checkedSizeRunner.execute(new CheckedSizeTask());

					// Unlike the other sections, any tap outside the checkbox opens the dialog,
					// including a tap on a type-0 item.
					if (v.getId() != bean.getView().getRightImage().getId()) {
						systemCacheLogic.showCleanDialog(getApplicationContext(), bean, 1, where);
					}
				}
			}, true, false);
		}

	}

	private void showScanResults() {
		// Stopping the timer ends MSG_PROGRESS ticks, so the progress text and bar stop changing.
		if (scanTimer != null) {
			scanTimer.cancel();
			scanTimer = null;
		}
		// The groups are attached hidden and given the scroll view; MSG_SHOW_RESULT makes them
		// visible.
		cacheGroup.setContentVisible(0);
		cacheGroup.setParentScrollView(scrollView);
		addInfoLayout.addView(cacheGroup);
		cacheGroup.setVisibility(View.GONE);

		leftoverGroup.setVisibility(View.GONE);
		leftoverGroup.setContentVisible(0);
		leftoverGroup.setParentScrollView(scrollView);
		addInfoLayout.addView(leftoverGroup);

		apkGroup.setVisibility(View.GONE);
		apkGroup.setContentVisible(0);
		apkGroup.setParentScrollView(scrollView);
		addInfoLayout.addView(apkGroup);

		Message message = handler.obtainMessage();
		message.what = MSG_SHOW_RESULT;
		message.sendToTarget();
	}

	/**
	 * Rescans the system cache under cacheItemsLock and builds a checked header plus one
	 * unchecked child per app. systemCacheSize becomes the sum of all app cache sizes. Null scan
	 * entries leave null slots.
	 */
	private CleanItem[] loadSystemCacheBeans() {
		CleanItem[] beans = null;
		synchronized (cacheItemsLock) {
			cacheItems.clear();
			if (context==null){
				context = getApplicationContext();
			}
			cacheItems = systemCacheLogic.scanCacheApps(context);
			systemCacheSize = 0;
			int length = cacheItems.size();
			beans = new CleanItem[length + 1];

			beans[0] = new CleanItem(getResources().getDrawable(R.drawable.ic_system_cache), getResources().getDrawable(R.drawable.ic_checkbox_on),
					getString(R.string.system_cache), getString(R.string.proposed_clean), "0");
			// The header starts checked while each app child starts unchecked.
			beans[0].setChecked(true); // default checked true
			
			long cacheSize = 0 ;
			for (int k = 1; k <= length; k++) {
				// Each child k maps to scan entry k - 1; its title is the app name with a suffix,
				// and its right text is the formatted cache size.
				if (k <= cacheItems.size() && cacheItems.get(k - 1) != null) {
					beans[k] = new CleanItem((Drawable) cacheItems.get(k - 1).get("app_icon"), null,
							(String) cacheItems.get(k - 1).get("app_name") + getString(R.string.de_garbage), null,
							String.valueOf(Formatter.formatFileSize(getApplicationContext(), (Long) cacheItems.get(k - 1).get("app_cache_size"))));
					if (beans[k] != null) {
						beans[k].setChecked(false);
						Bundle bundle = new Bundle();
						if (cacheItems.get(k - 1).get("app_name") != null) {
							bundle.putString("app_name", (String) cacheItems.get(k - 1).get("app_name"));
						}

						// The bundle keeps the package name for the settings page and the raw size
						// for the totals; it has no path, so the delete loop skips these children.
						bundle.putString("app_package_name", (String) cacheItems.get(k - 1).get("app_package_name"));
						bundle.putLong("app_cache_size", (Long) cacheItems.get(k - 1).get("app_cache_size"));

						if (bundle != null) {
							beans[k].setBundle(bundle);
						}
						cacheSize += (Long) cacheItems.get(k - 1).get("app_cache_size");
					}
				}
			}
			systemCacheSize = cacheSize ;
		}
		return beans;
	}

	/**
	 * Builds one checked header with the father bean's icon, name and formatted total, then one
	 * checked child per path bean. Each child's bundle holds an app label, package name, size and
	 * file path. appCacheSize grows by each child's size and is not reset here; ScanTask resets it
	 * before the loop.
	 */
	private CleanItem[] buildAppCacheBeans(CacheFatherBean cacheFatherBean) {
		CleanItem[] beanss = null;
		int sonLength = 0;
		if (cacheFatherBean.getPathBeans() != null) {
			sonLength = cacheFatherBean.getPathBeans().size();
		}
		beanss = new CleanItem[sonLength + 1];

		Drawable sonRightDrawable = getResources().getDrawable(R.drawable.ic_checkbox_on);
		Drawable sonLeftDrawable = cacheFatherBean.getItemIcon();
		String sonTitleStr = cacheFatherBean.getItemName();
		String sonAbstractString = null;
		String sonRightStr = Formatter.formatFileSize(getApplicationContext(), cacheFatherBean.getFileSize());
		beanss[0] = new CleanItem(sonLeftDrawable, sonRightDrawable, sonTitleStr, sonAbstractString, sonRightStr);
		beanss[0].setChecked(true);
		
		if (cacheFatherBean.getPathBeans() != null) {
			for (int j = 1; j <= sonLength; j++) {
				beanss[j] = new CleanItem(cacheFatherBean.getPathBeans().get(j - 1).getItemIcon(),
										          getResources().getDrawable(R.drawable.ic_checkbox_on),
										          cacheFatherBean.getPathBeans().get(j - 1).getItemName(), 
										          cacheFatherBean.getPathBeans().get(j - 1).getFileType(),
												  Formatter.formatFileSize(getApplicationContext(), cacheFatherBean.getPathBeans().get(j - 1).getFileSize()));

				beanss[j].setChecked(true);
				// This bundle is replaced by the Bundle set further down the same iteration.
				beanss[j].setBundle(cacheFatherBean.getPathBeans().get(j - 1));

				Bundle bundle = new Bundle();
				PackageManager pm = getPackageManager();
				try {
					/**
					 * 可能获取不到或者找不到.getPkgName()
					 */
					ApplicationInfo info = pm.getApplicationInfo(cacheFatherBean.getPkgName(), 0);
					// The label is looked up from the father bean's package; if that package is
					// not found, the label is left empty.
					bundle.putString("app_name", info.loadLabel(pm).toString());
				} catch (PackageManager.NameNotFoundException e1) {
					bundle.putString("app_name", "");
					e1.printStackTrace();
				}
				bundle.putString("app_package_name", cacheFatherBean.getPathBeans().get(j - 1).getPkgName());
				bundle.putLong("app_cache_size",
						Long.valueOf(cacheFatherBean.getPathBeans().get(j - 1).getFileSize()));
				bundle.putString("path", cacheFatherBean.getPathBeans().get(j - 1).getFilePath());
				beanss[j].setBundle(bundle);
				appCacheSize += cacheFatherBean.getPathBeans().get(j - 1).getFileSize();
			}
		}
		return beanss;
	}

	/**
	 * Same layout as buildAppCacheBeans. Here the header size stays "0" when there are no path
	 * beans, and on a failed package lookup the label falls back to the father bean's item name.
	 */
	private CleanItem[] buildLeftoverBeans(CacheFatherBean cacheFatherBean) {
		CleanItem[] residualFilesBeans = null;
		Drawable sonRightDrawable = getResources().getDrawable(R.drawable.ic_checkbox_on);
		int sonLength = 0;
		if (cacheFatherBean.getPathBeans() != null) {
			sonLength = cacheFatherBean.getPathBeans().size();
		}
		residualFilesBeans = new CleanItem[sonLength + 1];
		Drawable sonLeftDrawable = cacheFatherBean.getItemIcon();
		String sonTitleStr = cacheFatherBean.getItemName();
		String sonAbstractString = null;
		residualFilesBeans[0] = new CleanItem(sonLeftDrawable, sonRightDrawable, sonTitleStr, sonAbstractString, "0");
		residualFilesBeans[0].setChecked(true);

		long leftOverPartCacheSize = 0;
		if (cacheFatherBean.getPathBeans() != null) {
			for (int j = 1; j <= sonLength; j++) {
				residualFilesBeans[j] = new CleanItem(cacheFatherBean.getPathBeans().get(j - 1).getItemIcon(),
												  getResources().getDrawable(R.drawable.ic_checkbox_on),
												  cacheFatherBean.getPathBeans().get(j - 1).getItemName(), 
												  cacheFatherBean.getPathBeans().get(j - 1).getFileType(),
												  Formatter.formatFileSize(getApplicationContext(), cacheFatherBean.getPathBeans().get(j - 1).getFileSize()));
				residualFilesBeans[j].setChecked(true);

				Bundle bundle = new Bundle();
				PackageManager pm = getPackageManager();
				String path = cacheFatherBean.getPathBeans().get(j - 1).getFilePath();
				try {
					/**
					 * 可能获取不到或者找不到.getPkgName()
					 */
					ApplicationInfo info = pm.getApplicationInfo(cacheFatherBean.getPkgName(), 0);
					bundle.putString("app_name", info.loadLabel(pm).toString());
				} catch (PackageManager.NameNotFoundException e1) {
					bundle.putString("app_name", cacheFatherBean.getItemName());
					e1.printStackTrace();
				}
				bundle.putString("app_package_name", cacheFatherBean.getPkgName());
				bundle.putLong("app_cache_size", Long.valueOf(cacheFatherBean.getPathBeans().get(j - 1).getFileSize()));
				bundle.putString("path", path);
				residualFilesBeans[j].setBundle(bundle);
				// With two paths of 1,000 and 3,000 bytes, leftoverSize grows by 4,000 and the
				// header shows the formatted 4,000.
				leftoverSize += (Long.valueOf(cacheFatherBean.getPathBeans().get(j - 1).getFileSize()));
				leftOverPartCacheSize += (Long.valueOf(cacheFatherBean.getPathBeans().get(j - 1).getFileSize()));

			}
			residualFilesBeans[0].setSize(Formatter.formatFileSize(getApplicationContext(), leftOverPartCacheSize));
		}
		return residualFilesBeans;
	}

	/**
	 * Scans for package files and resets apkSize. It returns null when none are found, so
	 * fillGroup 3 is skipped; otherwise it builds a checked header titled with the entry count and
	 * one checked child per entry.
	 */
	private CleanItem[] loadApkBeans() {
		CleanItem[] apkBeans = null;
		cacheManager.scanApkFiles();
		List<CacheFatherBean> cacheFatherBeans = new ArrayList<CacheFatherBean>();
		List<CacheFatherBean> cacheAPKList = cacheManager.getCacheList(3);
		apkSize = 0;

		AppLog.info("useless size:" + cacheAPKList.size());

		int sonLength = cacheAPKList.size();

		if (sonLength > 0) {
			apkBeans = new CleanItem[sonLength + 1];
			apkBeans[0] = new CleanItem(null, getResources().getDrawable(R.drawable.ic_checkbox_on), getString(R.string.text_already_choiced) + sonLength + getString(R.string.text_ge), null, null);
			apkBeans[0].setChecked(true);

			int i = 1;
			int j = 0;
			// i and j advance together, so child i always maps to list entry i - 1. A null entry
			// leaves a null slot but is still counted in the header title.
			while (j < sonLength) {
				if (cacheAPKList.get(j) != null) {

					Drawable sonLeftDrawable = cacheAPKList.get(j).getItemIcon();
					apkBeans[i] = new CleanItem(sonLeftDrawable, getResources().getDrawable(R.drawable.ic_checkbox_on), cacheAPKList.get(j).getItemName(), null, Formatter.formatFileSize(
							getApplicationContext(), cacheAPKList.get(j).getFileSize()));
					if (apkBeans[i] != null) {
						apkBeans[i].setChecked(true);
						Bundle bundle = new Bundle();
						String path = cacheAPKList.get(j).getApkPath();
						bundle.putString("app_name", cacheAPKList.get(j).getItemName());
						bundle.putString("app_package_name", cacheAPKList.get(j).getPkgName());
						bundle.putLong("app_cache_size", Long.valueOf(cacheAPKList.get(j).getFileSize()));
						bundle.putString("path", path);
						apkBeans[i].setBundle(bundle);
						apkSize += (Long.valueOf(cacheAPKList.get(j).getFileSize()));
						apkBeans[i].setSize(Formatter.formatFileSize(getApplicationContext(), Long.valueOf(cacheAPKList.get(j).getFileSize())));
					}
				}
				j++;
				i++;
			}
			AppLog.info("useless total size:" + apkSize);
		}
		return apkBeans;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes any clean dialog so it is not left open while the activity is paused.
		systemCacheLogic.dismissDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static executors and their tasks are not stopped here; only the progress timer is
		// cancelled.
		if (scanTimer != null) {
			scanTimer.cancel();
		}
	}

	/**
	 * Runs on systemCacheRunner. It loads the system cache items, fills section 0 and reports
	 * phase 0. Cancelling it sets the cancelled flag on systemCacheLogic.
	 */
	class SystemCacheTask extends CancellableTask {
		@Override
		public void run() {
			CleanItem[] beans = loadSystemCacheBeans();
			if (beans != null) {
				fillGroup(0, beans);
			}
			Message mes = handler.obtainMessage();
			mes.what = MSG_PHASE_DONE;
			mes.arg1 = 0; // system cache
			mes.sendToTarget();
		}

		@Override
		public void onCancel() {
			super.onCancel();
			if (systemCacheLogic != null) {
				systemCacheLogic.setCancelled(true);
			}
		}

	}

	/**
	 * Runs the app cache, leftover and package phases in order on scanRunner, checking isRunning
	 * between steps. Each early return skips the remaining MSG_PHASE_DONE messages, so the count
	 * never reaches 4 and the results screen is not shown.
	 */
	class ScanTask extends CancellableTask {
		@Override
		public void run() {
			if (!isRunning()) {
				return;
			}

			cacheManager.scanSystemCache();
			if (!isRunning()) {
				return;
			}

			cacheManager.scanAppCaches();
			if (!isRunning()) {
				return;
			}
			List<CacheFatherBean> cacheFatherBeans = new ArrayList<CacheFatherBean>();
			List<CacheFatherBean> cacheList = cacheManager.getCacheList(1);

			// Reset before the loop because buildAppCacheBeans only adds to it.
			appCacheSize = 0;
			for (int i = 0; i < cacheList.size(); i++) {
				if (!isRunning()) {
					return;
				}
				CleanItem[] appsCachebeans = buildAppCacheBeans(cacheList.get(i));
				if (appsCachebeans != null) {
					fillGroup(1, appsCachebeans);
				}
			}
			Message mes1 = handler.obtainMessage();
			mes1.what = MSG_PHASE_DONE;
			mes1.arg1 = 1; // third party cache
			mes1.sendToTarget();

			if (!isRunning()) {
				return;
			}

			cacheManager.scanLeftovers();
			cacheFatherBeans = new ArrayList<CacheFatherBean>();
			List<CacheFatherBean> cacheLeftoverList = cacheManager.getCacheList(2);
			// Reset before the loop because buildLeftoverBeans only adds to it.
			leftoverSize = 0;
			for (int i = 0; i < cacheLeftoverList.size(); i++) {
				if (!isRunning()) {
					return;
				}

				CleanItem[] residualFilesBeans = buildLeftoverBeans(cacheLeftoverList.get(i));
				if (residualFilesBeans != null) {
					fillGroup(2, residualFilesBeans);
				}

			}

			Message mes2 = handler.obtainMessage();
			mes2.setTarget(handler);
			mes2.what = MSG_PHASE_DONE;
			mes2.arg1 = 2; // remains
			mes2.sendToTarget();

			if (!isRunning()) {
				return;
			}

			// installation packages list
			CleanItem[] uselessInstallationPackageBeans = loadApkBeans();
			if (uselessInstallationPackageBeans != null) {
				fillGroup(3, uselessInstallationPackageBeans);
			}
			AppLog.info("send msg 3,start");
			Message mes3 = handler.obtainMessage();
			mes3.setTarget(handler);
			mes3.what = MSG_PHASE_DONE;
			mes3.arg1 = 3; // installation packages
			mes3.sendToTarget();
		}

		@Override
		public void onCancel() {
			super.onCancel();
			if (systemCacheLogic != null) {
				cacheManager.setCancelled(true);
			}
		}
	}

	/**
	 * Refreshes cacheItems, then adds up the sizes of checked items in all three groups and posts
	 * the sum as MSG_CHECKED_SIZE. A checked system cache item counts the whole fresh cacheItems
	 * total; other items count their stored size only when they have a path. If cancelled midway
	 * it returns without posting.
	 */
	class CheckedSizeTask extends CancellableTask {
		@Override
		public void run() {
			synchronized (cacheItemsLock) {
				cacheItems.clear();
				cacheItems = systemCacheLogic.scanCacheApps(context);
			}

			long shortcutCacheSize = 0;
			long residualFilesCacheSize = 0;
			long uselessInstallationPackageCacheSize = 0;

			List<CleanItem> shortCutSonBean = cacheGroup.getAllCheckedSonBeans();
			if (shortCutSonBean.size() > 0) {
				for (int i = 0; i < shortCutSonBean.size(); i++) {
					if (!isRunning()) {
						return;
					}

					if (shortCutSonBean.get(i) != null && shortCutSonBean.get(i).getTitle() != null) {
						if (shortCutSonBean.get(i).getTitle().equals(getString(R.string.system_cache))) {
							long beanSize = 0;
							synchronized (cacheItemsLock) {
								for (int j = 0; j < cacheItems.size(); j++) {
									beanSize += (Long) cacheItems.get(j).get("app_cache_size");
								}
							}
							shortcutCacheSize += beanSize;
						} else {
							Bundle bundle = (Bundle) shortCutSonBean.get(i).getBundle();
							if (bundle != null) {
								String path = bundle.getString("path");
								if (path != null) {
									long size = 0;
									if (bundle.getLong("app_cache_size") != 0) {
										size = bundle.getLong("app_cache_size");
									}
									shortcutCacheSize += size;
								}
							}
						}
					}
				}

			}

			if (!isRunning()) {
				return;
			}

			List<CleanItem> residualFilesSonBean = leftoverGroup.getAllCheckedSonBeans();
			for (int i = 0; i < residualFilesSonBean.size(); i++) {
				if (!isRunning()) {
					return;
				}
				if (residualFilesSonBean.get(i) != null) {
					Bundle bundle = (Bundle) residualFilesSonBean.get(i).getBundle();
					if (bundle != null) {
						String path = bundle.getString("path");
						if (path != null) {
							long size = 0;
							if (bundle.getLong("app_cache_size") != 0) {
								size = bundle.getLong("app_cache_size");
							}
							residualFilesCacheSize += size;
						}
					}
				}
			}

			if (!isRunning()) {
				return;
			}

			List<CleanItem> uselessInstallationPackageSonBean = apkGroup.getAllCheckedSonBeans();
			for (int i = 0; i < uselessInstallationPackageSonBean.size(); i++) {
				if (!isRunning()) {
					return;
				}
				if (uselessInstallationPackageSonBean.get(i) != null) {
					Bundle bundle = (Bundle) uselessInstallationPackageSonBean.get(i).getBundle();
					if (bundle != null) {
						String path = bundle.getString("path");
						if (path != null) {
							long size = 0;
							if (bundle.getLong("app_cache_size") != 0) {
								size = bundle.getLong("app_cache_size");
							}
							uselessInstallationPackageCacheSize += size;
						}
					}
				}
			}

			Message mes = handler.obtainMessage();
			mes.what = MSG_CHECKED_SIZE;
			// The long sum is autoboxed to Long, which the handler casts back.
			mes.obj = shortcutCacheSize + residualFilesCacheSize + uselessInstallationPackageCacheSize;
			mes.sendToTarget();
		}
	}

	/**
	 * Empties and drops the shared app list, so the next initViews loads it again from
	 * PackageManager.
	 */
	public static void releaseInstalledApps() {
		if (installedApps != null) {
			installedApps.clear();
			installedApps = null;
		}
	}

}
