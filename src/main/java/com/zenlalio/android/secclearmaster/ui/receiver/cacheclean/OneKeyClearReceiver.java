/*
 * Answers four broadcast actions: trash clear and trash query go through SystemCacheLogic, and
 * speed-up and software query go through SpeedUpLogic. Each call hands over resultHandler with a
 * reply code, 1 for cache work and 2 for memory work. The handler turns the result into a
 * broadcast on the action named by the caller's back_action extra. onReceive stores context and
 * backAction before starting any work because the handler reads both later.
 */
package com.zenlalio.android.secclearmaster.ui.receiver.cacheclean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zenlalio.android.secclearmaster.manager.LogicProvider;
import com.zenlalio.android.secclearmaster.util.AppLog;
import com.zenlalio.android.secclearmaster.impl.cacheclean.SystemCacheLogic;
import com.zenlalio.android.secclearmaster.impl.speed.SpeedUpLogic;

public class OneKeyClearReceiver extends BroadcastReceiver {

	Context context;
	String backAction = "";
	private Handler resultHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1 :
					// Without a back_action extra no reply is sent. Otherwise arg1 carries the
					// cache size and progress is always reported as 100.
					if (backAction != null) {
						Intent intent = new Intent(backAction);
						int cacheSize = msg.arg1;
						intent.putExtra("totalSize", cacheSize);
						intent.putExtra("progress", 100);
						context.sendBroadcast(intent);
					}
					break;
				// Memory results come in the message Bundle. The incoming totalMemory key is sent
				// on as totalMem.
				case 2 : {	
					Bundle data = msg.getData();
					if (backAction != null) {
						Intent intent = new Intent(backAction);
						intent.putExtra("maykilledAppNum", data.getInt("maykilledAppNum"));
						intent.putExtra("freeMemory", data.getLong("freeMemory"));
						intent.putExtra("totalMem", data.getLong("totalMemory"));
						intent.putExtra("engrossMem", data.getLong("engrossMem"));
						context.sendBroadcast(intent);
					}				
					break;
				}
				default :
					break;
			}
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		String act = intent.getAction();
		// This is overwritten on every broadcast, so replies go to the most recent caller's
		// action. A non-String extra would throw ClassCastException.
		backAction = (String) intent.getExtra("back_action");
		this.context = context; // 为接收数据做准备
		if ("com.zenlalio.android.secclearmaster.trashClear".equals(act)) {
			AppLog.d("OneKeyClearReceiver clear cache!");

			SystemCacheLogic systemCacheLogic = new SystemCacheLogic();
			systemCacheLogic.startCleanAllCache(context, resultHandler, 1);
		} else if ("com.zenlalio.android.secclearmaster.trashQuery".equals(act)) {
			AppLog.d("OneKeyClearReceiver query cache!");

			SystemCacheLogic systemCacheLogic = new SystemCacheLogic();
			systemCacheLogic.startCalculateCache(context, resultHandler, 1); // 扫描路径查询接口
		} else if ("com.zenlalio.android.secclearmaster.SoftwareSpeedUp".equals(act)) {
			AppLog.d("OneKeyClearReceiver speed up!");

			// Speed work uses the logic object shared through LogicProvider, while cache work
			// builds a new SystemCacheLogic on each broadcast.
			SpeedUpLogic speedLogic = LogicProvider.getInstance(this.context).getSpeedLogic();
			speedLogic.speedUp(resultHandler, 2);
		} else if ("com.zenlalio.android.secclearmaster.SoftwareQuery".equals(act)) {
			AppLog.d("OneKeyClearReceiver query software!");

			SpeedUpLogic speedLogic = LogicProvider.getInstance(this.context).getSpeedLogic();
			speedLogic.querySoftware(resultHandler, 2);
		}
	}

}
