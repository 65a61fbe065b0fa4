/*
 * Value object describing an APK, filled in through setters. String fields start empty, numbers at
 * 0, and icon and file at null, so unset string fields never read as null.
 */
package cn.solratra.update.core;

import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * 更新信息
 */
public final class UpdateInfo {

	/** 文件名称 */
	private String fileName = "";

	/** 应用名称 **/
	private String appName = "";

	/** 应用包名 **/
	private String packageName = "";

	/** 版本名称 **/
	private String versionName = "";

	/** 版本号 **/
	private int versionCode = 0;

	/** 应用图标 **/
	private Drawable icon = null;

	/** APK文件路径 **/
	private String path = "";

	/** 文件大小 **/
	private long fileSize = 0;

	/** 文件 **/
	private File file = null;

	private String extra="";

	public UpdateInfo() {
		super();
	}

	public String getPackageName() {
		return packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	/**
	 * Size in bytes, as File.length reports it in ApkParser.
	 */
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
