/*
 * Wraps whitelist operations on an ORMLite Dao that the caller supplies, holding no state of its
 * own. showCleanDialog uses queryAll to look for an existing path and insertPath to add one.
 */
package com.zenlalio.android.secclearmaster.impl.cacheclean;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.zenlalio.android.secclearmaster.bean.cacheclean.CleanFilesWhiteListBean;
import com.zenlalio.android.secclearmaster.data.dao.whitelist.CleanFilesWhiteListDao;

import java.sql.SQLException;
import java.util.List;

public class WhiteListDataImpl implements CleanFilesWhiteListDao {

    @Override
    public List<CleanFilesWhiteListBean> queryAll(Dao<CleanFilesWhiteListBean, Integer> mCleanFilesWhiteListDao)
            throws SQLException {
        // Returns every row; callers search it in memory.
        return mCleanFilesWhiteListDao.queryForAll();
    }

    /**
     * Inserts a row with this path and returns the count from create.
     */
    @Override
    public int insertPath(Dao<CleanFilesWhiteListBean, Integer> mCleanFilesWhiteListDao, String path)
            throws SQLException {
        CleanFilesWhiteListBean bean = new CleanFilesWhiteListBean();
        bean.setFilePath(path);
        return mCleanFilesWhiteListDao.create(bean);
    }

    /**
     * Builds DELETE with a WHERE id = ? clause and returns the number of rows removed, 0 when no
     * row has that id.
     */
    @Override
    public int deleteById(Dao<CleanFilesWhiteListBean, Integer> mCleanFilesWhiteListDao, int id) throws SQLException {
        DeleteBuilder<CleanFilesWhiteListBean, Integer> deleteBuilder = mCleanFilesWhiteListDao.deleteBuilder();
        deleteBuilder.where().eq("id", id);
        return deleteBuilder.delete();
    }
}
