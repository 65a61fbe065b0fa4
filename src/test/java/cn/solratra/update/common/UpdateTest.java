/*
 * Robolectric tests of the update flow: Start serves a chosen version from a temporary folder and
 * launches the app, whose check opens the UpdatePopupWindow. The tests then drive its buttons, the
 * download thread, the notifications, UpdateNotifiService and its receiver, and the APK parser.
 * State that outlives a test in one JVM, such as the update log and the service instance, is
 * cleared before each test; after each one, any download still running is awaited.
 */
package cn.solratra.update.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.RemoteViews;

import cn.solratra.update.activity.WebViewActivity;
import cn.solratra.update.config.UpdateConfig;
import cn.solratra.update.core.ApkParser;
import cn.solratra.update.core.FileDownLogDao;
import cn.solratra.update.core.UpdateInfo;
import cn.solratra.update.server.UpdateServer;

import com.draratro.learn.english2.R;
import com.draratro.learn.english2.Start;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private UpdateServer server;
	private Activity activity;

	@Before
	public void newProcess() {
		// each test is a new process of the app, whose update log lives in it
		ReflectionHelpers.setStaticField(UpdateDataLog.class, "dbManager", null);
		// Clears the service instance so a test starts without one left from the previous test.
		UpdateNotifiService.instance = null;
		// External storage starts mounted; tests that need it missing unmount it themselves.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stopServer() throws Exception {
		// Waiting for the download to end before stopping the server keeps a running thread from
		// failing in the next test.
		Start.await(() -> !UpdatePopupWindow.isDownloading());
		if (server != null) {
			server.stop();
		}
	}

	/** Starts the app, whose update check finds the served version. */
	private UpdatePopupWindow check(int versionCode, int forceUpdate) throws Exception {
		server = Start.serveUpdate(folder.getRoot(), versionCode, forceUpdate);
		activity = Start.launch().get();
		Start.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		return UpdatePopupWindow.getInstance();
	}

	private static void click(UpdatePopupWindow popup, int id) {
		popup.getContentView().findViewById(id).performClick();
		// Draining the main looper runs whatever the click posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String notification(int id) {
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
		// Gives "" when no notification with this id was posted, so contains checks simply fail.
		return notification == null ? "" : Start.texts(notification.contentView.apply(app, null));
	}

	/**
	 * Downloads land in the english2 directory of external storage.
	 */
	private static File saved(String name) {
		return new File(Environment.getExternalStorageDirectory(), "english2/" + name);
	}

	private byte[] served() throws Exception {
		// The bytes the server hands out, to compare with what was saved.
		return Files.readAllBytes(new File(folder.getRoot(), "english2.apk").toPath());
	}

	@Test
	public void checkOffersANewerVersionOrSaysNewestOrTimedOut() throws Exception {
		// Version 2 is newer than the app's, so the popup opens with the served release notes.
		UpdatePopupWindow popup = check(2, 0);
		assertTrue(popup.isShowing());
		assertTrue(Start.texts(popup.getContentView()).contains("[1. 新增水果单词\n2. 修正已知问题]"));
		popup.dismiss();
		server.stop();
		// Serving version 1, equal to the app's, gives the newest-version toast instead of a
		// popup.
		check(1, 0);
		assertEquals("已经是最新", ShadowToast.getTextOfLatestToast());
		// A check address that yields no answer is reported with the timed-out toast.
		Start.pointUpdateAt(server.getAddress() + "/missing.json");
		Start.launch();
		Start.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("连接超时", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelDismissesThePopupAndAForcedUpdateCanOnlyEndTheApp() throws Exception {
		UpdatePopupWindow popup = check(2, 0);
		click(popup, R.id.update_btn_cancle);
		assertFalse(popup.isShowing());
		server.stop();
		// A forced update hides the cancel button, yet a click on it still ends the process with
		// status 1.
		View cancel = check(2, 1).getContentView().findViewById(R.id.update_btn_cancle);
		assertEquals(View.GONE, cancel.getVisibility());
		assertEquals(1, Start.exitStatus(cancel::performClick));
	}

	@Test
	public void downloadShowsProgressThenInstallsAndAForcedUpdateFinishesTheActivity() throws Exception {
		UpdatePopupWindow popup = check(2, 1);
		// Starting the update switches the popup to its cannot-cancel text and posts a waiting
		// notification.
		click(popup, R.id.update_btn_update);
		assertTrue(Start.texts(popup.getContentView()).contains("[升级过程中无法取消，请稍等。]"));
		assertTrue(notification(UpdatePopupWindow.notifId).contains("等待中"));
		// Polls until the worker finishes; its progress messages stay queued on the paused main
		// looper.
		while (UpdatePopupWindow.isDownloading()) {
			Thread.sleep(20);
		}
		// Running one queued task shows the downloading notification before the completion is
		// handled.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(notification(UpdatePopupWindow.notifId).contains("正在下载中"));
		assertTrue(Start.texts(popup.getContentView()).contains("[升级已完成: "));
		// Running the rest completes the install: the activity for the APK, the service told the
		// package name, the done notification, and the closed popup.
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(served(), Files.readAllBytes(saved("english2.apk").toPath()));
		assertEquals(Uri.fromFile(saved("english2.apk")), shadowOf(app).getNextStartedActivity().getData());
		assertEquals(app.getPackageName(), shadowOf(app).getNextStartedService().getStringExtra("pkgName"));
		assertTrue(notification(UpdatePopupWindow.notifId).contains("下载完成"));
		assertFalse(popup.isShowing());
		// Because the update was forced, finishing the download also finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void failuresShowTheFailedWindowAndTheRetryNotificationDownloadsAgain() throws Exception {
		UpdatePopupWindow popup = check(2, 0);
		// With storage removed, the update button leads to the failed window asking about the
		// memory card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(popup, R.id.update_btn_update);
		assertTrue(Start.texts(popup.getContentView()).contains("[您真的插入内存卡了？]"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File apk = new File(folder.getRoot(), "english2.apk");
		// Moving the served file away makes the retried download fail on the server side.
		File away = new File(folder.getRoot(), "away.apk");
		assertTrue(apk.renameTo(away));
		click(popup, R.id.update_btn_retry);
		Start.await(() -> notification(UpdatePopupWindow.notifId).contains("下载过程出错 请点击重试"));
		assertTrue(Start.texts(popup.getContentView()).contains("[下载失败]"));
		// the host starts the service that the failure asks for; its receiver takes the notification's broadcast
		Robolectric.buildService(UpdateNotifiService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		assertTrue(away.renameTo(apk));
		// Sending the failure notification's own intent runs the retry through the service's
		// receiver.
		shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(UpdatePopupWindow.notifId).contentIntent.send();
		Start.await(() -> saved("english2.apk").exists() && !UpdatePopupWindow.isDownloading());
		assertArrayEquals(served(), Files.readAllBytes(saved("english2.apk").toPath()));
	}

	@Test
	public void downloadResumesFromItsSavedProgress() throws Exception {
		UpdatePopupWindow popup = check(2, 0);
		// mkdirs returning true shows the download directory did not exist yet.
		assertTrue(saved("").mkdirs());
		// the first 1000 bytes stand saved, as zeros: fetched again, they would be the served bytes
		Files.write(saved("english2.apk.tmp").toPath(), new byte[1000]);
		// Constructing the DAO opens the log that the static saveThreadProgress writes to.
		new FileDownLogDao(app);
		// Records 1000 bytes as done for thread 1 of this download address.
		FileDownLogDao.saveThreadProgress(UpdateConfig.getInstance().getDownloadUrl(), Collections.singletonMap(1, 1000));
		click(popup, R.id.update_btn_update);
		Start.await(() -> saved("english2.apk").exists() && !UpdatePopupWindow.isDownloading());
		byte[] apk = Files.readAllBytes(saved("english2.apk").toPath());
		// The zeros survive, so those bytes were not fetched again.
		assertArrayEquals(new byte[1000], Arrays.copyOf(apk, 1000));
		// The rest of the file must match the served bytes from offset 1000 on.
		assertArrayEquals(Arrays.copyOfRange(served(), 1000, apk.length), Arrays.copyOfRange(apk, 1000, apk.length));
	}

	/** Saves the served APK as downloaded before, with the version and signer that a phone reads off it (Robolectric reads no APK's signer). */
	private void savedApkSignedBy(String signer) throws Exception {
		assertTrue(saved("").isDirectory() || saved("").mkdirs());
		Files.write(saved("english2.apk").toPath(), served());
		PackageInfo info = new PackageInfo();
		info.versionCode = 2;
		info.signatures = new Signature[] { new Signature(signer) };
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(saved("english2.apk").getPath(), info);
	}

	@Test
	public void anAlreadyDownloadedApkOfTheOfferedVersionInstallsAtOnceOnlyIfSignedAsTheApp() throws Exception {
		// Gives the installed app the signer "0a" for the comparison below.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { new Signature("0a") };
		UpdatePopupWindow popup = check(2, 0);
		// A saved APK of the offered version with the same signer installs at once, with no
		// download.
		savedApkSignedBy("0a");
		click(popup, R.id.update_btn_update);
		assertFalse(UpdatePopupWindow.isDownloading());
		assertFalse(popup.isShowing());
		assertEquals(Uri.fromFile(saved("english2.apk")), shadowOf(app).getNextStartedActivity().getData());
		server.stop();
		popup = check(2, 0);
		// Signer "0b" differs, so the saved file is ignored and a download starts instead.
		savedApkSignedBy("0b");
		click(popup, R.id.update_btn_update);
		assertTrue(UpdatePopupWindow.isDownloading());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void serviceKeepsThePackageInstallsAndDownloads() throws Exception {
		check(2, 0);
		ServiceController<UpdateNotifiService> service = Robolectric.buildService(UpdateNotifiService.class).create();
		// Flag 101 records the package name under the notification id.
		service.withIntent(new Intent().putExtra("flag", 101).putExtra("notifId", 7).putExtra("pkgName", "com.example.fruit")).startCommand(0, 1);
		assertEquals("com.example.fruit", service.get().notifications.get(7));
		Notification done = new Notification();
		done.contentView = new RemoteViews(app.getPackageName(), R.layout.show_ts_notification_down);
		// Flag 100 installs the given file and reposts the given notification marked as finished.
		service.withIntent(new Intent().putExtra("flag", 100).putExtra("filePath", saved("english2.apk").getPath())
				.putExtra("fileName", "宝宝学英语 2").putExtra("notifId", 8).putExtra("notification", done)).startCommand(0, 2);
		assertEquals(Uri.fromFile(saved("english2.apk")), shadowOf(app).getNextStartedActivity().getData());
		assertTrue(notification(8).contains("[宝宝学英语 2下载完成]"));
		UpdatePopupWindow.instance = null; // the waiting notification is tapped once the app has ended
		// Flag 102 starts a download of downUrl even though no popup exists.
		service.withIntent(new Intent().putExtra("flag", 102).putExtra("notifId", 9)
				.putExtra("downUrl", UpdateConfig.getInstance().getDownloadUrl()).putExtra("appName", "宝宝学英语 2")).startCommand(0, 3);
		Start.await(() -> saved("english2.apk").exists() && !UpdatePopupWindow.isDownloading());
	}

	@Test
	public void receiverNotifiesTheInstallAndWifiClosesThePopup() throws Exception {
		UpdatePopupWindow popup = check(2, 0);
		// Maps notification 5 to this package so the install broadcast is matched to it.
		Robolectric.buildService(UpdateNotifiService.class).create().startCommand(0, 1).get().notifications.put(5, app.getPackageName());
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + app.getPackageName())));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(notification(5).contains("[宝宝学英语 2 安装完成]"));
		Notification installed = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5);
		// Tapping the installed notification opens WebViewActivity.
		assertEquals(WebViewActivity.class.getName(), shadowOf(installed.contentIntent).getSavedIntent().getComponent().getClassName());
		// A connectivity broadcast announcing wifi makes the popup close.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
		Start.await(() -> !popup.isShowing());
	}

	@Test
	public void webPageShowsItsUrl() throws Exception {
		Activity page = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", "http://www.example.com/")).setup().get();
		assertEquals("http://www.example.com/", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void apkParserReadsTheApkAndRefusesOtherFiles() throws Exception {
		UpdateEnv env = UpdateEnvFactory.getEnvironment();
		env.setContext(app);
		// The path of a built APK comes from the update.apk system property.
		UpdateInfo info = ApkParser.parseApk(env, System.getProperty("update.apk"));
		assertEquals(app.getPackageName(), info.getPackageName());
		assertEquals(2, info.getVersionCode());
		assertEquals("宝宝学英语 2", ReflectionHelpers.getField(info, "appName"));
		// A file that is not an APK parses to null rather than throwing.
		assertNull(ApkParser.parseApk(env, folder.newFile("notes.txt").getPath()));
	}
}
