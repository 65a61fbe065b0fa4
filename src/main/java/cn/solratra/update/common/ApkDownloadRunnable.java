/*
 * Runs as the body of a DownloadThread and reads the context, URL, target file and handler from
 * that thread. It marks the download in UpdateDataLog and hands a FileDownloader a listener built
 * from itself, the thread, the downloader and the log. If download returns false or anything
 * throws, the log entry for UpdatePopupWindow.notifId is deleted and a what=0 message carrying the
 * thread goes to the thread's handler.
 */
package cn.solratra.update.common;

import android.os.Message;

import cn.solratra.update.config.UpdateConfig;
import cn.solratra.update.core.FileDownloader;

public final class ApkDownloadRunnable implements Runnable {
	public ApkDownloadRunnable(UpdatePopupWindow popupWindow) {
		manager = popupWindow;
	}

	public final synchronized void run() {
		// The cast holds only when this runnable is the target of a DownloadThread; on any other
		// thread it throws ClassCastException before the try block is reached.
		DownloadThread thread = (DownloadThread) Thread.currentThread();
		UpdateDataLog updateDataLog = new UpdateDataLog(thread.context);
		try {
			UpdateDataLog.markDownloaded(String.valueOf(UpdatePopupWindow.notifId));
			FileDownloader downloader = new FileDownloader(thread.context,
					thread.url, thread.file.getParentFile(), thread.file
							.getName());

			if (!downloader.download(new DownloadListenerImpl(this, thread,
					downloader, updateDataLog))) {
				UpdateDataLog.deleteLog(String.valueOf(UpdatePopupWindow.notifId));
				Message msg = thread.handler.obtainMessage();
				msg.what = 0;
				msg.obj = thread;
				thread.handler.sendMessage(msg);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			DebugLog.debug("download", "MyApkDownloadRunnable:  " + ex.getMessage()
					+ "url : " + UpdateConfig.getInstance().getUrl());
			UpdateDataLog.deleteLog(String.valueOf(UpdatePopupWindow.notifId));
			if (thread != null && thread.handler != null) {
				Message msg = thread.handler.obtainMessage();
				msg.what = 0;
				msg.obj = thread;
				thread.handler.sendMessage(msg);
			}
		}
	}

	private UpdatePopupWindow manager;
}
