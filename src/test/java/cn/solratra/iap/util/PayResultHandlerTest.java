/*
 * Feeds payment answers straight to a PayResultHandler and counts the failures it reports to the
 * listener. A successful payment throws, since none of these answers may unlock.
 */
package cn.solratra.iap.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import cn.solratra.iap.listener.PayResultListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayResultHandlerTest {
	private int failures = 0;

	@Test
	public void upgradingServiceAndMalformedAnswersFail() {
		IapPay pay = new IapPay(Robolectric.setupActivity(Activity.class), new PayResultListener() {
			public void onIapPaySuccessed(int index) {
				throw new AssertionError("paid");
			}

			public void onIapPayFailed(int index) {
				failures++;
			}
		});
		PayResultHandler handler = new PayResultHandler(pay);
		// Status 6000 shows the service-upgrading toast and reports one failure.
		handler.handleMessage(handler.obtainMessage(1, "resultStatus={6000};memo={};result={}"));
		assertEquals("支付服务正在进行升级操作", ShadowToast.getTextOfLatestToast());
		assertEquals(1, failures);
		// A 9000 answer while no payment is running changes nothing.
		handler.handleMessage(handler.obtainMessage(1, "resultStatus=9000"));
		assertEquals(1, failures);
		// Once paying is raised, the same answer, which has no result section to verify, counts as
		// a failure.
		pay.paying = true;
		handler.handleMessage(handler.obtainMessage(1, "resultStatus=9000"));
		assertEquals(2, failures);
	}
}
