/*
 * Hosts the main screen: a four-tab FragmentTabHost inside a content panel, plus a side menu
 * drawer that slides in from the left. The drawer (leftLayout) and content (rightLayout) sit in a
 * RelativeLayout and move purely by changing their leftMargin values. The drawer's margin runs
 * from -maxMargin (hidden) to 0 (open), and the content's from 0 to maxMargin. maxMargin is
 * measured from the drawer's width on the first pre-draw. Touches on either panel feed a
 * GestureDetector whose onScroll drags both panels through moveDrawer, and releasing snaps them
 * open or shut with ScrollAnimTask. The options menu can start an update check, reported back
 * through UpdateHandler, or install an Xposed module and offer a reboot.
 */
package com.zenlalio.android.secclearmaster.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlalio.android.secclearmaster.R;
import com.zenlalio.android.secclearmaster.logic.update.UpdateLogic;
import com.zenlalio.android.secclearmaster.logic.xposed.ModuleInstaller;
import com.zenlalio.android.secclearmaster.manager.UpdateManager;
import com.zenlalio.android.secclearmaster.manager.XposedManagerFactory;
import com.zenlalio.android.secclearmaster.util.AppLog;
import com.zenlalio.android.secclearmaster.ui.fragment.main.GalleryFragment;
import com.zenlalio.android.secclearmaster.ui.view.SideLinearLayout;

