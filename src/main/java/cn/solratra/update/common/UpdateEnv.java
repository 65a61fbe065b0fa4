/*
 * Holds the Context the update code runs in and hands out the system services and resource ids
 * taken from it. setContext must come first: init and every getter dereference the context. init
 * fills the icon and notification layout ids, which stay 0 until it runs; getIdentifier also
 * yields 0 when no layout of that name exists.
 */
package cn.solratra.update.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

/**
 * 升级库所用的系统环境: 应用的 context 及从中读取的服务和资源
 */
public final class UpdateEnv implements SystemContext {
	private Context context;
	private int appIconId = 0;
	private int notifyLayoutId = 0;

	public final void setContext(Context context) {
		this.context = context;
	}

	/** 读取应用图标和通知栏布局 */
	public final void init() {
		appIconId = context.getApplicationInfo().icon;
		notifyLayoutId = context.getResources().getIdentifier("show_ts_notification_down", "layout",
				context.getPackageName());
	}

	/**
	 * Service getters ask the context on each call rather than caching the result.
	 */
	public PackageManager getPackageManager() {
		return context.getPackageManager();
	}

	public ConnectivityManager getConnectivityManager() {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public TelephonyManager getTelephonyManager() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public Context getContext() {
		return context;
	}

	public int getNotifyLayoutId() {
		return notifyLayoutId;
	}

	public int getAppIconId() {
		return appIconId;
	}
}
