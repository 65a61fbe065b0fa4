/*
 * Stand-in for the UMPay payment screen (card and phone-bill payments), a billing service that is not
 * rebuilt here. It finishes at once with the answer that the service gives its caller, the boolean extra
 * "succ": unpaid, unless a test has called setPaid(true).
 */
package com.umpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmpayActivity extends Activity {
	private static boolean paid = false;

	public static void setPaid(boolean paid) {
		UmpayActivity.paid = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("succ", paid));
		finish();
	}
}
