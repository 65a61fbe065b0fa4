package cn.solratra.base;

import android.content.Context;
import android.net.ConnectivityManager;

/**********************************************************************************************************
 * this interface define the functions network library needed 
 * 
 * 
 **********************************************************************************************************
 */
public interface NetworkContext {
	
	/**
	 * gets application context
	 * @return context : {@link Context}
	 */
	Context getApplicationContext();

	/**
	 * gets connectivity manage service from context
	 * @return connectivityManage : {@link ConnectivityManager}
	 */
	ConnectivityManager getConnectivityManager();
}
