/*
 * Handles the three broadcasts the service registers and shares its package-private fields with
 * NetworkCheckThread and ConnectionPoller. A connectivity change, when a listener is set and no
 * poller is alive, starts a NetworkCheckThread on each transition to connected. The redownload
 * action restarts a download from its extras. A package install finds the notification recorded
 * for that package in the service, removes the entry and posts an install-completed notification
 * that opens WebViewActivity.
 */
package cn.solratra.update.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import cn.solratra.update.activity.WebViewActivity;
import cn.solratra.update.core.NetworkUtils;

import java.util.Iterator;
import java.util.Map;

public class UpdateReceiver extends BroadcastReceiver {
	private UpdateCallback listener;
	private Context context;
	/**
	 * Set true before a check and cleared by ConnectionPoller once it sees a connection; it is
	 * that poller's loop condition.
	 */
	boolean downloading;
	/**
	 * Tracks the connected flag from broadcasts as 1 or 0, and is set to -1 after an offline
	 * check.
	 */
	int networkState = -1;
	/**
	 * Holds the last value from getNetworkState; it starts at -10 so the first online check can
	 * differ.
	 */
	int lastNetworkState = -10;
	Thread checkThread;

	/**
	 * Falls back to the package name itself when it is null or cannot be resolved.
	 */
	private String getAppLabel(String packageName) {
		if (packageName != null) {
			PackageManager pm = this.context.getPackageManager();
			ApplicationInfo info;
			try {
				info = pm.getApplicationInfo(packageName, 0);
				return info.loadLabel(pm).toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return packageName;
	}

	public final void onStatusChanged(int newStatus) {
		// Status 0 is never forwarded; any other status closes the listener only when
		// getNetworkType returns 1.
		if (listener != null && newStatus != 0) {
			int networkType = NetworkUtils.getNetworkType(UpdateEnvFactory
					.getEnvironment());
			switch (networkType) {
			case 1:
				this.listener.onClose();
				break;
			default:
				break;
			}
		}
	}

	public final void setListener(UpdateCallback listener) {
		this.listener = listener;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Stored for getAppLabel, which runs later in this same call.
		this.context = context;
		NotificationResources r = NotificationResources.getInstance();
		UpdateEnv updateEnv = UpdateEnvFactory.getEnvironment();
		updateEnv.setContext(context.getApplicationContext());
		r.init(updateEnv);
		if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			// Skipping while the poller thread is alive keeps this receiver to one
			// ConnectionPoller at a time.
			if (listener != null
					&& (checkThread == null || !checkThread.isAlive())) {
				this.downloading = true;
				NetworkInfo netInfo = (NetworkInfo) intent.getExtras().get(
						ConnectivityManager.EXTRA_NETWORK_INFO);
				Log.i("ssssss", netInfo.toString() + " {isConnected = "
						+ netInfo.isAvailable() + "}");
				// For example, going from offline (networkState 0) to connected gives 1, which
				// differs and starts a check; a repeated connected broadcast leaves 1 unchanged
				// and starts nothing.
				int currentStatus = netInfo.isConnected() ? 1 : 0;
				if (this.networkState != currentStatus) {
					this.networkState = currentStatus;
					if (this.networkState == 1)
						new NetworkCheckThread(this, updateEnv).start();
				}
			}
		} else if ("cn.solratra.update.redownload".endsWith(action)) {
			if (UpdatePopupWindow.getInstance() == null) {
				new UpdatePopupWindow(context, false);
			}
			int notifId = intent.getIntExtra("notifId", -1);
			String downUrl = intent.getStringExtra("downUrl");
			String appName = intent.getStringExtra("appName");
			UpdatePopupWindow.getInstance().startDownload(notifId, downUrl,appName, false);

		} else if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
			String dataString = intent.getDataString();
			// The data string has the form package:<name>, so the eight-character scheme prefix is
			// cut off.
			String pkgName = dataString.substring(8);
			String appLabel = getAppLabel(pkgName);
			// Stays 0 when no recorded entry matches the package, and the notification is then
			// posted under id 0.
			int notifId = 0;
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Map<Integer, String> notifications = UpdateNotifiService.instance.notifications;
			if (notifications.size() != 0) {
				for (Iterator<Integer> it = notifications.keySet().iterator(); it
						.hasNext();) {
					Integer key = it.next();
					String pkg = notifications.get(key);
					if ((pkg != null) && (pkg.equals(pkgName))) {
						notifId = key.intValue();
						// The break right after remove keeps the iterator from advancing over the
						// changed map.
						notifications.remove(key);
						break;
					}
				}
				String notifTitle = appLabel + "安装完成";
				Notification notification = new Notification(
						r.getDoneDrawableId(), notifTitle,
						System.currentTimeMillis());
				notification.contentView = new RemoteViews(context
						.getPackageName(), r.getLayoutId());
				notification.contentView.setImageViewResource(r
						.getFinishIconViewId(), r.getFinishDrawable2Id());
				notification.contentView.setTextViewText(
						r.getTitleTextId(),
						"下载更多免费游戏软件");
				notification.contentView.setTextViewText(
						r.getProgressTextId(), appLabel + " 安装完成");
				notification.contentView.setImageViewResource(
						r.getStateIconId(), r.getCloseDrawableId());
				Intent webIntent = new Intent(context, WebViewActivity.class);
				SystemContext system = UpdateEnvFactory.getEnvironment();
				String url = "http://a.appstore.example?cid="
						+ system.getNotifyLayoutId() + "&sid="
						+ system.getAppIconId() + "&";
				url = url + "platform=Android&osVersion="
						+ Build.ID + "&lang=zh&from=";
				webIntent.putExtra("url", url);
				webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				notification.contentIntent = PendingIntent.getActivity(
						context, notifId, webIntent, 0);
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				nm.notify(notifId, notification);
			} else {
				// With no recorded downloads, every notification of this app is cancelled instead.
				nm.cancelAll();
			}
		}
	}
}
