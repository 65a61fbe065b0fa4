/*
 * Static helpers that let the game query app state and request purchase or exit. Purchase and exit
 * requests are broadcasts restricted to this package and stamped with
 * LearnEnglish2.broadcastToken; that activity's receiver drops any broadcast without a matching
 * token. The query methods ignore their String argument and return ints, 1 or 0 for yes or no.
 * isUnLock reads the "buy" preference that the activity's payment listener writes.
 */
package com.draratro.PlantSeries;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.draratro.learn.english2.LearnEnglish2;
import com.umeng.analytics.MobclickAgent;

public class JniTestHelper {
	
	public static void toPuchase(int type){
		Intent intent = new Intent();
		// A custom action string, not a platform constant; it must match the filter added in
		// LearnEnglish2.onResume.
		intent.setAction("Intent.ACTION_PAY");
		// The receiver reads this value; 1 to 4 pick a payment route, and any other value starts
		// no payment.
		intent.putExtra("purchasType", type);
		intent.setPackage(LearnEnglish2.getContext().getPackageName());
		intent.putExtra("broadcastToken", LearnEnglish2.broadcastToken);
		LearnEnglish2.getContext().sendBroadcast(intent);
	}
	
	public static void toExit(){
		Intent intent = new Intent();
		intent.setAction("Intent.ACTION_EXIT");
		intent.setPackage(LearnEnglish2.getContext().getPackageName());
		intent.putExtra("broadcastToken", LearnEnglish2.broadcastToken);
		LearnEnglish2.getContext().sendBroadcast(intent);
	}
	
	/**
	 * The value is copied from the application in LearnEnglish2.onCreate; before that it is the
	 * int default 0.
	 */
	public static int getSid(String info){
		return LearnEnglish2.sid;
	}
	
	public static int getCid(String info){
		return LearnEnglish2.cid;
	}
	
	public static int isUnLock(String info){
		SharedPreferences settings = LearnEnglish2.getContext().getSharedPreferences("buy", Context.MODE_PRIVATE);
		// Defaults to false, so 0 is returned until a payment success has been stored.
		if(settings.getBoolean("isUnlock", false)){
			return 1;
		}
		else{
			return 0;
		}
	}
	
	/**
	 * Returns 1 as soon as any network reports CONNECTED, and 0 when none does or the array is
	 * null.
	 */
	public static int checkNet(String info){
		ConnectivityManager cm = (ConnectivityManager)LearnEnglish2.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		if (netInfo != null) {
			for (int i = 0; i < netInfo.length; i++) {
				if (netInfo[i].getState()
						== NetworkInfo.State.CONNECTED) {
					return 1;
				}
			}
			return 0;
		} 
		return 0;
	}

	public static int openUrl(String url){
		openUrl(LearnEnglish2.getContext(), url);
		// 1000 is returned whether or not an activity could be started.
		return 1000;
	}
	
	public static int sendUmengEvent(String eventName){
		MobclickAgent.onEvent(LearnEnglish2.getContext(), eventName);
		return 1000;
	}
	
    /**
     * Failures from parsing or starting the activity are only printed, so callers never see them.
     */
    public static void openUrl(Context context, String url)
    {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        try
        {
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            try {
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
    }

    /**
     * The native library "game" implements this; LearnEnglish2 loads it in its static block.
     */
    public static native void setPackageName(String packageName);
    
    public static native void setUnlock(boolean unlock);
}
