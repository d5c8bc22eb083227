/*
 * Wraps an ORMLite Dao for ConfigBean rows held in the shared Cache.db helper. Callers work
 * through the public dao field.
 */
package com.zenlalio.android.secclearmaster.data.dao;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.zenlalio.android.secclearmaster.db.cache.CacheDbHelper;
import com.zenlalio.android.secclearmaster.bean.ConfigBean;

public class ConfigDao {

	public Dao<ConfigBean, Integer> dao = null;
	private Context context = null;
	
	OrmLiteSqliteOpenHelper helper = null;

	public ConfigDao(Context context) {
		this.context = context;

		// getInstance returns the one shared CacheDbHelper, so this Dao uses the same database as
		// the cache DAOs.
		this.helper = CacheDbHelper.getInstance(this.context);

		try {
			this.dao = helper.getDao(ConfigBean.class);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs only when the garbage collector reclaims this object, then calls
	 * OpenHelperManager.release.
	 */
	@Override
	protected void finalize() throws Throwable {

		OpenHelperManager.release();
		super.finalize();
	}
}
