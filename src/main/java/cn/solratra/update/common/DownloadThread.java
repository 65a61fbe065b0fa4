/*
 * Thread that carries the per-download state ApkDownloadRunnable reads back through
 * Thread.currentThread(): context, handler, target file, URL, name and notification.
 */
package cn.solratra.update.common;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;

import java.io.File;

public final class DownloadThread extends Thread {
	String fileName;
	Context context;
	Notification notification;
	Handler handler;
	File file;
	String url;
	private UpdatePopupWindow manager;
	private boolean cancelled;

	public DownloadThread(UpdatePopupWindow manager, Context context, Runnable runnable,
			Handler handler, File file,
			String url, String fileName, Notification notification) {
		// The runnable is the thread's body; the package-private fields let that runnable read
		// this state directly.
		super(runnable);
		this.manager = manager;
		this.context = context;
		this.notification = notification;
		this.handler = handler;
		this.file = file;
		this.cancelled = false;
		this.url = url;
		this.fileName = fileName;
	}
}
