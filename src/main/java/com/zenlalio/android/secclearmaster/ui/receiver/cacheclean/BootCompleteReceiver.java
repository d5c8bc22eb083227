/*
 * Starts a disk scan through a new CacheCleanLogic when it receives boot completion, a media mount
 * or eject, or the app's own scandisk action. A null or unrelated action does nothing.
 */
package com.zenlalio.android.secclearmaster.ui.receiver.cacheclean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlalio.android.secclearmaster.util.AppLog;
import com.zenlalio.android.secclearmaster.impl.cacheclean.CacheCleanLogic;

public class BootCompleteReceiver extends BroadcastReceiver {

	CacheCleanLogic cacheLogic;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String act = intent.getAction();

		if (act != null) {
			AppLog.d("BootCompleteReceiver Act = " + act);

			if (act.equals("com.zenlalio.android.secclearmaster.impl.cacheclean.scandisk") || act.equals("android.intent.action.BOOT_COMPLETED")
					|| act.equals("android.intent.action.MEDIA_MOUNTED") || act.equals("android.intent.action.MEDIA_EJECT")) {
				// A new instance is made per broadcast, and the field only holds the latest one.
				cacheLogic = new CacheCleanLogic(context);
				cacheLogic.scanDisk();
			}
		}

	}

}
