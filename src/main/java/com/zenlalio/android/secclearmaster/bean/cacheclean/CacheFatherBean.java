/*
 * Groups the cache entries of one app under a parent item: the app's name, icon, package, APK
 * path, install state and version, with its CacheBean children in pathBeans. It is not a database
 * entity, so ORMLite stores none of these fields. Totals such as fileSize and fileCount are plain
 * fields set by callers; this class does not derive them from the children.
 */
package com.zenlalio.android.secclearmaster.bean.cacheclean;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class CacheFatherBean {

	// 应用名称
	private String itemName;

	// 包名
	private String pkgName;

	// 子项图标
	private Drawable itemIcon;

	// 文件大小（字节数）
	private long fileSize;

	// 是否在白名单中
	private boolean isInWhiteList;

	// 是否选中
	private boolean isChecked;

	// apk路径
	private String apkPath;

	// 应用是否安装了
	private boolean apkInstalled;

	// 应用版本号
	private String version;
	
	//文件数量
	private long fileCount;

	// 一个应用对应的垃圾文件
	private List<CacheBean> pathBeans;

	/**
	 * Sets the reference fields to null but gives pathBeans a fresh empty list, so children can be
	 * added straight away without a null check. fileCount is left at Java's default of 0.
	 */
	public CacheFatherBean() {
		this.itemName = null;
		this.pkgName = null;
		this.itemIcon = null;
		this.fileSize = 0;
		this.isInWhiteList = false;
		this.isChecked = false;
		this.apkPath = null;
		this.apkInstalled = false;
		this.version = null;
		this.pathBeans = new ArrayList<CacheBean>();
	}

	/**
	 * Sets only the package name and an empty child list. Every other field keeps its Java default
	 * of null, 0 or false.
	 */
	public CacheFatherBean(String pkgName) {
		this.pkgName = pkgName;
		this.pathBeans = new ArrayList<CacheBean>();
	}

	/**
	 * Returns the field name as text. For the fields both classes share, the names match the
	 * getname_ helpers in CacheBean.
	 */
	public static String getname_itemName() {
		return "itemName";
	}

	public static String getname_pkgName() {
		return "pkgName";
	}

	public static String getname_itemIcon() {
		return "itemIcon";
	}

	public static String getname_fileSize() {
		return "fileSize";
	}

	public static String getname_isInWhiteList() {
		return "isInWhiteList";
	}

	public static String getname_isChecked() {
		return "isChecked";
	}

	public static String getname_apkPath() {
		return "apkPath";
	}

	public static String getname_apkInstalled() {
		return "apkInstalled";
	}

	public static String getname_version() {
		return "version";
	}

	public static String getname_pathBeans() {
		return "pathBeans";
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public boolean isInWhiteList() {
		return isInWhiteList;
	}

	public void setInWhiteList(boolean isInWhiteList) {
		this.isInWhiteList = isInWhiteList;
	}

	public boolean getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public Drawable getItemIcon() {
		return itemIcon;
	}

	public void setItemIcon(Drawable itemIcon) {
		this.itemIcon = itemIcon;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * Returns the list itself, not a copy, so adding or removing through it changes this parent's
	 * children directly.
	 */
	public List<CacheBean> getPathBeans() {
		return pathBeans;
	}

	/**
	 * Stores the reference as given. Passing null leaves pathBeans null, so later getPathBeans
	 * callers get null instead of the empty list the constructors set up.
	 */
	public void setPathBeans(List<CacheBean> pathBeans) {
		this.pathBeans = pathBeans;
	}

	public String getApkPath() {
		return apkPath;
	}

	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}

	public boolean isApkInstalled() {
		return apkInstalled;
	}

	public void setApkInstalled(boolean apkInstalled) {
		this.apkInstalled = apkInstalled;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public long getFileCount() {
		return fileCount;
	}

	public void setFileCount(long fileCount) {
		this.fileCount = fileCount;
	}

	
	
}
