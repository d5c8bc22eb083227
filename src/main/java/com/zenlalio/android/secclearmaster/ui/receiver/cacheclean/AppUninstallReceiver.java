/*
 * Reacts to a package being fully removed by looking up stored CacheBean records for that package.
 * It measures the leftover directories under each distinct app root path and, if any were
 * measured, opens the leftover-delete dialog. The lookup runs as a runnable posted to
 * resultHandler 50 ms later. It reports back through the same handler as message 10001, which
 * builds the dialog intent. The receiver keeps context in a field so the handler can start the
 * activity.
 */
package com.zenlalio.android.secclearmaster.ui.receiver.cacheclean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.zenlalio.android.secclearmaster.data.dao.cache.CacheDao;
import com.zenlalio.android.secclearmaster.bean.cacheclean.CacheBean;
import com.zenlalio.android.secclearmaster.util.AppLog;
import com.zenlalio.android.secclearmaster.impl.cacheclean.CacheCleanLogic;
import com.zenlalio.android.secclearmaster.ui.activity.cleanaccelerate.AppUninstallDeleteDialogActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppUninstallReceiver extends BroadcastReceiver {

	private Context context;
	private ArrayList<CacheBean> cacheBeans = new ArrayList<CacheBean>();

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		// Only a full removal triggers this, and every other action is ignored.
		if (action != null && action.equals("android.intent.action.PACKAGE_FULLY_REMOVED")) {

			final String uninstallPkgName = intent.getDataString();
			AppLog.d("uninstallPkgName=" + uninstallPkgName);
			this.context = context;

			if (uninstallPkgName != null && !uninstallPkgName.equals("")) {

				// strip the "package:" prefix of the data string
				final String pkgName = uninstallPkgName.substring(8);
				AppLog.d("pkgName=" + pkgName);
				final CacheCleanLogic mLogic = new CacheCleanLogic(context);
				// A Handler built with no Looper argument uses the looper of the thread that
				// created the receiver, so the query runs there after a 50 ms delay.
				resultHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						long size = 0;
						CacheDao cacheDao = new CacheDao(context);
						List<CacheBean> sonBeanList = null;
						try {
							// If the query fails, the list stays null and no dialog is shown.
							sonBeanList = cacheDao.dao.queryForEq(CacheBean.getname_pkgName(), pkgName);
						} catch (SQLException e) {
							e.printStackTrace();
						}

						if (sonBeanList != null && sonBeanList.size() > 0) {

							// The map works as a set so that each app root path is measured only
							// once, even when several records share it.
							HashMap<String, Integer> appRootPath = new HashMap<String, Integer>();

							for (CacheBean mCacheBean : sonBeanList) {

								String tmpAppRootPath = mCacheBean.getAppRootPath();
								if (tmpAppRootPath != null && !tmpAppRootPath.equals("")
										&& appRootPath.get(tmpAppRootPath) == null) {
									appRootPath.put(tmpAppRootPath, 1);
									// Each root yields two paths, at index 0 and 1. A size of -1
									// drops that path: sizes {1024, -1} give 1024 and realPath[0]
									// only, while two valid sizes are added and their paths joined
									// by a newline.
									String[] realPath = mLogic.getRealPaths(tmpAppRootPath);
									long[] realSize = mLogic.getPathSizes(realPath);
									if (realSize != null) {
										long pathSize = 0;
										String filePath = "";
										if (realSize[0] != -1) {
											pathSize = pathSize + realSize[0];
											filePath = filePath + realPath[0];

										}
										if (realSize[1] != -1) {
											pathSize = pathSize + realSize[1];
											if (realSize[0] == -1) {
												filePath = filePath + realPath[1];
											} else {
												filePath = filePath + "\n" + realPath[1];
											}
										}

										// size sums pathSize across all distinct roots and becomes
										// the total shown in the dialog.
										size = size + pathSize;

										mCacheBean.setFileSize(pathSize);
										mCacheBean.setFilePath(filePath);
										cacheBeans.add(mCacheBean);
									}
								}

							}

							// The dialog is raised only when at least one record was measured.
							if (cacheBeans != null && cacheBeans.size() > 0) {

								UninstallResult mData = new UninstallResult();
								mData.totalSize = size;
								mData.cacheBeans = cacheBeans;

								Message msg = resultHandler.obtainMessage();
								msg.what = 10001;
								msg.obj = mData;
								resultHandler.sendMessage(msg);
							}
						}

					}
				}, 50);
			}
		}
	}

	class UninstallResult {
		long totalSize;
		ArrayList<CacheBean> cacheBeans = new ArrayList<CacheBean>();
	}

	/**
	 * For message 10001, sends every measured path string as pathlist, the first record's item
	 * name as appname, and the summed size. FLAG_ACTIVITY_NEW_TASK is required because the start
	 * comes from a receiver context rather than an activity.
	 */
	private Handler resultHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 10001 :
					UninstallResult data = (UninstallResult) msg.obj;

					if (data != null && data.cacheBeans != null && data.cacheBeans.size() > 0) {

						Intent intent = new Intent();
						intent.setClass(context, AppUninstallDeleteDialogActivity.class);

						CacheBean mCacheBean = new CacheBean();
						ArrayList<String> rootPathList = new ArrayList<String>();
						for (int i = 0; i < data.cacheBeans.size(); i++) {
							mCacheBean = data.cacheBeans.get(i);
							rootPathList.add(mCacheBean.getFilePath());
						}

						intent.putExtra("appname", data.cacheBeans.get(0).getItemName());
						intent.putExtra("pathlist", rootPathList);

						intent.putExtra("size", data.totalSize);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);

					}
					break;
			}
			super.handleMessage(msg);

		};
	};
}
