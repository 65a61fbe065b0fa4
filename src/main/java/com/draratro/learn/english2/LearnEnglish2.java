/*
 * Hosts the Cocos2d-x game and loads its native library. onCreate initializes the application
 * context, starts an update check and builds the IapPay payment object. Purchase and exit requests
 * arrive as broadcasts from JniTestHelper. The receiver checks their token and posts them to
 * myHandler, which starts the chosen payment or exits the process. A successful payment, reported
 * by IapPay or by request code 5554, stores isUnlock in the "buy" preferences and tells the native
 * side. The receiver is registered in onResume and unregistered in onStop.
 */
package com.draratro.learn.english2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.math.BigInteger;
import java.security.SecureRandom;

import cn.solratra.base.ApplicationAppContext;
import cn.solratra.base.exit.ExitHelper;
import cn.solratra.iap.listener.PayResultListener;
import cn.solratra.iap.util.IapPay;
import cn.solratra.update.common.UpdateManager;

import com.draratro.PlantSeries.JniTestHelper;
import com.draratro.PlantSeries.ProductInfo;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxActivity;

public class LearnEnglish2 extends Cocos2dxActivity{
	private final static String TAG = "LearnEnglish";
	private final static int ToPay = 10;
	private final static int ToEXIT = 11;
	private final static int zhifubaoType = 1;
	private final static int depositCardType = 2;
	private final static int creditCardType = 3;
	private final static int telephoneChargeType = 4;
	static int purchasType;
	public static int sid;
	public static int cid;
	/**
	 * 130 random bits written in base 32, made once per process; only broadcasts carrying this
	 * value are acted on.
	 */
	public static final String broadcastToken = new BigInteger(130, new SecureRandom()).toString(32);
	 IapPay iapPay;
	 private UpdateManager manager;
	 
	 static{
			// This must load before any native method, such as JniTestHelper.setUnlock, is called.
			System.loadLibrary("game");
		}
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 	if (requestCode == 5554) {
	 		// Success needs non-null data whose "succ" extra is true; anything else, such as a
	 		// result with no data, counts as failure.
	 		if (data != null && data.getExtras().getBoolean("succ")) {
	 			payListener.onIapPaySuccessed(0);
	 			Toast.makeText(this, "联动支付方式：支付成功", Toast.LENGTH_SHORT).show();
	 		} else {
	 			payListener.onIapPayFailed(0);
	 			Toast.makeText(this, "联动支付方式：支付失败", Toast.LENGTH_SHORT).show();
	 		}
	 	}
	 	super.onActivityResult(requestCode, resultCode, data);
	 }
	 
	 PayResultListener payListener = new PayResultListener() {
			
			@Override
			public void onIapPaySuccessed(int index) {
				SharedPreferences settings = LearnEnglish2.getContext().getSharedPreferences("buy", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = settings.edit();
				// The flag is stored first, so isUnLock still reports 1 after a restart; commit
				// writes it synchronously.
				edit.putBoolean("isUnlock", true);
				edit.commit();
				JniTestHelper.setUnlock(true);
			}
			
			@Override
			public void onIapPayFailed(int index) {

			}
		};
	
	 
	  private BroadcastReceiver myReceiver = new BroadcastReceiver() {
	 		@Override
	 		public void onReceive(Context context, Intent intent) {
	 			// The token is the receiver of equals, so a missing token extra compares false and
	 			// the broadcast is dropped.
	 			if(intent.getAction() == null || !broadcastToken.equals(intent.getStringExtra("broadcastToken"))){
	 				return;
	 			}
	 			if(intent.getAction().equalsIgnoreCase("Intent.ACTION_PAY")){
	 				// onReceive and the handler both run on the main thread, so the message is
	 				// handled after purchasType below is set.
	 				myHandler.sendEmptyMessage(ToPay);
	 				// Defaults to 1 (zhifubaoType) when the extra is absent.
	 				purchasType = intent.getIntExtra("purchasType", 1);
	 			}
	 			else{
	 				myHandler.sendEmptyMessage(ToEXIT);
	 			}
	 		}
	 		
	 	};

	 	protected void onStop(){
	 		super.onStop();
	 		unregisterReceiver(myReceiver);
	 	}
	 	
	 	Handler myHandler = new Handler(){
	 		public void handleMessage(Message msg){
	 			switch (msg.what) {
	 			case ToPay:
	 				// For example, type 3 calls startCardPay with 0, type 2 with 1, and an unknown
	 				// type starts nothing.
	 				switch (purchasType) {
	 				case zhifubaoType:
	 					iapPay.pay(ProductInfo.productName, "支付宝插件支付");
	 					break;
	 				case depositCardType:
	 					iapPay.startCardPay(ProductInfo.productName, 1);
	 					break;
	 				case creditCardType:
	 					iapPay.startCardPay(ProductInfo.productName, 0);
	 					break;
	 				case telephoneChargeType:
	 					iapPay.payByHuafubao(LearnEnglish2.this, "080", "解锁全部水果");
	 					break;

	 				default:
	 					break;
	 				}
	 				break;

	 			case ToEXIT:
	 				// Exit cleanup runs before System.exit ends the process, so nothing after it
	 				// runs.
	 				ExitHelper.beforeExit();
	 				System.exit(0);
	 				break;
	 			default:
	 				break;
	 			}
	 		}
	 	};
	@Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        ApplicationAppContext mApp = (ApplicationAppContext) this.getApplicationContext();
        mApp.init();
        manager = UpdateManager.getInstance();
        manager.checkUpdate(this);
        // These are read after mApp.init(), so JniTestHelper.getSid and getCid return the
        // initialized values.
        sid = mApp.getSid();
        cid = mApp.getCid();
        iapPay = new IapPay(this, payListener);
        // Default route until a purchase broadcast supplies a type.
        purchasType = zhifubaoType;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Intent.ACTION_PAY");
        intentFilter.addAction("Intent.ACTION_EXIT");
        // Registered on every resume and unregistered in onStop.
        registerReceiver(myReceiver, intentFilter);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
