/*
 * Reads the active network from the ConnectivityManager of a SystemContext and classifies it.
 * getNetworkType tells wifi from a mobile network reached through a wap APN, isConnected reports
 * any live connection, and getNetworkState sorts connected networks into wifi or other.
 */
package cn.solratra.update.core;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.solratra.update.common.SystemContext;

public final class NetworkUtils {

	/** 网络类型: 1 wifi, 2 经运营商代理的移动网络(wap), 0 其他或无网络 */
	public static int getNetworkType(SystemContext context) {
		NetworkInfo info = context.getConnectivityManager().getActiveNetworkInfo();
		if (info == null) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		String apn = info.getExtraInfo();
		// The APN is compared in lower case, so "CMWAP" ends in "wap" and gives 2, while "cmnet"
		// or a null APN falls through to 0.
		if (info.getType() == ConnectivityManager.TYPE_MOBILE && apn != null && apn.toLowerCase().endsWith("wap")) {
			return 2;
		}
		return 0;
	}

	public static boolean isConnected(SystemContext context) {
		NetworkInfo info = context.getConnectivityManager().getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 网络连接状态: 0 无连接, 1 wifi, 2 移动网络 */
	public static int getNetworkState(SystemContext context) {
		NetworkInfo info = context.getConnectivityManager().getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected type that is not wifi, not only mobile, counts as 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}
}