public class MainActivity extends BaseFragmentActivity implements GestureDetector.OnGestureListener, 
		View.OnTouchListener,TabHost.OnTabChangeListener {

	// 上下文对象
	private Context appContext;
	// 左侧的控件
	private LinearLayout leftLayout;
	// 右侧的控件
	private LinearLayout rightLayout;
	// 手势
	private GestureDetector gestureDetector;
	// 标题
	private LinearLayout actionBarLayout;
	// 菜单的控件
	private ImageView menuImage;
	private ImageView messageImage;
	// listview的变量
	private ListView sideListView;
	private LayoutInflater inflater;
	// 侧边栏的最大宽度
	private int maxMargin = 0;
	// 侧边栏布局
	private SideLinearLayout sideLayout;
	// 因为在这个方法会调用两次
	private boolean layoutWidthReady = false;
	// 标准的宽度，手机的宽度
	private int screenWidth;
	// 滑动的距离
	private float scrollOffset;
	// 标记control是否被点击
	private View touchedView;
	// 按下的时候
	private int touchDownMargin = 0;
	// 按下的时间
	private long touchDownTime;
	// 松开的时间
	private long touchUpTime;
	// 日志标记
	private String logTag = "MainActivity";
	// 升级
	private Handler updateHandler = new UpdateHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 获取上下文对象
		appContext = getApplicationContext();
		// 初始化视图
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * 检查更新菜单
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The request code 10001 is the what value UpdateHandler checks, so the result arrives
		// there.
		if (item.getItemId() == R.id.menu_checkupdate) {
			UpdateLogic updateLogic = UpdateManager.getInstance().getUpdateLogic(this);
			updateLogic.checkUpdate(MainActivity.this, updateHandler, 10001);
		} else if (item.getItemId() == R.id.menu_installxpose) {
			String allow = ConfigUtil.getParam(this, "AllowXposed");
			AppLog.d("params config AllowXposed=" + allow);
			ConfigUtil.recordAction(this,"InstallXpose");
			xposedHelper = XposedManagerFactory.getInstance().getModuleInstaller();
			// Only a result of 1 leads to the reboot prompt. Any other result ends silently here.
			if (xposedHelper.install(this) == 1) {
				showRebootDialog();
			}
		}

		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * 升级handler
	 */
	class UpdateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10001:
				int netStatus = msg.arg1;
				if (netStatus == 0) {
					AppLog.d("no network");
				}
				else {
					// A missing result object is treated as "no new version" rather than unboxed.
					boolean result = msg.obj != null ? (Boolean) msg.obj : false;
					if (result) {
						AppLog.d("has newversion");
					}
					else {
						AppLog.d("no newversion");
					}
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onPause() {        
		super.onPause();
	}

	/** 按键监听 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 返回键
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Any positive content margin means the drawer is at least partly open, so back closes
			// it first.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightLayout
					.getLayoutParams();

			// 收缩
			if (layoutParams.leftMargin > 0) {
				// 1.执行动画
				new ScrollAnimTask().execute(new Integer[] { -30 });
			} else {
				return super.onKeyDown(keyCode, event);
			}

			// super is not called on this path, so the activity is not finished while the drawer
			// is closing.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		touchedView = view;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightLayout
				.getLayoutParams();

		if (MotionEvent.ACTION_DOWN == event.getAction()) {
			touchDownMargin = layoutParams.leftMargin;
			touchDownTime = System.currentTimeMillis();
		} else if (MotionEvent.ACTION_UP == event.getAction()) {
			// Equality means the drawer is fully open. In that state, releasing on the content
			// panel closes it, whatever the gesture was.
			if (maxMargin == layoutParams.leftMargin) {
				// 完全展开时点击右侧布局，就关闭
				if (touchedView != null && touchedView == rightLayout) {
					new ScrollAnimTask().execute(new Integer[] { -30 });
				}
			} else {
				touchUpTime = System.currentTimeMillis();
				// 滑动时间短，认为是快速滑动
				if (touchUpTime - touchDownTime < 200) {
					if (touchDownMargin < layoutParams.leftMargin) {
						new ScrollAnimTask().execute(new Integer[] { +30 });
					} else {
						new ScrollAnimTask().execute(new Integer[] { -30 });
					}
					// 认为是慢动画
				} else {
					// 大于屏幕宽度的一半，移到最右侧
					if (layoutParams.leftMargin > (screenWidth / 2)) {
						new ScrollAnimTask().execute(new Integer[] { +30 });
					} else {
						// 关闭
						new ScrollAnimTask().execute(new Integer[] { -30 });
					}
				}
			}
		}
		// Returning the detector's result keeps the view receiving the rest of the gesture after
		// ACTION_DOWN, because onDown returns true.
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * 重写onDown
	 */
	@Override
	public boolean onDown(MotionEvent arg0) {
		// Returning true here makes ACTION_DOWN count as handled, which is what lets MOVE events
		// arrive and reach onScroll.
		return true;
	}

	/**
	 * 重写onfling
	 */
	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	/**
	 * 重写onScroll
	 */
	@Override
	public boolean onScroll(MotionEvent event1, MotionEvent event2,
			float distX, float distY) {
		// 滑动的距离
		moveDrawer(distX);
		// Dragging is handled here. Release and fling snapping is done in onTouch instead.
		return false;
	}

	/**
	 * 重写onLongpress
	 */
	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	/**
	 * 重写onShowPress
	 */
	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	/**
	 * 重写onSingleTapUp
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return true;
	}

	/**
	 * 侧滑动画任务
	 * 
	 */
	class ScrollAnimTask extends AsyncTask<Integer, Integer, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			// Runs off the UI thread and only sleeps between steps. Every layout change happens in
			// onProgressUpdate on the UI thread.
			scrollInSteps(params);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Each published value is one step of ±30 px, applied to both panels.
			applyScrollStep(values);
			return;
		}

		/**
		 * 开始滑动
		 */
		protected Void scrollInSteps(Integer... params) {
			int count;

			// The step count is the ceiling of the full travel over the step size, however far the
			// drawer already is. For example, maxMargin 250 with step 30 gives 250/30 = 8,
			// remainder 10, so 9 steps. The surplus is absorbed by the clamps in applyScrollStep.
			if (maxMargin % Math.abs(params[0]) == 0) {
				count = maxMargin / Math.abs(params[0]);
			} else {
				count = maxMargin / Math.abs(params[0]) + 1;
			}

			for (int i = 0; i < count; i++) {
				publishProgress(new Integer[] { params[0] });
				try {
					// About 10 ms per step, so a full travel of 9 steps takes roughly 90 ms plus
					// scheduling.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * 根据滑动的距离，改变布局
		 */
		protected void applyScrollStep(Integer... values) {
			// 左侧
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftLayout
					.getLayoutParams();
			// 右侧
			RelativeLayout.LayoutParams rightLayoutParams = (RelativeLayout.LayoutParams) rightLayout
					.getLayoutParams();

			// 打开的时候，往右面移动
			if (values[0] > 0) {
				// Opening pushes the drawer toward 0 and the content toward maxMargin, each
				// capped. The negative right margin keeps the content its full width as it shifts
				// right.
				layoutParams.leftMargin = Math.min(layoutParams.leftMargin
						+ values[0], 0);
				rightLayoutParams.leftMargin = Math.min(rightLayoutParams.leftMargin
						+ values[0], maxMargin);
				rightLayoutParams.rightMargin = -rightLayoutParams.leftMargin;
			}
			// 关闭的时候，往左面移动
			else {
				// Closing pulls the drawer toward -maxMargin and the content toward 0, each
				// floored.
				layoutParams.leftMargin = Math.max(layoutParams.leftMargin
						+ values[0], -maxMargin);
				rightLayoutParams.leftMargin = Math.max(rightLayoutParams.leftMargin
						+ values[0], 0);
			}
			// 右边的布局
			rightLayout.setLayoutParams(rightLayoutParams);
			// 左边的布局
			leftLayout.setLayoutParams(layoutParams);
		}
	}

	/**
	 * 切换tab的时候
	 */
	@Override
	public void onTabChanged(String tabId) {
		// Tab ids are the tabTitles strings, so this matches against the same constants used when
		// the tabs were added.
		if (tabId.equals(MainActivity.this.applicationManagerTab)) {
			actionBarLayout
					.setBackgroundResource(R.drawable.app_manager_actionbar_drawable);
		} else if (tabId.equals(MainActivity.this.privacyProtectTab)) {
			actionBarLayout
					.setBackgroundResource(R.drawable.privacy_project_actionbar_drawable);
		} else {
			actionBarLayout.setBackgroundResource(R.drawable.ic_actionbar_bg);
		}
	}

	private FragmentTabHost tabHost;
	private final String securityImproveTab = "security_improve";
	private final String applicationManagerTab = "application_manager";
	private final String privacyProtectTab = "privacy_protect";
	private final String securityCenterTab = "security_center";
	/**
	 * tabIcons, tabTitles and tabTextIds are parallel by index. initTabs loops over
	 * tabTitles.length, so the other two must be at least as long.
	 */
	private int[] tabIcons = new int[] { R.drawable.tab_security_improve_btn,
			R.drawable.tab_application_manager_btn,
			R.drawable.tab_privacy_protect_btn, R.drawable.tab_security_center_btn };
	private String[] tabTitles = new String[] { securityImproveTab,
			applicationManagerTab, privacyProtectTab, securityCenterTab };
	private int[] tabTextIds = new int[] { R.string.text_security_improve,
			R.string.text_application_manager, R.string.text_privacy_protect,
			R.string.text_security_center };

	/**
	 * 初始化tab布局
	 */
	private void initTabs() {
		// tab初始化
		inflater = LayoutInflater.from(this);
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// R.id.realtabcontent is the container the tab fragments are placed in.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		for (int i = 0; i < tabTitles.length; i++) {
			View tabView = inflater.inflate(R.layout.tab_item_view, null);
			((ImageView) tabView.findViewById(R.id.imageview)).setImageResource(tabIcons[i]);
			((TextView) tabView.findViewById(R.id.textview)).setText(tabTextIds[i]);
			// Every tab currently shows a GalleryFragment with no arguments. The tab's tag is its
			// title string from tabTitles.
			tabHost.addTab(tabHost.newTabSpec(tabTitles[i]).setIndicator(tabView), GalleryFragment.class, null);
		}
		tabHost.setOnTabChangedListener(this);
	}

	// 获取最终的布局参数
	private void setupLayoutListener() {
		// 控制控件移动
		ViewTreeObserver viewTreeObserver = leftLayout.getViewTreeObserver();
		viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Widths are only known once layout has run, which is why this happens in a
				// pre-draw listener and not in onCreate.
				if (!layoutWidthReady) {

					// 获取屏幕的宽度
					screenWidth = getWindowManager().getDefaultDisplay()
							.getWidth();
					// 最大宽度为左侧布局的宽度
					maxMargin = leftLayout.getWidth();
					// 获得布局的参数
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftLayout
							.getLayoutParams();
					// 获得布局的参数
					RelativeLayout.LayoutParams rightLayoutParams = (RelativeLayout.LayoutParams) rightLayout
							.getLayoutParams();

					ViewGroup.LayoutParams slayoutParams = sideLayout
							.getLayoutParams();

					// Fixing the content width at the screen width keeps it from being squeezed as
					// its margins change.
					rightLayoutParams.width = screenWidth;
					rightLayout.setLayoutParams(rightLayoutParams);

					// Starts the drawer fully off screen to the left, while the content's margin
					// stays at its layout value.
					layoutParams.leftMargin = -maxMargin;
					leftLayout.setLayoutParams(layoutParams);

					slayoutParams.width = maxMargin;
					sideLayout.setLayoutParams(slayoutParams);

					AppLog.d("MAX_WIDTH=" + maxMargin + "width=" + screenWidth);
					// 到达某个状态之后，不在去计算这个值
					layoutWidthReady = true;
				}
				// Returning true lets the frame draw. false would cancel it.
				return true;
			}
		});
	}

	/**
	 * 控件的初始化
	 */
	private void initViews() {

		leftLayout = (LinearLayout) findViewById(R.id.layout_left);
		rightLayout = (LinearLayout) findViewById(R.id.layout_right);
		actionBarLayout = (LinearLayout) findViewById(R.id.security_actionbar);
		menuImage = (ImageView) findViewById(R.id.menu_imageview);
		messageImage = (ImageView) findViewById(R.id.message_imageview);
		sideListView = (ListView) findViewById(R.id.side_listview);
		sideLayout = (SideLinearLayout) findViewById(R.id.mylaout);

		// The adapter shows toasts through appContext, the application context stored in onCreate
		// before this runs.
		sideListView.setAdapter(new SideMenuAdapter(appContext));
		sideLayout.setOnScrollListener(new SideLinearLayout.OnScrollListener() {

			@Override
			public void onScrolled(float distX) {
				moveDrawer(distX);
			}

			@Override
			public void onScrollFinished() {
				// 右侧
				RelativeLayout.LayoutParams rightLayoutParams = (RelativeLayout.LayoutParams) rightLayout
						.getLayoutParams();
				AppLog.d("doLoosen----->layoutParams.leftMargin="
						+ rightLayoutParams.leftMargin);
				// Lifting from the side list snaps by the same halfway rule as a slow drag in
				// onTouch.
				if (rightLayoutParams.leftMargin < screenWidth / 2) {
					new ScrollAnimTask().execute(new Integer[] { -30 });
				} else {
					new ScrollAnimTask().execute(new Integer[] { +30 });
				}
			}
		});

		// Both panels share this activity as touch listener, so onTouch sees which one was
		// touched.
		rightLayout.setOnTouchListener(this);
		leftLayout.setOnTouchListener(this);
		// 标题的菜单设置
		menuImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 左侧
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftLayout
						.getLayoutParams();
				// 两个可见状态的判断
				if (layoutParams.leftMargin >= 0) {
					// A drawer margin of 0 or more means fully open. Closing also resets the side
					// list to its first row for the next opening.
					new ScrollAnimTask().execute(new Integer[] { -30 });
					sideListView.setSelection(0);
				} else {
					new ScrollAnimTask().execute(new Integer[] { +30 });
				}
			}
		});
		
		messageImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});

		// 手势检测
		gestureDetector = new GestureDetector(this);
		// 布局设定
		setupLayoutListener();
		// Must follow setupLayoutListener only in code order. The tab host does not depend on the
		// measured widths.
		initTabs();

	}

	/**
	 * 侧边栏菜单adapter
	 * 
	 */
	class SideMenuAdapter extends BaseAdapter {

		/**
		 * iconIds and titleIds are parallel by position, six entries each. getCount uses titleIds,
		 * so iconIds must be at least as long.
		 */
		private int[] iconIds = { R.drawable.ic_side_setting,
				R.drawable.ic_side_check_update,
				R.drawable.ic_side_user_opinion, R.drawable.ic_side_features,
				R.drawable.ic_side_about, R.drawable.ic_side_share, };
		private int[] titleIds = { R.string.text_security_setting,
				R.string.text_check_update, R.string.text_user_opinion,
				R.string.text_features, R.string.text_about,
				R.string.text_share, };
		private Context context;

		public SideMenuAdapter(Context c) {
			context = c;
		}

		@Override
		public int getCount() {
			return titleIds == null ? 0 : titleIds.length;
		}

		@Override
		public Object getItem(int position) {
			return titleIds[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A view holder is built only for a newly inflated row. Recycled rows reuse the holder
			// from their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item, null);
				ViewHolder holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.left_imgeView);
				holder.title = (TextView) convertView
						.findViewById(R.id.center_textview);
				holder.arrow = (ImageView) convertView
						.findViewById(R.id.right_imgeView);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.icon.setImageResource(iconIds[position]);
			holder.title.setText(getResources().getString(titleIds[position]));
			// 检查升级,默认显示
			holder.arrow.setVisibility(titleIds[position] == R.string.text_check_update ? View.VISIBLE : View.INVISIBLE);
			// A new click listener is set on every bind so it uses the current position. Each row
			// currently just shows its title in a toast.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(appContext, getResources().getString(titleIds[position]),
							Toast.LENGTH_SHORT).show();

				}
			});
			return convertView;
		}

		// 列表项控件缓存
		public class ViewHolder {
			ImageView icon;
			TextView title;
			ImageView arrow;
		}
	}

	/**
	 * 根据滑动的距离滑动view
	 * 
	 * @param distX
	 */
	private void moveDrawer(float distX) {
		// The drawer margin moves by the negated distX, and the content margin is derived from it.
		// For example, with maxMargin 250 and a drawer margin of -100, the content is at 150. A
		// distX of -30 moves them to -70 and 180. The int field truncates fractional steps, so
		// -100 - 2.7 becomes -102.
		scrollOffset += distX;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftLayout.getLayoutParams();
		RelativeLayout.LayoutParams rightLayoutParams = (RelativeLayout.LayoutParams) rightLayout
				.getLayoutParams();

		// GestureDetector passes distX as previous x minus current x, so a finger moving left is
		// positive and pushes the panel left, closing it. Each event moves it by its own distX.
		layoutParams.leftMargin -= distX;

		// 右侧
		rightLayoutParams.leftMargin = maxMargin + layoutParams.leftMargin;

		AppLog.d("layoutParams.leftMargin=" + layoutParams.leftMargin
				+ ",rightLayoutParams.leftMargin =" + rightLayoutParams.leftMargin);

		// Clamping keeps both panels inside their ranges: a content margin past maxMargin pins the
		// drawer fully open at 0, and one at 0 or below pins it fully hidden at -maxMargin.
		if (rightLayoutParams.leftMargin >= maxMargin) {
			rightLayoutParams.leftMargin = maxMargin;
			layoutParams.leftMargin = 0;
		} else if (rightLayoutParams.leftMargin <= 0) {

			layoutParams.leftMargin = -maxMargin;
			rightLayoutParams.leftMargin = 0;
		}

		// Keeps the content panel its full width while its left edge moves right.
		rightLayoutParams.rightMargin = -rightLayoutParams.leftMargin;

		AppLog.d("layoutParams.leftMargin=" + layoutParams.leftMargin
				+ ",rightLayoutParams.leftMargin =" + rightLayoutParams.leftMargin);
		leftLayout.setLayoutParams(layoutParams);
		rightLayout.setLayoutParams(rightLayoutParams);
	}

	private ModuleInstaller xposedHelper;
	/**
	 * Asks whether to reboot now. Only the positive button calls reboot on the installer that
	 * returned 1.
	 */
	private void showRebootDialog() {
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.hint)
				.setMessage(getString(R.string.ask_reboot))
				.setNegativeButton(getString(R.string.next_reboot),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getString(R.string.reboot),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// xposedHelper is only assigned from the install menu item, so the
								// check covers a dialog shown without it.
								if (xposedHelper != null) {
									xposedHelper.reboot(MainActivity.this);
								}
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}
}
