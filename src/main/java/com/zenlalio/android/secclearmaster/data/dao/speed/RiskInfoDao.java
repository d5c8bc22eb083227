/*
 * Exposes an ORMLite Dao for RiskInfoBean rows in Speed.db, obtained from the shared
 * SpeedDbHelper.
 */
package com.zenlalio.android.secclearmaster.data.dao.speed;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.zenlalio.android.secclearmaster.bean.speed.RiskInfoBean;

public class RiskInfoDao {

	public Dao<RiskInfoBean, Integer> dao = null;
	private Context context = null;

	OrmLiteSqliteOpenHelper helper = null;

	public RiskInfoDao(Context context) {
		this.context = context;

		// Shares the single SpeedDbHelper that created the RiskInfoBean table in onCreate.
		this.helper = com.zenlalio.android.secclearmaster.db.speed.SpeedDbHelper
				.getInstance(this.context);

		try {
			this.dao = helper.getDao(RiskInfoBean.class);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases the helper manager only when the garbage collector finalizes this object.
	 */
	@Override
	protected void finalize() throws Throwable {
		OpenHelperManager.release();
		super.finalize();
	}
}
