/*
 * Opens Speed.db at schema version 2 through ORMLite for three tables: default whitelist, risk
 * info and package info. The speed DAO classes share it through getInstance. Unlike the cache
 * helper, it does not drop tables on upgrade; it passes a move from version 1 to DbUtils, which is
 * why it keeps the context.
 */
package com.zenlalio.android.secclearmaster.db.speed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zenlalio.android.secclearmaster.bean.speed.DefaultWhiteBean;
import com.zenlalio.android.secclearmaster.bean.speed.PkgInfoBean;
import com.zenlalio.android.secclearmaster.bean.speed.RiskInfoBean;
import com.zenlalio.android.secclearmaster.util.DbUtils;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class SpeedDbHelper extends OrmLiteSqliteOpenHelper {

	/** 单例 */
	private static SpeedDbHelper instance = null;
	private Context context;
	/** 获取实例的次数 */
	private static final AtomicInteger openCount = new AtomicInteger(0);

	
	public SpeedDbHelper(Context context) {// Call the super constructor
		super(context, "Speed.db", null, 2);
		// In this class the context is read only by onUpgrade, which passes it to DbUtils.
		this.context = context;
	}

	/**
	 * Create Speed Db Tables
	 ***/
	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		try {
			Log.i(SpeedDbHelper.class.getName(), "onCreate");

			// Create Table
			TableUtils.createTable(connectionSource, DefaultWhiteBean.class);
			TableUtils.createTable(connectionSource, RiskInfoBean.class);
			TableUtils.createTable(connectionSource, PkgInfoBean.class);

		} catch (SQLException e) {
			Log.e(SpeedDbHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Upgrade Speed Db, only when coming from version 1
	 ***/
	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Only an old version of 1 triggers any work; upgrading from any other version leaves the
		// tables as they are.
		if (oldVersion == 1) {
			DbUtils.handleSpeedDbUpgrade(context, true);
		}
	}

	/**
	 * Get Database Helper
	 * 
	 * @param context
	 *            context
	 * @return SpeedDbHelper
	 */
	public static synchronized SpeedDbHelper getInstance(Context context) {
		// The helper is built once from the first context passed in, and the count rises on every
		// call.
		if (null == instance) {
			instance = new SpeedDbHelper(context);
		}
		openCount.incrementAndGet();
		return instance;
	}

	@Override
	public void close() {
		super.close();
	}
}
