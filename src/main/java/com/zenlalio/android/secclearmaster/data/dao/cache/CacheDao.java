/*
 * Gives access to the Cache table of CacheBean rows through a public ORMLite Dao built on the
 * shared Cache.db helper.
 */
package com.zenlalio.android.secclearmaster.data.dao.cache;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.zenlalio.android.secclearmaster.bean.cacheclean.CacheBean;

public class CacheDao {

	public Dao<CacheBean, Integer> dao = null;
	private Context context = null;

	OrmLiteSqliteOpenHelper helper = null;

	public CacheDao(Context context) {
		this.context = context;

		// Uses the single CacheDbHelper, the same instance that creates and drops the Cache table.
		this.helper = com.zenlalio.android.secclearmaster.db.cache.CacheDbHelper.getInstance(this.context);

		try {
			this.dao = helper.getDao(CacheBean.class);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases through OpenHelperManager when this object is finalized, not at any fixed point in
	 * the code.
	 */
	@Override
	protected void finalize() throws Throwable {

		OpenHelperManager.release();
		super.finalize();
	}
}
