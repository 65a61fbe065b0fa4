package cn.solratra.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;

import cn.solratra.update.common.DebugLog;

/**********************************************************************************************************
 * the application: holds the sid and cid that the manifest sets, and is the {@link NetworkContext} 
 * of the network library
 * 
 **********************************************************************************************************
 */
public class ApplicationAppContext extends Application implements NetworkContext {

	/**
	 * Null until onCreate runs; getInstance callers that run earlier get null.
	 */
	private static ApplicationAppContext instance = null;
	
	private int sid = 0;
	
	private int cid = 0;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any other app code runs, so the statics such as ExitHelper can reach the
		// application.
		instance = this;
	}
	
	/**
	 * gets the running application
	 * @return application : {@link ApplicationAppContext}
	 */
	public static ApplicationAppContext getInstance() {
		return instance;
	}
	
	/**
	 * reads sid and cid from the manifest's meta-data
	 */
	public void init() {
		// Not run from onCreate; sid and cid stay 0 until someone calls init.
		try {
			Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
			// Bundle.getInt gives 0 for a key the manifest lacks.
			sid = metaData.getInt("sid");
			cid = metaData.getInt("cid");
		} catch (PackageManager.NameNotFoundException e) {
			DebugLog.error("BaseLib", e.toString());
		}
	}
	
	public int getSid() {
		return sid;
	}
	
	public int getCid() {
		return cid;
	}

	/**
	 * Gives the network library connectivity access without it holding an Activity.
	 */
	@Override
	public ConnectivityManager getConnectivityManager() {
		return (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
