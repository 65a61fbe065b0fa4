/*
 * Turns download callbacks into messages for the task's handler, each carrying the DownloadThread
 * as its obj so the receiver can reach that task's notification and context. Progress goes out as
 * what 1 with the sizes in a Bundle; completion goes out as what 2, but only after the task's row
 * is deleted from the download log.
 */
package cn.solratra.update.common;

import android.os.Bundle;
import android.os.Message;

import cn.solratra.update.core.FileDownloader;

final class DownloadListenerImpl implements ProgressListener {
    private ApkDownloadRunnable callback;
    private final DownloadThread task;
    private final FileDownloader source;
    private final UpdateDataLog dataLog;

    DownloadListenerImpl(ApkDownloadRunnable callback, DownloadThread task, FileDownloader source, UpdateDataLog dataLog) {
        this.callback = callback;
        this.task = task;
        this.source = source;
        this.dataLog = dataLog;
    }

    //完成
    @Override
    public void onFinished() {
        Message message = task.handler.obtainMessage();
        String notifIdText = String.valueOf(UpdatePopupWindow.notifId);
        // The row is keyed by the popup's static notification id, so this removes whichever task
        // that id currently names.
        UpdateDataLog.deleteLog(notifIdText);
        System.out.println("send finished");
        message.what = 2;
        message.obj = task;
        task.handler.sendMessage(message);
    }

    //更新進度
    @Override
    public void onProgress(int downsize) {
        Message message = task.handler.obtainMessage();
        message.obj = task;
        Bundle data = new Bundle();
        // The Bundle keys totalSize and downSize are the ones UpdateHandler reads when it handles
        // what 1.
        data.putInt("totalSize", source.getTotalSize());
        data.putInt("downSize", downsize);
        DebugLog.debug("download", "apkfiledownloadutiles   downsize:  "+downsize+"   total: "+source.getTotalSize());
        message.setData(data);
        message.what = 1;
        task.handler.sendMessage(message);
    }
}
