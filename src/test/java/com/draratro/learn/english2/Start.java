package com.draratro.learn.english2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.solratra.update.server.UpdateServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, with Robolectric as the phone: the update server stand-in serves a newer version, the
 * launcher starts the manifest's MAIN/LAUNCHER activity, and what the screen shows is printed.
 * Run it with the README's start command; the tests use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void start() throws Exception {
		// Robolectric does not report external storage as mounted by default, so this is set
		// before anything in the app checks it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Served before launch, so the update address is already in the manifest metadata when the
		// activity starts.
		serveUpdate(folder.getRoot(), 2, 0);
		Activity activity = launch().get();
		// If no dialog was ever shown, getLatestDialog gives null and the condition throws, which
		// ends start.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		System.out.println(screen(activity));
	}

	/** Serves the newer APK and its update information from folder, and points the app's update address at it. */
	public static UpdateServer serveUpdate(File folder, int versionCode, int forceUpdate) throws Exception {
		// The system property update.apk must name an APK; unset, Paths.get receives null and
		// throws.
		Files.copy(Paths.get(System.getProperty("update.apk")), new File(folder, "english2.apk").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// The port is only known once the server exists, so the JSON is built after it.
		UpdateServer server = new UpdateServer(folder);
		JSONObject info = new JSONObject().put("versionCode", versionCode).put("forceUpdate", forceUpdate)
				.put("downloadUrl", server.getAddress() + "/english2.apk").put("appName", "宝宝学英语 2")
				.put("description", "1. 新增水果单词\n2. 修正已知问题");
		// UTF-8 keeps the Chinese name and description intact.
		Files.write(new File(folder, "update.json").toPath(), info.toString().getBytes(StandardCharsets.UTF_8));
		pointUpdateAt(server.getAddress() + "/update.json");
		return server;
	}

	/** Sets the manifest's update address setting. */
	public static void pointUpdateAt(String url) {
		Application app = RuntimeEnvironment.getApplication();
		// This edits the installed package info in place. metaData is null unless the manifest
		// declares some meta-data, and then this throws.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("update_url", url);
	}

	/** Starts the app as the phone's launcher does: created, started and resumed. */
	public static ActivityController<? extends Activity> launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Null if no activity is declared MAIN/LAUNCHER, and the next line then throws.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup();
	}

	/** Runs the main thread's messages until the condition holds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		// Polls for up to 30 s, every 20 ms. Queued messages run before each check, even when the
		// condition already holds.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
		}
		throw new AssertionError("timed out");
	}

	/** Refuses System.exit, keeping the status asked for; not instrumented, as it runs inside the JDK's checks. */
	@DoNotInstrument
	static final class ExitTrap extends SecurityManager {
		int status = -1;

		/**
		 * Empty, so every other check passes, including the removal of this manager in exitStatus.
		 */
		@Override
		public void checkPermission(Permission permission) {
		}

		@Override
		public void checkExit(int code) {
			status = code;
			// Throwing stops the exit. The SecurityException is a RuntimeException, so exitStatus
			// can catch it.
			throw new SecurityException("exit " + code);
		}
	}

	/** Runs action and gives the status that it asks System.exit for, -1 where it asks for none. */
	public static int exitStatus(Callable<?> action) throws Exception {
		ExitTrap trap = new ExitTrap();
		System.setSecurityManager(trap);
		try {
			action.call();
		} catch (RuntimeException e) {
			// With no exit asked for, the exception is the action's own and passes on. After an
			// exit, it is dropped.
			if (trap.status == -1) {
				throw e;
			}
		} finally {
			// Removed even when the action throws, so later code runs without the trap.
			System.setSecurityManager(null);
		}
		return trap.status;
	}

	/** What the screen shows: the activity, its dialog and popup, the last toast and the notifications. */
	public static String screen(Activity activity) {
		Application app = RuntimeEnvironment.getApplication();
		StringBuilder out = new StringBuilder("Activity: " + activity.getClass().getName() + " (" + activity.getTitle() + ")\n");
		// Only the latest dialog is checked; earlier ones are never listed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("Dialog: ").append(texts(dialog.getWindow().getDecorView())).append('\n');
		}
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			out.append("Popup: ").append(texts(popup.getContentView())).append('\n');
		}
		if (ShadowToast.getLatestToast() != null) {
			out.append("Toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			// Every notification needs a custom contentView; without one this line throws.
			out.append("Notification: ").append(texts(notification.contentView.apply(app, null))).append('\n');
		}
		return out.toString();
	}

	/** The texts of the shown text views and buttons under view, each in brackets. */
	public static String texts(View view) {
		// Invisible and gone subtrees both give "".
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Buttons and edit texts are TextViews, so they end the walk here. A layout holding text
		// "A" and button "OK" gives "[A][OK]".
		if (view instanceof TextView) {
			return "[" + ((TextView) view).getText() + "]";
		}
		StringBuilder out = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out.toString();
	}
}
