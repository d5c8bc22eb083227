/*
 * Opens Cache.db at schema version 4 through ORMLite and owns four tables: cache entries,
 * whitelisted clean paths, file records and config. One helper is shared through getInstance, and
 * the cache and config DAO classes get their Dao objects from it. When the schema version changes,
 * every table is dropped and created again, so stored rows are lost.
 */
package com.zenlalio.android.secclearmaster.db.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zenlalio.android.secclearmaster.bean.ConfigBean;
import com.zenlalio.android.secclearmaster.bean.cacheclean.CacheBean;
import com.zenlalio.android.secclearmaster.bean.cacheclean.CleanFilesWhiteListBean;
import com.zenlalio.android.secclearmaster.bean.cacheclean.FileRecordBean;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class CacheDbHelper extends OrmLiteSqliteOpenHelper {

	/** 单例 */
	private static CacheDbHelper instance = null;

	/** 获取实例的次数 */
	private static final AtomicInteger openCount = new AtomicInteger(0);

	/** 数据表 */
	private Dao<CleanFilesWhiteListBean, Integer> cleanFilesWhiteListDao;

	/**
	 * Raising the version number 4 makes Android call onUpgrade on the next open, which wipes and
	 * recreates all four tables.
	 */
	public CacheDbHelper(Context context) {// Call the super constructor
		super(context, "Cache.db", null, 4);
	}

	/**
	 * Create Cache Db Tables
	 ***/
	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		try {
			Log.i(CacheDbHelper.class.getName(), "onCreate");

			// Create Table
			TableUtils.createTable(connectionSource, CacheBean.class);
			TableUtils.createTable(connectionSource, CleanFilesWhiteListBean.class);
			TableUtils.createTable(connectionSource, FileRecordBean.class);
			
			TableUtils.createTable(connectionSource, ConfigBean.class);/**产品配置数**/
			

		} catch (SQLException e) {
			Log.e(CacheDbHelper.class.getName(), "Can't create database", e);
			// The error is rethrown unchecked, so opening the database fails rather than
			// continuing with missing tables.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Upgrade Cache Db Table
	 ***/
	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			Log.i(CacheDbHelper.class.getName(), "onUpgrade");
			
			// Passing true ignores errors, so a table that is already missing does not stop the
			// upgrade. Rows in these tables do not survive a version change.
			TableUtils.dropTable(connectionSource, CacheBean.class, true);
			TableUtils.dropTable(connectionSource, CleanFilesWhiteListBean.class, true);
			TableUtils.dropTable(connectionSource, FileRecordBean.class, true);
			TableUtils.dropTable(connectionSource, ConfigBean.class, true);
			
			// Recreating through onCreate keeps the table list in one place. Any table added there
			// must also be dropped above, or creating it would fail on upgrade.
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			Log.e(CacheDbHelper.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Get Database Helper
	 * 
	 * @param context
	 *            context
	 * @return CacheDbHelper
	 */
	public static synchronized CacheDbHelper getInstance(Context context) {
		// The first caller's context builds the helper, and later contexts are ignored. The
		// synchronized modifier stops two threads from each building a helper.
		if (null == instance) {
			instance = new CacheDbHelper(context);
		}
		// Counts every call, including the one that creates the helper.
		openCount.incrementAndGet();
		return instance;
	}
	

	/** 获取数据表对象 **/
	public Dao<CleanFilesWhiteListBean, Integer> getCleanFilesWhiteListDao() throws SQLException {
		// Caches the Dao after the first lookup. close clears the cache, so the next call fetches
		// a fresh Dao.
		if(cleanFilesWhiteListDao == null) {
			cleanFilesWhiteListDao = getDao(CleanFilesWhiteListBean.class);
		}
		return cleanFilesWhiteListDao;
	}
	
	@Override
	public void close() {
		super.close();
		cleanFilesWhiteListDao = null;
	}
	
}
