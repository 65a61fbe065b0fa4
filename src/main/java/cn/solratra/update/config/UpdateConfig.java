/*
 * Holds one process-wide set of update settings: the address to check, what the server offered
 * (version, download address, description, force flag), and the app name, file name and directory
 * for the download. getInstance creates the object on first use; every field is a plain value with
 * no checks, so readers get whatever the last setter wrote, and the numbers start at 0 and the
 * strings at null.
 */
package cn.solratra.update.config;

/**
 * 升级配置: 检查地址, 服务器给出的升级信息, 以及下载保存的位置
 */
public final class UpdateConfig {
	private static UpdateConfig instance = null;
	private String url;
	private int versionCode = 0;
	private String downloadUrl;
	private String description;
	private int forceUpdate = 0;
	private String appName;
	private String fileName;
	private String saveDir;

	/**
	 * Synchronized on the class, so two first callers on different threads cannot create two
	 * instances.
	 */
	public static synchronized UpdateConfig getInstance() {
		if (instance == null)
			instance = new UpdateConfig();
		return instance;
	}

	/**
	 * Private, so getInstance is the only way to obtain the settings.
	 */
	private UpdateConfig() {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(int forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getSaveDir() {
		return saveDir;
	}

	public void setSaveDir(String saveDir) {
		this.saveDir = saveDir;
	}
}
