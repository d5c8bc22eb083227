/*
 * Opens the two databases through their shared helper instances and rebuilds Speed.db's three
 * tables during an upgrade, using ORMLite's TableUtils.
 */
package com.zenlalio.android.secclearmaster.util;

import android.content.Context;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zenlalio.android.secclearmaster.bean.speed.DefaultWhiteBean;
import com.zenlalio.android.secclearmaster.bean.speed.PkgInfoBean;
import com.zenlalio.android.secclearmaster.bean.speed.RiskInfoBean;
import com.zenlalio.android.secclearmaster.db.cache.CacheDbHelper;
import com.zenlalio.android.secclearmaster.db.speed.SpeedDbHelper;

import java.sql.SQLException;

/**
 * 数据库工具
 */
public class DbUtils {

	/** 初始化数据库: opens Cache.db and Speed.db, which creates or upgrades their tables */
	public static void init(Context context) {
		// getWritableDatabase is what makes each helper run its create or upgrade step; the
		// returned database is not kept.
		CacheDbHelper.getInstance(context).getWritableDatabase();
		SpeedDbHelper.getInstance(context).getWritableDatabase();
	}

	/**
	 * Brings a version 1 Speed.db to version 2. With clearData the old tables are dropped first
	 * (their rows come again from the push platform); the tables that are missing are created.
	 * Runs inside SpeedDbHelper.onUpgrade, through the connection that the upgrade holds.
	 */
	public static void handleSpeedDbUpgrade(Context context, boolean clearData) {
		ConnectionSource connectionSource = SpeedDbHelper.getInstance(context).getConnectionSource();
		try {
			if (clearData) {
				// The true argument ignores errors, so a table that is already missing does not
				// stop the remaining drops.
				TableUtils.dropTable(connectionSource, DefaultWhiteBean.class, true);
				TableUtils.dropTable(connectionSource, RiskInfoBean.class, true);
				TableUtils.dropTable(connectionSource, PkgInfoBean.class, true);
			}
			// IfNotExists lets this run both after the drops and on a database whose tables were
			// kept, creating only what is missing.
			TableUtils.createTableIfNotExists(connectionSource, DefaultWhiteBean.class);
			TableUtils.createTableIfNotExists(connectionSource, RiskInfoBean.class);
			TableUtils.createTableIfNotExists(connectionSource, PkgInfoBean.class);
		} catch (SQLException e) {
			AppLog.d("Speed.db upgrade failed: " + e);
			// Rethrown unchecked so the upgrade fails outright instead of going on with the tables
			// in an unknown state.
			throw new RuntimeException(e);
		}
	}
}
