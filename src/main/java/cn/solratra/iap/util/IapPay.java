/*
 * Starts in-app purchases by two routes: a payment plugin called on a worker thread, and a card or
 * phone-bill payment screen started for a result. The plugin route builds an order string, raises
 * the paying flag, and posts a progress message, then the plugin's answer, to a PayResultHandler
 * built around this object. The handler shows and hides the progress dialog through the two
 * package-visible helpers and reports to the listener.
 */
package cn.solratra.iap.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;

import cn.solratra.iap.listener.PayResultListener;

import com.alipay.android.app.sdk.AliPay;
import com.draratro.PlantSeries.ProductInfo;
import com.umpay.UmpayActivity;

/**
 * 应用内支付: 支付宝插件支付, 联动支付(银行卡, 话费)
 */
public final class IapPay {
	/** 联动支付界面的请求码 */
	private static final int UMPAY_REQUEST = 5554;

	/**
	 * Static, so each new IapPay replaces the listener that every earlier instance also reports
	 * to.
	 */
	static PayResultListener payListener;
	final Activity activity;
	/**
	 * Raised before the worker thread starts, so it is already true when the answer message
	 * reaches the handler.
	 */
	boolean paying = false;
	private final Handler handler;
	private ProgressDialog progressDialog;

	public IapPay(Activity activity, PayResultListener listener) {
		this.activity = activity;
		payListener = listener;
		// A no-argument Handler binds to the looper of the constructing thread, so pay results are
		// handled there, not on the worker.
		handler = new PayResultHandler(this);
	}

	/** 支付宝插件支付: 在工作线程中把订单交给支付服务, 结果交给 PayResultHandler */
	public void pay(String productName, String description) {
		// The trade number is the current time in milliseconds, so two orders in the same
		// millisecond share it; the price comes from ProductInfo, not from the caller.
		final String orderInfo = "subject=\"" + productName + "\"&body=\"" + description
				+ "\"&total_fee=\"" + ProductInfo.productPrice + "\"&out_trade_no=\"" + System.currentTimeMillis() + "\"";
		paying = true;
		new Thread() {
			public void run() {
				// Message 5 goes out before the blocking plugin call; the answer string then
				// follows as the object of message 1.
				handler.sendEmptyMessage(5);
				String result = new AliPay().pay(orderInfo);
				handler.sendMessage(handler.obtainMessage(1, result));
			}
		}.start();
	}

	/** 联动支付银行卡支付, cardType: 1 借记卡, 0 信用卡 */
	public void startCardPay(String productName, int cardType) {
		Intent intent = new Intent(activity, UmpayActivity.class);
		intent.putExtra("goodsName", productName);
		intent.putExtra("cardType", cardType);
		// Both screen-based routes use request code 5554, so the activity's onActivityResult
		// receives either payment under that code.
		activity.startActivityForResult(intent, UMPAY_REQUEST);
	}

	/** 联动支付话费支付 */
	public void payByHuafubao(Activity activity, String goodsId, String goodsName) {
		// Uses the activity passed in, not the one held by this object.
		Intent intent = new Intent(activity, UmpayActivity.class);
		intent.putExtra("goodsId", goodsId);
		intent.putExtra("goodsName", goodsName);
		activity.startActivityForResult(intent, UMPAY_REQUEST);
	}

	void showProgress(String message) {
		progressDialog = ProgressDialog.show(activity, null, message);
	}

	void dismissProgress() {
		// Guards against a dismiss that comes before any dialog was shown.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
