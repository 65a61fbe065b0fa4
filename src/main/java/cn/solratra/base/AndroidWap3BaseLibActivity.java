/*
 * Test entry point for the core library: on creation it enables debug logging, builds a download
 * task with a handler for it, then fetches a URL synchronously through HttpManager and logs the
 * response.
 */
package cn.solratra.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import cn.solratra.update.common.DebugLog;
import cn.solratra.base.net.DownloadTask;
import cn.solratra.base.net.HttpManager;

import java.io.IOException;

public class AndroidWap3BaseLibActivity extends Activity {

	private ApplicationAppContext appContext;
	
    /**
     * entry point of android core library test code
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        DebugLog.enable();
        
        // The cast requires the application object to be an ApplicationAppContext; it is passed to
        // doGet below as its NetworkContext.
        appContext = (ApplicationAppContext)getApplicationContext();
        
        try {
        	// getCanonicalPath may throw IOException, which is why this is in the try; the
        	// DownloadTask constructor creates the save directory if it is absent.
        	DownloadTask task = new DownloadTask(" http://appstore.example/upload/1020/18.apk", Environment.getExternalStorageDirectory().getCanonicalPath() + "", "18.apk");
        	DownloadHandler handler = new DownloadHandler(this, task);
		} catch (IOException e) {
			e.printStackTrace();
		}

        // doGet blocks until the body is read or the request fails; it returns null on failure,
        // which the concatenation logs as "null".
        String response = HttpManager.doGet(" http://appstore.example/upload/1020/18.apk", appContext);
        Log.e("test", "" + response);
    }
    
    
    /**
	 * called when the activity is stopped, releases the application context reference
	 */
    @Override
	protected void onStop() {
    	DebugLog.info("BaseLib", "onStop");
		super.onStop();
		appContext = null;
	 }  
}
