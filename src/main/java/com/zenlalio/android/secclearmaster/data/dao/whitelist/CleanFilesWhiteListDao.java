/*
 * Declares whitelist-path operations that take the ORMLite Dao as an argument instead of holding
 * one, so an implementation keeps no database handle of its own.
 */
package com.zenlalio.android.secclearmaster.data.dao.whitelist;

import com.j256.ormlite.dao.Dao;
import com.zenlalio.android.secclearmaster.bean.cacheclean.CleanFilesWhiteListBean;

import java.sql.SQLException;
import java.util.List;

public interface CleanFilesWhiteListDao {
	
	/**
	 * Each method passes SQLException up to its caller instead of handling it.
	 */
	public int deleteById(Dao<CleanFilesWhiteListBean, Integer> dao, int id)  throws SQLException;
	
	public int insertPath(Dao<CleanFilesWhiteListBean, Integer> dao, String path) throws SQLException;
	
	public List<CleanFilesWhiteListBean> queryAll(Dao<CleanFilesWhiteListBean, Integer> dao) throws SQLException;
}
