/*
 * Exposes an ORMLite Dao for PkgInfoBean rows in Speed.db through the shared SpeedDbHelper.
 */
package com.zenlalio.android.secclearmaster.data.dao.speed;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.zenlalio.android.secclearmaster.bean.speed.PkgInfoBean;

public class PkgInfoDao {

	public Dao<PkgInfoBean, Integer> dao = null;
	private Context context = null;

	OrmLiteSqliteOpenHelper helper = null;

	public PkgInfoDao(Context context) {
		this.context = context;

		// Reuses the process-wide SpeedDbHelper instead of opening a new helper for each DAO.
		this.helper = com.zenlalio.android.secclearmaster.db.speed.SpeedDbHelper
				.getInstance(this.context);

		try {
			this.dao = helper.getDao(PkgInfoBean.class);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * OpenHelperManager.release is reached only through finalization when this object is
	 * collected.
	 */
	@Override
	protected void finalize() throws Throwable {

		OpenHelperManager.release();
		super.finalize();
	}
}
