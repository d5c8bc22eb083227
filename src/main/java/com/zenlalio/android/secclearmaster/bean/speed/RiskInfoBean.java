/*
 * Maps one row of the RiskInfo table: a package name, a text describing its risk and an integer
 * risk grade.
 */
package com.zenlalio.android.secclearmaster.bean.speed;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Risk information about one package, from the push platform.
 */
@DatabaseTable(tableName = "RiskInfo")
public class RiskInfoBean {

	//ID
	@DatabaseField(generatedId = true)
	private int id;

	//风险说明
	@DatabaseField
	private String detail;

	//包名
	@DatabaseField
	private String pkgNmae;

	//风险等级
	@DatabaseField
	private int grade;

	public RiskInfoBean() {
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * Same pkgNmae spelling as the field, which by default is also the column name.
	 */
	public String getPkgNmae() {
		return pkgNmae;
	}

	public void setPkgNmae(String pkgNmae) {
		this.pkgNmae = pkgNmae;
	}

	public int getGrade() {
		return grade;
	}

	/**
	 * The grade is stored as given. No range is checked here.
	 */
	public void setGrade(int grade) {
		this.grade = grade;
	}
}
