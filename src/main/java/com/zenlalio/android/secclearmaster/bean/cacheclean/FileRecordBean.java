/*
 * Maps one row of the FileRecord table: a file's absolute path, its size in bytes, a type tag and
 * its last-modified time. CacheCleanLogic.scanDisk writes one row per APK found and replaces the
 * whole table after each completed walk. scanApkFiles queries the rows by "fileType", and
 * removeCacheItem queries them by "filePath", so those field names must stay as they are.
 */
package com.zenlalio.android.secclearmaster.bean.cacheclean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One file that a storage scan found.
 */
@DatabaseTable(tableName = "FileRecord")
public class FileRecordBean {

	//ID
	@DatabaseField(generatedId = true)
	private int id;

	//文件路径
	@DatabaseField
	private String filePath;

	//文件大小（字节数）
	@DatabaseField
	private long fileSize;

	//文件类型
	@DatabaseField
	private String fileType;

	//最后修改时间
	@DatabaseField
	private long modifyTime;

	public FileRecordBean() {
	}

	public int getId() {
		return id;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileType() {
		return fileType;
	}

	/**
	 * CacheCleanLogic writes "apk" here, and that is the value scanApkFiles matches.
	 */
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	/**
	 * Milliseconds taken from File.lastModified during the walk.
	 */
	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}
}
