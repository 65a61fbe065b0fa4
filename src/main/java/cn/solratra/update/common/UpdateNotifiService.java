/*
 * Registers one UpdateReceiver for connectivity changes, the redownload action and package
 * installs. It exposes itself through the static instance so the receiver can read its map from
 * notification id to package name. onStart acts on the flag extra: 101 records an id and package,
 * 102 starts a download when none is running, and 100 launches the APK installer and reposts the
 * notification with an install intent. onDestroy cancels every recorded notification and
 * unregisters the receiver.
 */
package cn.solratra.update.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UpdateNotifiService extends Service {
	public static UpdateNotifiService instance = null;
	private UpdateReceiver receiver;
	private IntentFilter connectFilter;
	private IntentFilter packageFilter;
	/**
	 * Entries added for flag 101 are removed by UpdateReceiver when the matching package is
	 * installed.
	 */
	public Map<Integer, String> notifications;

	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		DebugLog.enable();
		DebugLog.debug("update", "downloadnotifservice oncreate");
		instance = this;
		notifications = new HashMap<Integer, String>();

		connectFilter = new IntentFilter();
		connectFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		connectFilter.addAction("cn.solratra.update.redownload");

		packageFilter = new IntentFilter();
		packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
		packageFilter.addDataScheme("package");
		receiver = new UpdateReceiver();
		// Both filters go to the same receiver, so the single unregisterReceiver call in onDestroy
		// removes both registrations.
		getApplicationContext().registerReceiver(receiver, connectFilter);
		getApplicationContext().registerReceiver(receiver, packageFilter);
	}

	public void onDestroy() {
		super.onDestroy();
		instance = null;
		DebugLog.debug("notification",
				"downloadnotificationService   ondestroy");

		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Set<Integer> k = null;

		// The outer loop runs once per entry, but the first pass already cancels every id and
		// clears the map, so later passes find nothing.
		int i = notifications.size() - 1;
		while (i >= 0) {
			k = notifications.keySet();
			for (Iterator<Integer> it = k.iterator(); it.hasNext();) {
				nm.cancel(it.next());
			}
			notifications.clear();
			i--;
		}
		getApplicationContext().unregisterReceiver(receiver);
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The listener is replaced on every start, including a null intent, with whatever popup
		// instance exists at that moment, which may be null.
		receiver.setListener(UpdatePopupWindow.getInstance());
		// 初始化NotificationResources。
		if (intent != null) {
			NotificationResources r = NotificationResources.getInstance();
			// The shared environment gets the application context before init reads resource ids
			// through it.
			UpdateEnvFactory.getEnvironment().setContext(getApplicationContext());
			r.init(UpdateEnvFactory.getEnvironment());
			int flag = intent.getIntExtra("flag", -1);
			if (flag == 101) {
				int notifId = intent.getIntExtra("notifId", 0);
				String pkgName = intent.getStringExtra("pkgName");
				notifications.put(notifId, pkgName);
			}
			// While a download is running, flag 102 is ignored. Otherwise a popup is created
			// through the two-argument constructor if none exists, and startDownload runs with the
			// extras.
			if ((flag == 102)
					&& (!UpdatePopupWindow.isDownloading())) {
				int notifId = intent.getIntExtra("notifId", 0);
				String downUrl = intent.getStringExtra("downUrl");
				String appName = intent.getStringExtra("appName");
				if (UpdatePopupWindow.getInstance() == null) {
					new UpdatePopupWindow(this, false);
				}
				UpdatePopupWindow.getInstance().startDownload(notifId, downUrl, appName, false);
			}
			if (flag == 100) {
				String apkFilePath = intent.getStringExtra("filePath");
				String appLabel = intent.getStringExtra("fileName");
				int notifyId = intent.getIntExtra("notifId", 0);
				Notification notification = (Notification) intent
						.getParcelableExtra("notification");
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				Intent installIntent = null;
				try {
					Uri uri = Uri.fromFile(new File(apkFilePath));
					installIntent = new Intent("android.intent.action.VIEW");
					installIntent.setDataAndType(uri,
							"application/vnd.android.package-archive");
					// 从Service启动Activity需要NEW_TASK标志
					installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(installIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				notification.contentView.setTextViewText(r.getTitleTextId(),
						appLabel + "下载完成");
				notification.contentIntent = PendingIntent.getActivity(this, 0,
						installIntent, 0);
				// Clearing defaults and flags drops whatever the progress notification carried
				// before FLAG_INSISTENT is added.
				notification.defaults = 0;
				notification.flags = 0;
				notification.flags |= Notification.FLAG_INSISTENT;
				nm.notify(notifyId, notification);
			}
		}
	}
}
