/*
 * Holds one cleanable cache entry of an app, both as a row of the ORMLite table Cache and as
 * in-memory scan and UI state. Fields marked @DatabaseField are stored. Size, file count,
 * whitelist flag, icon and checked state live only in the object, so they start at zero, false or
 * null whenever a row is loaded. The two path fields hold PathCodec-encoded text and are decoded
 * on every read. The static getname_ methods return field names as strings wherever a field has to
 * be named by text.
 */
package com.zenlalio.android.secclearmaster.bean.cacheclean;

import android.graphics.drawable.Drawable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zenlalio.android.secclearmaster.util.CacheTextUtils;
import com.zenlalio.android.secclearmaster.util.PathCodec;

@DatabaseTable(tableName = "Cache")
public class CacheBean {

	//ID
	@DatabaseField(generatedId = true)
	private int id;
	
	//子项名
	@DatabaseField
	private String itemName;
	
	//包名
	@DatabaseField
	private String pkgName;
	
	//文件路径
	@DatabaseField
	private String filePath;
	
	//文件类型
	@DatabaseField
	private String fileType;
	
	//文件大小（字节数）
	private long fileSize;
	
	//是否在白名单中
	private boolean isInWhiteList;
	
	//删除说明
	@DatabaseField
	private String deleteInfo;
	
	//是否建议删除
	@DatabaseField
	private boolean isSuggestDel = false;
	
	//是否为深度清理项
	@DatabaseField
	private boolean isDeepCache = false;
	
	//子项图标
	private Drawable itemIcon = null;
	
	//是否选中
	private boolean isChecked = false;
	
	//是否为隐私项
	@DatabaseField
	private boolean isPrivacy = false;
	
	//隐私项类型
	@DatabaseField
	private int privacyType;
	
	//隐私项说明
	@DatabaseField
	private String privacyDetail;
	
	//文件数量
	private long fileCount = 0;
	
	//APP根目录地址
	@DatabaseField
	private String appRootPath;
	
	/**
	 * Every String except privacyDetail and appRootPath starts empty rather than null. Those two
	 * are not set here and stay null.
	 */
	public CacheBean()
	{
		this.itemName = "";
		this.pkgName = "";
		this.filePath = "";
		this.fileType = "";
		this.deleteInfo = "";
		this.isSuggestDel = false;
		this.isDeepCache = false;
		this.itemIcon = null;
		this.fileSize = 0;
		this.isInWhiteList = false;
		this.isChecked = false;
		this.isPrivacy = false;
		this.fileCount = 0;
	}
	
	/**
	 * Only pkgName is set, and it is stored exactly as given, even null. The other String fields
	 * keep null, unlike the no-argument constructor, which sets them to empty.
	 */
	public CacheBean(String pkgName)
	{
		this.pkgName = pkgName;
	}
	
	/**
	 * Returns the Java field name. ORMLite uses the field name as the column name by default, so
	 * for stored fields this text can name the column in a query.
	 */
	public static String getname_itemName()
	{
		return "itemName";
	}
	public static String getname_pkgName()
	{
		return "pkgName";
	}
	public static String getname_filePath()
	{
		return "filePath";
	}
	public static String getname_fileType()
	{
		return "fileType";
	}
	public static String getname_deleteInfo()
	{
		return "deleteInfo";
	}
	public static String getname_isSuggestDel()
	{
		return "isSuggestDel";
	}
	public static String getname_isDeepCache()
	{
		return "isDeepCache";
	}
	public static String getname_itemIcon()
	{
		return "itemIcon";
	}
	public static String getname_fileSize()
	{
		return "fileSize";
	}
	public static String getname_isInWhiteList()
	{
		return "isInWhiteList";
	}
	public static String getname_isChecked()
	{
		return "isChecked";
	}
	public static String getname_isPrivacy()
	{
		return "isPrivacy";
	}
	
