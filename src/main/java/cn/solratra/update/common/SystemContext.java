/*
 * Abstraction over the Android services and ids the update code needs. NotificationResources reads
 * only getContext, while UpdateReceiver puts getNotifyLayoutId and getAppIconId into the page
 * address it gives WebViewActivity.
 */
package cn.solratra.update.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

public interface SystemContext {
	public abstract PackageManager getPackageManager();

	public abstract ConnectivityManager getConnectivityManager();

	public abstract TelephonyManager getTelephonyManager();

	public abstract Context getContext();

	public abstract int getNotifyLayoutId();

	public abstract int getAppIconId();
}
