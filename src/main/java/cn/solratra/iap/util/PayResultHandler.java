/*
 * Handler bound to the looper of the thread that creates it, which turns payment-flow messages
 * into UI feedback and listener calls on the owning IapPay. Message 1 carries the raw result
 * string. The progress dialog is dismissed, the sign check and the resultStatus code pick a toast,
 * and the static payListener gets success or failure, each time with argument 2. Message 5 shows
 * the progress dialog, and any other code is ignored.
 */
package cn.solratra.iap.util;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.solratra.update.common.DebugLog;
import cn.solratra.iap.pay.ResultChecker;

final class PayResultHandler extends Handler {

	private IapPay callback;

	PayResultHandler(IapPay payManager) {
		callback = payManager;
	}

	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case 1:
			callback.dismissProgress();
			//支付返回的结果
			final String string = (String) msg.obj;
			DebugLog.debug("pay", "" + string);
			try {
				int start = string.indexOf("resultStatus=");
				int end = string.indexOf("};memo=");
				// Takes the text between "resultStatus={" and "};memo=", so
				// "resultStatus={9000};memo=..." gives "9000". If "};memo=" is absent or the
				// string is null, an exception reaches the catch, which reports failure only while
				// callback.paying is set.
				String substring = string.substring(start + "resultStatus={".length(), end);
				int status = new ResultChecker(string).checkSign();
				// A sign status of 1 is treated as tampered order data and reported as failure
				// before the status code is looked at.
				if (status == 1) {
					Toast.makeText(callback.activity, "您的订单信息已被非法篡改,支付未完成。", Toast.LENGTH_LONG).show();
					IapPay.payListener.onIapPayFailed(2);
				} else {
					if (substring.equals("9000")) {
						Toast.makeText(callback.activity, "", Toast.LENGTH_LONG).show();
						IapPay.payListener.onIapPaySuccessed(2);
					} else if (substring.equals("6000")) {
						Toast.makeText(callback.activity, "支付服务正在进行升级操作", Toast.LENGTH_LONG).show();
						IapPay.payListener.onIapPayFailed(2);
					} else {
						Toast.makeText(callback.activity, "", Toast.LENGTH_LONG).show();
						IapPay.payListener.onIapPayFailed(2);
					}
				}
			} catch (Exception e) {
				if (callback.paying) {
					Toast.makeText(callback.activity, "", Toast.LENGTH_LONG).show();
					IapPay.payListener.onIapPayFailed(2);
				}
			}
			break;
		case 5:
			callback.showProgress("");
			break;
		default:
			break;
		}
	}

}
