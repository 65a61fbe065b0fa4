/*
 * Synchronous HTTP GET helpers that return a response body as a string. doGet asks NetManager for
 * the network type. On the CMWAP type it calls getWithHttpClient, which sends an Apache HttpClient
 * request to an explicit target host. Any other type opens an HttpURLConnection, through the
 * detected proxy if there is one, and reads the body with readStream. Both paths use the static
 * timeoutMillis for connect and read timeouts, and both return null when an exception stops the
 * request before a body is read.
 */
package cn.solratra.base.net;

import cn.solratra.base.NetworkContext;
import cn.solratra.update.common.DebugLog;
import cn.solratra.update.core.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**********************************************************************************************************
 * this static class encapsulates http access operations
 * 
 * 
 **********************************************************************************************************
 */
public final class HttpManager {
	
	// http access timeout, default 5000 ms
	private static int timeoutMillis = 5000;
	
	
	/**
	 * read content from inputStream
	 * @param in : input stream as data source
	 * @return content : content in string format
	 */
	private static String readStream(InputStream in) {
		// Decodes with the platform default charset. readLine drops line terminators, so a body of
		// "a\nb" comes back as "ab".
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder sBuffer = new StringBuilder();
		try {
			String line = null;
			while ((line = reader.readLine()) != null) {
				sBuffer.append(line);
			}
		} catch (IOException e) {
			// On a read error the lines read so far are still returned, not null.
			DebugLog.error("BaseLib", "Exception: " + e.toString());
		} finally {
			try {
				// The stream is closed in every case, so the caller must not read from it again.
				in.close();
			} catch (IOException e) {
				DebugLog.error("BaseLib", "Exception: " + e.toString());
			}
		}
		return sBuffer.toString();
	}
		
	
	/**
	 * use apache HttpClient to fetch url content
	 * @param url : url to access
	 * @return content : {@link String} format
	 */
	private static String getWithHttpClient(String url) {
		DebugLog.info("BaseLib", "");
		
	    String result	= null;	
	    HttpClient client = null;
	    
	    try {
	    	HttpParams params = new BasicHttpParams();
	    	// The same 5000 ms default applies to establishing the connection and to waiting for
	    	// socket data.
	    	HttpConnectionParams.setConnectionTimeout(params, timeoutMillis);
	    	HttpConnectionParams.setSoTimeout(params, timeoutMillis);
	    	
	    	client = new DefaultHttpClient(params);
		    String domain = "";
		    String subUrl = "";
		    int startPos = url.indexOf("http://");
		    if (startPos >= 0) {
		    	url = url.substring(startPos+7);
		    	startPos = url.indexOf("/");
		    	if (startPos > 0) {
		    		domain = url.substring(0, startPos);
		    		subUrl = url.substring(startPos);
		    	} else {
		    		domain = url;
		    		subUrl = "/";
		    	}
		    }
		    
		    DebugLog.info("BaseLib", "domain:"+domain+" / path:"+subUrl);

		    //get proxy server address
			String hostName = "";
			// Port 80 is used for both the proxy and the target host built below.
			int port = 80;
			HttpHost proxy = new HttpHost(hostName, port, "http");
			
			//set request host info
			HttpHost target = new HttpHost(domain, port, "http");

			// Every request from this client is routed through the proxy host. execute then sends
			// the path-only GET to the target host over that route.
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			HttpGet get = new HttpGet(subUrl);
			HttpResponse resp = client.execute(target, get);
			// EntityUtils reads the whole entity into a string, using the response's declared
			// charset when present.
			result = EntityUtils.toString(resp.getEntity());

			DebugLog.info("BaseLib", result);
			
	    } catch (Exception e) {
	      DebugLog.error("BaseLib", "Exception: " + e.toString());
	    } finally {
	    	if (client != null) {
	    		// The connection manager is shut down after the body is read, and also when
	    		// execute threw.
	    		client.getConnectionManager().shutdown();
	    	}
	    }

	    return result;
	}
	

	/**
	 * try do http download (http get operations) against url, with proxy detection
	 * @param url : target url to access
	 * @param networkCxt : NetworkContext
	 * @return : content fetched from url
	 */
	public static String doGet(String url, NetworkContext networkCxt) {
		// A blank url or missing context is rejected before any network work starts.
		if (StringUtils.isBlank(url) || null == networkCxt) {
			throw new IllegalArgumentException();
		}
	    
	    String result	= null;	
	    HttpURLConnection urlConnection = null;

	    // Only the CMWAP type takes the HttpClient path. WIFI, CMNET and invalid types all use
	    // HttpURLConnection.
	    int networkType = NetManager.getNetworkType(networkCxt);
	    if (NetManager.NET_CONNECTION_CMWAP == networkType) {
	    	// use HttpClient to access when encountered cmwap
	    	result = getWithHttpClient(url);
	    } else {
		    // detectProxy returns a proxy only for an available mobile network with a default
		    // proxy host. Otherwise the connection below is direct.
		    Proxy proxy = NetManager.detectProxy(networkCxt);
		    try {
		    	URL requestUrl = new URL(url);
		    	if (null != proxy) {
			      	  DebugLog.info("BaseLib", "HttpManager.doGet() -> use proxy");
			      	  urlConnection = (HttpURLConnection) requestUrl.openConnection(proxy);
		    	} else {
		    		urlConnection = (HttpURLConnection) requestUrl.openConnection();
		    	}   
		    	
		    	urlConnection.setConnectTimeout(timeoutMillis);
		    	urlConnection.setReadTimeout(timeoutMillis);

		    	urlConnection.connect();
		    	
		    	// getInputStream throws IOException for error statuses such as 404, which leaves
		    	// result null.
		    	InputStream in = urlConnection.getInputStream();
		    	result = HttpManager.readStream(in);
				DebugLog.info("BaseLib", result);
				
		    }catch (IOException e) {
		      DebugLog.error("BaseLib", "Exception: " + e.toString());
		    }finally{
		    	try{
		    		// Exceptions from disconnect are swallowed, so cleanup cannot replace the
		    		// logged error or the result.
		    		urlConnection.disconnect();
		    	} catch (Exception ex){
		      }
		    }
	    }
	    
		return result;
	}
}
