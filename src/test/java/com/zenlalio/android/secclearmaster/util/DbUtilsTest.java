/*
 * Checks that the database helpers upgrade files left by older schemas. Each test writes an old
 * SQLite file by hand and clears the helper's static instance by reflection, so the next open
 * reads that file. It then goes through the DAOs and checks that the tables work and that the
 * stored version has risen.
 */
package com.zenlalio.android.secclearmaster.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenlalio.android.secclearmaster.bean.speed.DefaultWhiteBean;
import com.zenlalio.android.secclearmaster.data.dao.cache.FileRecordDao;
import com.zenlalio.android.secclearmaster.data.dao.speed.DefaultWhiteDao;
import com.zenlalio.android.secclearmaster.data.dao.speed.RiskInfoDao;
import com.zenlalio.android.secclearmaster.db.cache.CacheDbHelper;
import com.zenlalio.android.secclearmaster.db.speed.SpeedDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DbUtilsTest {

    @Test
    public void versionOneSpeedDbIsRebuiltOnOpen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath("Speed.db");
        file.getParentFile().mkdirs();
        // The hand-made file is a version-1 Speed.db that holds only DefaultWhite, with just a
        // pkgName column and one row.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE DefaultWhite (id INTEGER PRIMARY KEY AUTOINCREMENT, pkgName TEXT)");
        old.execSQL("INSERT INTO DefaultWhite (pkgName) VALUES ('com.old')");
        old.setVersion(1);
        old.close();
        // the helper is a process-wide singleton: start from this test's context
        Field instance = SpeedDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        // Opens the databases before any DAO is made.
        DbUtils.init(context);

        DefaultWhiteDao whiteDao = new DefaultWhiteDao(context);
        DefaultWhiteBean bean = new DefaultWhiteBean();
        bean.setPkgNmae("com.new");
        bean.setRemoved(true);
        whiteDao.dao.create(bean);
        // There is one row after one insert, so the old 'com.old' row is gone and the table was
        // rebuilt rather than kept.
        assertEquals(1, whiteDao.dao.queryForAll().size());
        // RiskInfo was absent from the old file, but it now exists and is empty.
        assertEquals(0, new RiskInfoDao(context).dao.queryForAll().size());
        assertEquals(2, SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY).getVersion());
    }

    @Test
    public void olderCacheDbWithAllTablesOpensAfterUpdate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath("Cache.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE FileRecord (id INTEGER PRIMARY KEY AUTOINCREMENT, filePath TEXT)");
        old.execSQL("CREATE TABLE Config (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        old.setVersion(3);
        old.close();
        Field instance = CacheDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        // There is no DbUtils.init here: only constructing and querying the DAO opens the file,
        // and afterwards the file's version reads 4.
        assertEquals(0, new FileRecordDao(context).dao.queryForAll().size());
        assertEquals(4, SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY).getVersion());
    }
}
