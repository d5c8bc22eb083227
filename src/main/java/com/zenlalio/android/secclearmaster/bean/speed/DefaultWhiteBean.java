/*
 * Maps one row of the DefaultWhite table: a package name and a flag that records whether the
 * package has been taken out of the whitelist. Because of the flag, the row can record removal and
 * still keep the name.
 */
package com.zenlalio.android.secclearmaster.bean.speed;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One package of the default whitelist that the push platform hands out.
 */
@DatabaseTable(tableName = "DefaultWhite")
public class DefaultWhiteBean {

	//ID
	@DatabaseField(generatedId = true)
	private int id;

	//包名
	@DatabaseField
	private String pkgNmae;

	//是否已移出白名单
	@DatabaseField
	private boolean removed;

	public DefaultWhiteBean() {
	}

	/**
	 * The accessors keep the pkgNmae spelling. ORMLite takes the column name from the field name
	 * by default.
	 */
	public String getPkgNmae() {
		return pkgNmae;
	}

	public void setPkgNmae(String pkgNmae) {
		this.pkgNmae = pkgNmae;
	}

	public boolean isRemoved() {
		return removed;
	}

	public void setRemoved(boolean removed) {
		this.removed = removed;
	}
}
