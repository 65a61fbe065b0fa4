/*
 * Checks a remote version file and reports the outcome through UpdateMessageHandler. checkUpdate
 * shows a progress dialog and, on a background thread, fetches the address in the update_url
 * meta-data, fills the UpdateConfig singleton from the JSON reply and posts 0, 1 or 2. The handler
 * is bound to the thread that builds the manager; it dismisses the dialog and acts on the code.
 * onClose reuses that handler to dismiss the popup on its thread.
 */
package cn.solratra.update.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import org.json.JSONObject;

import cn.solratra.base.NetworkContext;
import cn.solratra.base.net.HttpManager;
import cn.solratra.update.config.UpdateConfig;

public final class UpdateManager {
	private static boolean initialized = true;
	Context context;
	ProgressDialog progressDialog;
	private static UpdateManager instance = null;
	private Handler handler;

	/**
	 * Returns a fresh manager on each call, separate from the shared one that getInstance and
	 * onClose use.
	 */
	public static UpdateManager create() {
		return new UpdateManager();
	}

	public static synchronized UpdateManager getInstance() {
		if (instance == null)
			instance = create();
		return instance;
	}

	private UpdateManager() {
		this.handler = new UpdateMessageHandler(this);
		System.out.println("updatamanager create");
		initialized = true;
	}

	/**
	 * 检查更新: 从 manifest 的 update_url 取升级信息, 有新版本时发 0, 已是最新发 1, 没有应答发 2
	 */
	public final void checkUpdate(final Activity activity) {
		this.context = activity;
		progressDialog = ProgressDialog.show(activity, null, "正在检查更新...");
		// The application object must implement NetworkContext; otherwise the cast throws on the
		// caller's thread after the dialog is already showing.
		final NetworkContext networkContext = (NetworkContext) activity.getApplicationContext();
		new Thread() {
			public void run() {
				// Stays 2 when the meta-data is missing, the request throws, the reply is null or
				// the JSON lacks a field.
				int result = 2;
				try {
					PackageManager pm = activity.getPackageManager();
					String packageName = activity.getPackageName();
					UpdateConfig config = UpdateConfig.getInstance();
					config.setUrl(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData.getString("update_url"));
					String answer = HttpManager.doGet(config.getUrl(), networkContext);
					if (answer != null) {
						JSONObject info = new JSONObject(answer);
						config.setVersionCode(info.getInt("versionCode"));
						config.setDownloadUrl(info.getString("downloadUrl"));
						config.setDescription(info.getString("description"));
						config.setForceUpdate(info.getInt("forceUpdate"));
						config.setAppName(info.getString("appName"));
						// For example, a reply versionCode of 12 against an installed 11 gives 0,
						// which opens the popup; 11 against 11 gives 1.
						result = config.getVersionCode() > pm.getPackageInfo(packageName, 0).versionCode ? 0 : 1;
					}
				} catch (Exception e) {
					DebugLog.error("update", "check: " + e);
				}
				handler.sendEmptyMessage(result);
			}
		}.start();
	}

	/** 关闭下载界面(在主线程中) */
	public static void onClose() {
		getInstance().handler.post(new Runnable() {
			public void run() {
				UpdatePopupWindow.getInstance().dismiss();
			}
		});
	}
}
