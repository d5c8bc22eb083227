/*
 * Maps one row of the Config table for ORMLite: a generated id, a setting name and its value as a
 * string.
 */
package com.zenlalio.android.secclearmaster.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 产品配置数: one named configuration value in Cache.db.
 */
@DatabaseTable(tableName = "Config")
public class ConfigBean {

	//ID
	@DatabaseField(generatedId = true)
	private int id;

	//配置名
	@DatabaseField
	private String name;

	//配置值
	@DatabaseField
	private String value;

	/**
	 * ORMLite builds rows through this no-argument constructor.
	 */
	public ConfigBean() {
	}
}
