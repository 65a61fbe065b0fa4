package cn.solratra.update.common;

import android.os.Message;

import cn.solratra.update.config.UpdateConfig;
import cn.solratra.update.core.FileDownloader;

public final class ApkDownloadRunnable implements Runnable {
	public ApkDownloadRunnable(UpdatePopupWindow popupWindow) {
		manager = popupWindow;
	}

	public final synchronized void run() {
		DownloadThread thread = (DownloadThread) Thread.currentThread();
		UpdateDataLog updateDataLog = new UpdateDataLog(thread.context);
		try {
			UpdateDataLog.markDownloaded((new StringBuilder())
					.append(UpdatePopupWindow.notifId).toString());
			FileDownloader downloader = new FileDownloader(thread.context,
					thread.url, thread.file.getParentFile(), thread.file
							.getName());

			if (downloader.download(new DownloadListenerImpl(this, thread,
					downloader, updateDataLog)) != true) {
				UpdateDataLog.deleteLog((new StringBuilder()).append(
						UpdatePopupWindow.notifId).toString());
				Message msg = thread.handler.obtainMessage();
				msg.what = 0;
				msg.obj = thread;
				thread.handler.sendMessage(msg);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			DebugLog.debug("download", (new StringBuilder())
					.append("MyApkDownloadRunnable:  ").append(
							ex.getMessage()).append("url : ").append(
							UpdateConfig.getInstance().getUrl()).toString());
			UpdateDataLog.deleteLog((new StringBuilder()).append(
					UpdatePopupWindow.notifId).toString());
			if (thread != null && thread.handler != null) {
				Message msg = thread.handler.obtainMessage();
				msg.what = 0;
				msg.obj = thread;
				thread.handler.sendMessage(msg);
			}
		}
		return;
	}

	private UpdatePopupWindow manager;
}
