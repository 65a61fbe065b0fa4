package cn.solratra.base.net;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.solratra.base.NetworkContext;
import cn.solratra.update.common.DebugLog;

import java.net.InetSocketAddress;
import java.net.Proxy;

import javax.net.ssl.HttpsURLConnection;

/**********************************************************************************************************
 * this class is a static tool class encapsulates network functionality 
 * 
 * 
 **********************************************************************************************************
 */
public final class NetManager {

	public static final int NET_CONNECTION_WIFI 	= 1;
	public static final int NET_CONNECTION_CMNET 	= 2;
	public static final int NET_CONNECTION_CMWAP 	= 3;
	public static final int NET_CONNECTION_INVALID 	= -1;
	
	static {
		// install a host name verifier that keeps the platform's host name check for https connections
		HttpsURLConnection.setDefaultHostnameVerifier(new DelegatingHostnameVerifier());
	}
	
	/**
	 * get current network type from the network context and connection manager
	 *	
	 * @param cxt : context object wrapper and implement {@link Context} and {@link ConnectivityManager}
	 * @return networkType : int valued, -1 : invalid connection / 1: wifi connection / 2: cmnet / 3: cmwap
	 */
	public static int getNetworkType(NetworkContext cxt) {
		int networkType = NET_CONNECTION_INVALID;
		
		if (null != cxt) {
			ConnectivityManager connectManager = cxt.getConnectivityManager();
			NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();
			
			if (networkInfo != null)
				DebugLog.info("BaseLib", "networkInfo.getTypeName() = " + networkInfo.getTypeName());
			
			if (networkInfo != null && networkInfo.getTypeName() != null && 
				networkInfo.getTypeName().equalsIgnoreCase("mobile") && 
				(networkInfo.getExtraInfo() == null || networkInfo.getExtraInfo().equalsIgnoreCase("cmnet") || networkInfo.getExtraInfo().equalsIgnoreCase(""))) {

			    networkType = NET_CONNECTION_CMNET; 
			    
			} else if (networkInfo != null && 
					   networkInfo.getTypeName() != null && 
					   networkInfo.getTypeName().equalsIgnoreCase("mobile") && 
					   (networkInfo.getExtraInfo().equalsIgnoreCase("") || networkInfo.getExtraInfo().equalsIgnoreCase(""))) {

			    networkType = NET_CONNECTION_CMWAP;
			    
			} else if (networkInfo != null && networkInfo.getTypeName() != null && networkInfo.getTypeName().equals("WIFI")) {
			    networkType = NET_CONNECTION_WIFI;
			}
		}
		
		return networkType;
	}
	
	/**
	 * detect whether if need to proxy
	 * @param cxt : context containing connectivity manage info, used to get current network info
	 * @return : null if do not need to proxy
	 */
	public static Proxy detectProxy(NetworkContext cxt) {		
		Proxy proxy = null;
		
		if (null != cxt) {
			ConnectivityManager connectionManager = cxt.getConnectivityManager();
		    NetworkInfo	networkINFO = connectionManager.getActiveNetworkInfo(); 
		    if (networkINFO != null && networkINFO.isAvailable() && 
		    		networkINFO.getType() == ConnectivityManager.TYPE_MOBILE) {
		    	
				String proxyHost = android.net.Proxy.getDefaultHost();
				int port         = android.net.Proxy.getDefaultPort();
				
				DebugLog.info("BaseLib", "NetManager.detectProxy() -> port:" + port);
				
				if(proxyHost != null){
					DebugLog.info("BaseLib", "NetManager.detectProxy() -> proxyHost:" + proxyHost);
					InetSocketAddress sa = new InetSocketAddress(proxyHost, port);
					proxy = new Proxy(Proxy.Type.HTTP, sa);
			    }
			}
		}
		return proxy;
	}
}
