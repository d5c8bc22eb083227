/*
 * Builds an ORMLite Dao for FileRecordBean rows from the shared Cache.db helper and exposes it
 * through the public dao field.
 */
package com.zenlalio.android.secclearmaster.data.dao.cache;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.zenlalio.android.secclearmaster.bean.cacheclean.FileRecordBean;
import com.zenlalio.android.secclearmaster.db.cache.CacheDbHelper;

public class FileRecordDao {

	public Dao<FileRecordBean, Integer> dao = null;
	private Context context = null;
	
	com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper helper = null;

	
	public FileRecordDao(Context context)
	{
		this.context = context;
		
		//初始化数据源
		this.helper = CacheDbHelper.getInstance(this.context);
		
		//创建数据表对象
		try
		{
			// Cache.db's onCreate creates the FileRecordBean table, so this Dao works on the same
			// schema as the other cache DAOs.
			this.dao = helper.getDao(FileRecordBean.class);
		} 
		catch (java.sql.SQLException e) 
		{
			// On SQLException, only the trace is printed; dao remains null and callers have to
			// handle that.
			e.printStackTrace();
		}
	}

	/**
	 * OpenHelperManager.release runs only when this object is garbage-collected.
	 */
	@Override
	protected void finalize() throws Throwable 
	{
		OpenHelperManager.release();
		super.finalize();
	}
}
