/*
 * Handles download messages for one DownloadTask. Code 1 carries progress figures in its Bundle
 * and is only logged. Code 3 opens the task's local file with the package installer, started
 * through the activity. Every other code is ignored.
 */
package cn.solratra.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.solratra.update.common.DebugLog;
import cn.solratra.base.net.DownloadTask;

/**********************************************************************************************************
 * this class used to process download progress
 * 
 * 
 **********************************************************************************************************
 */
final class DownloadHandler extends Handler {
	
	private final DownloadTask task;
	
	private AndroidWap3BaseLibActivity activity;
	
	/**
	 * ctor
	 * @param activity : activity used to start the installer
	 * @param task : {@link DownloadTask}
	 */
	DownloadHandler(AndroidWap3BaseLibActivity activity, DownloadTask task) {
		this.activity = activity;
		this.task = task;
	}

	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			// progress
			case 1: {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				
				// Keys missing from the bundle read as 0. The percent is integer-divided by 100,
				// so 4500 logs 45. The speed is divided by 1024, so 20480.0 logs 20.
				DebugLog.info("BaseLib", "downloaded : " + bundle.getInt("downloadedSize") + " / percent : " + bundle.getInt("downloadedPercent") / 100  + "% / " + (int)(bundle.getFloat("downloadSpeed") / 1024));
				break;
			}
				
			// finished, open the downloaded package for installation
			case 3: {
				// This is the saveDir/fileName file the task was built with. The archive MIME type
				// set below lets the system installer handle the view intent.
				Uri uri = Uri.fromFile(task.getFile());
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				activity.startActivity(intent);
				
				break;
			}
			
			default: {
				break;
			}
		}
	}
}
