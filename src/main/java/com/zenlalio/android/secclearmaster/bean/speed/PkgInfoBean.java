/*
 * Maps one row of the PkgInfo table: a generated id and a package name, with no accessors in this
 * class.
 */
package com.zenlalio.android.secclearmaster.bean.speed;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One package known to Speed.db.
 */
@DatabaseTable(tableName = "PkgInfo")
public class PkgInfoBean {

	//ID
	@DatabaseField(generatedId = true)
	private int id;

	//包名
	@DatabaseField
	private String pkgName;

	/**
	 * ORMLite needs this constructor.
	 */
	public PkgInfoBean() {
	}
}
