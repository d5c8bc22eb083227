/*
 * Maps one row of the CleanFilesWhiteList table: a generated id and a path the scans must skip.
 * CacheCleanLogic compares each path in card-relative form against these values.
 */
package com.zenlalio.android.secclearmaster.bean.cacheclean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One path that the user keeps out of the rubbish clean.
 */
@DatabaseTable(tableName = "CleanFilesWhiteList")
public class CleanFilesWhiteListBean {

	//ID, 0 until the row is stored
	@DatabaseField(generatedId = true, columnName = "id")
	private int id;

	//白名单路径
	@DatabaseField
	private String filePath;

	/**
	 * ORMLite needs this no-argument constructor to build rows it reads.
	 */
	public CleanFilesWhiteListBean() {
	}

	public int getId() {
		return id;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * Store the form returned by getWhiteListPath. A full absolute path would never match the
	 * card-relative form that the scans look up.
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
