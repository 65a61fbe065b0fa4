/*
 * Robolectric tests of the game's host activity, driven through JniTestHelper as the native game
 * would call it. Before each test, a server offering version 1 is started and the app launched,
 * and the test waits for the newest-version toast so the update check has ended. The tests cover
 * settings from the manifest, the game's pay and exit receiver, the game's queries, opening links,
 * analytics events, the exit broadcast, and each payment route. Afterwards, the server stops and
 * the payment fakes are reset to unpaid.
 */
package com.draratro.learn.english2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;

import cn.solratra.update.server.UpdateServer;

import com.alipay.android.app.sdk.AliPay;
import com.draratro.PlantSeries.JniTestHelper;
import com.umpay.UmpayActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LearnEnglish2Test {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ActivityController<? extends Activity> controller;
	private Activity activity;
	private UpdateServer server;

	@Before
	public void launch() throws Exception {
		server = Start.serveUpdate(folder.getRoot(), 1, 0);
		controller = Start.launch();
		activity = controller.get();
		// Waiting for this toast keeps the update check from interleaving with the test.
		Start.await(() -> "已经是最新".equals(ShadowToast.getTextOfLatestToast()));
	}

	@After
	public void cleanUp() {
		server.stop();
		AliPay.setPaid(false);
		UmpayActivity.setPaid(false);
	}

	private static boolean gameReceiverRegistered() {
		// The game receiver is recognised by a filter that holds both the pay and the exit action.
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (wrapper.getIntentFilter().hasAction("Intent.ACTION_PAY") && wrapper.getIntentFilter().hasAction("Intent.ACTION_EXIT")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void startReadsTheSettingsAndHoldsTheGameReceiverWhileResumed() {
		assertTrue(activity instanceof LearnEnglish2);
		// These come from the manifest meta-data of the test build.
		assertEquals(1001, LearnEnglish2.sid);
		assertEquals(2001, LearnEnglish2.cid);
		assertTrue(gameReceiverRegistered());
		// Pausing and stopping unregisters the receiver, so it is held only while the activity
		// runs.
		controller.pause().stop();
		assertFalse(gameReceiverRegistered());
	}

	@Test
	public void gameQueries() {
		assertEquals(1001, JniTestHelper.getSid(""));
		assertEquals(2001, JniTestHelper.getCid(""));
		assertEquals(0, JniTestHelper.isUnLock(""));
		// Unlocking is read from the "isUnlock" flag in the "buy" preferences.
		activity.getSharedPreferences("buy", Context.MODE_PRIVATE).edit().putBoolean("isUnlock", true).commit();
		assertEquals(1, JniTestHelper.isUnLock(""));
		assertEquals(1, JniTestHelper.checkNet(""));
		// With the mobile network reported disconnected, checkNet gives 0.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, State.DISCONNECTED));
		assertEquals(0, JniTestHelper.checkNet(""));
	}

	@Test
	public void openUrlStartsAViewIntent() {
		// openUrl returns 1000 and opens the address with a VIEW intent.
		assertEquals(1000, JniTestHelper.openUrl("http://www.example.com/"));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://www.example.com/", started.getDataString());
	}

	@Test
	public void sendUmengEventReportsTheEvent() {
		assertEquals(1000, JniTestHelper.sendUmengEvent("fruit_game"));
	}

	@Test
	public void exitEndsTheProcessOnlyForTheGamesBroadcast() throws Exception {
		// Idling the main looper delivers the broadcast, which is when an exit would happen.
		Callable<Void> deliver = () -> {
			shadowOf(Looper.getMainLooper()).idle();
			return null;
		};
		// An exit broadcast carrying a forged token leaves the process running, shown as status
		// -1.
		activity.sendBroadcast(new Intent("Intent.ACTION_EXIT").setPackage(activity.getPackageName()).putExtra("broadcastToken", "forged"));
		assertEquals(-1, Start.exitStatus(deliver));
		// The game's own exit request ends the process with status 0.
		JniTestHelper.toExit();
		assertEquals(0, Start.exitStatus(deliver));
	}

	@Test
	public void pluginPaymentUnlocksNeitherUnpaidNorWithAnUnverifiedSignature() throws Exception {
		// Route 1 is the plugin; unpaid, it shows an empty toast and leaves the game locked.
		JniTestHelper.toPuchase(1);
		Start.await(() -> "".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, JniTestHelper.isUnLock(""));
		// Even a paid answer is refused while its signature cannot be verified.
		AliPay.setPaid(true);
		JniTestHelper.toPuchase(1);
		Start.await(() -> "您的订单信息已被非法篡改,支付未完成。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, JniTestHelper.isUnLock(""));
	}

	@Test
	public void cardAndPhoneBillPaymentsUnlockWhenPaid() {
		// Routes 2 and 3 pass card types 1 and 0; route 4 is phone bill, which sends no card type,
		// so the default -1 is read.
		int[] cardTypes = {1, 0, -1};
		for (int type = 2; type <= 4; type++) {
			for (boolean paid : new boolean[] {false, true}) {
				UmpayActivity.setPaid(paid);
				JniTestHelper.toPuchase(type);
				shadowOf(Looper.getMainLooper()).idle();
				IntentForResult payment = shadowOf(activity).getNextStartedActivityForResult();
				assertEquals(5554, payment.requestCode);
				assertEquals(cardTypes[type - 2], payment.intent.getIntExtra("cardType", -1));
				// Creating the payment screen sets its result, which is handed back to the game
				// activity.
				Activity screen = Robolectric.buildActivity(UmpayActivity.class, payment.intent).create().get();
				shadowOf(activity).receiveResult(payment.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
				assertEquals(paid ? 1 : 0, JniTestHelper.isUnLock(""));
				// Clearing the preferences relocks the game for the next case.
				activity.getSharedPreferences("buy", Context.MODE_PRIVATE).edit().clear().commit();
			}
		}
	}
}