	//get/set
	public int getItemId() {
		return id;
	}


	public void setItemId(int itemId) {
		this.id = itemId;
	}


	public String getPkgName() {
		return pkgName;
	}


	/**
	 * Turns null into an empty string, so values set through this method are never null.
	 */
	public void setPkgName(String pkgName) {
		this.pkgName = (pkgName == null) ? "" : pkgName;
	}


	/**
	 * Runs the stored text through PathCodec.decode on each call. The field itself keeps only the
	 * encoded form that setFilePath wrote.
	 */
	public String getFilePath() {
		return PathCodec.decode(this.filePath);
	}


	/**
	 * Null becomes empty before encoding, so PathCodec.encode never receives null from here.
	 */
	public void setFilePath(String filePath) {
		filePath = (filePath == null) ? "" : filePath;
		
		//路径编码转码
		filePath = PathCodec.encode(filePath);
		this.filePath = filePath;
	}


	/**
	 * Returns the toUtf8 conversion of the raw field. checkText and processText are then called on
	 * the raw field, and their results do not affect the returned value.
	 */
	public String getFileType() {
		
		String str = CacheTextUtils.toUtf8(this.fileType);
		
		CacheTextUtils.checkText(this.fileType);
		
		CacheTextUtils.processText(this.fileType);
		
		return str;
	}


	public void setFileType(String fileType) {
		this.fileType = (fileType == null) ? "" : fileType;
	}

	
	
	/**
	 * Not a database column, so after a bean is read from the table this is 0 until a caller sets
	 * it again.
	 */
	public long getFileSize() {
		return fileSize;
	}


	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}


	public boolean isInWhiteList() {
		return isInWhiteList;
	}


	public void setInWhiteList(boolean isInWhiteList) {
		this.isInWhiteList = isInWhiteList;
	}


	public String getDeleteInfo() {
		return deleteInfo;
	}


	public void setDeleteInfo(String deleteInfo) {
		this.deleteInfo = (deleteInfo == null) ? "" : deleteInfo;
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
		this.itemName = (itemName == null) ? "" : itemName;
	}


	public boolean isDeepCache() {
		return isDeepCache;
	}


	public void setDeepCache(boolean isDeepCache) {
		this.isDeepCache = isDeepCache;
	}


	public boolean isSuggestDel() {
		return isSuggestDel;
	}


	public void setSuggestDel(boolean isSuggestDel) {
		this.isSuggestDel = isSuggestDel;
	}


	public Drawable getItemIcon() {
		return itemIcon;
	}


	public void setItemIcon(Drawable itemIcon) {
		this.itemIcon = itemIcon;
	}


	public boolean isPrivacy() {
		return isPrivacy;
	}


	public void setPrivacy(boolean isPrivacy) {
		this.isPrivacy = isPrivacy;
	}


	public int getPrivacyType() {
		return privacyType;
	}


	public void setPrivacyType(int privacyType) {
		this.privacyType = privacyType;
	}


	public String getPrivacyDetail() {
		return privacyDetail;
	}


	public void setPrivacyDetail(String privacyDetail) {
		this.privacyDetail = (privacyDetail == null) ? "" : privacyDetail;
	}


	/**
	 * Like fileSize, this is kept only in memory and reads 0 on a bean loaded from the table.
	 */
	public long getFileCount() {
		return fileCount;
	}


	public void setFileCount(long fileCount) {
		this.fileCount = fileCount;
	}
	
	
	public String getAppRootPath() {
		return PathCodec.decode(this.appRootPath);
	}
	/**
	 * Applies the same null-to-empty and encode steps as setFilePath, so both path columns are
	 * stored in one form.
	 */
	public void setAppRootPath(String appRootPath) {
		appRootPath = (appRootPath == null) ? "" : appRootPath;
		//路径编码转码
		appRootPath = PathCodec.encode(appRootPath);
		this.appRootPath = appRootPath;
	}
}
