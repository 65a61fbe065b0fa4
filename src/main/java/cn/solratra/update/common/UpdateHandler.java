/*
 * Applies download state messages to the task's notification and to the shared popup: what 0 is a
 * failure, 1 a progress update and 2 a finished download. Each message's obj must be the
 * DownloadThread whose notification, context, file name and URL are used. In each of these cases
 * the notification is posted under the popup's static notification id. A finished download also
 * hands the saved APK's package name to the notification service and opens the system installer.
 */
package cn.solratra.update.common;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import cn.solratra.update.config.UpdateConfig;
import cn.solratra.update.core.ApkParser;
import cn.solratra.update.core.UpdateInfo;

import java.io.File;
import java.text.DecimalFormat;

final class UpdateHandler extends Handler {
    private Notification notification;
    private NotificationManager notificationManager;
    private DownloadThread task;
    /**
     * The task and its notification are replaced on every message, while the notification manager
     * is fetched once and cached for later messages.
     */
    @Override
    public void handleMessage(Message msg) {
        task = (DownloadThread) msg.obj;
        notification = task.notification;
        if (notificationManager == null) {
            notificationManager = (NotificationManager) task.context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        NotificationResources notifResources = NotificationResources.getInstance();
        switch (msg.what) {
            //下载失败
            case 0:
                // Reason 1001 selects the download-failed image in the popup;
                // UpdatePopupWindow.instance must already be set when this message arrives.
                DebugLog.debug("update", "down failed");
                //显示界面
                UpdatePopupWindow.instance.showFailedWindow(1001);
                notification.contentView.setTextViewText(notifResources.getTitleTextId(), task.fileName + "下载失败");
                notification.icon = notifResources.getFailDrawableId();
                notification.contentView.setTextViewText(notifResources.getProgressTextId(), "下载过程出错 请点击重试");
                notification.contentView.setImageViewResource(notifResources.getStateIconId(), notifResources.getRefreshDrawableId());
                // Resetting flags to 0 clears any earlier flag such as no-clear, so the failure
                // notice can be dismissed, and auto-cancel removes it when tapped.
                notification.flags = 0;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                Intent intent = new Intent();
                intent.setAction("cn.solratra.update.redownload");
                intent.putExtra("notifId", UpdatePopupWindow.notifId);// 通知栏的id
                intent.putExtra("downUrl", task.url);// 需要下载的url
                intent.putExtra("appName", task.fileName);// 应用的推广名字
                // Tapping sends a redownload broadcast with the id, URL and name. Using the
                // notification id as request code keeps one pending intent per notification, and
                // FLAG_UPDATE_CURRENT replaces its extras.
                PendingIntent contentIntent = PendingIntent.getBroadcast(task.context, UpdatePopupWindow.notifId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.contentIntent = contentIntent;
                notificationManager.notify(UpdatePopupWindow.notifId, notification);
                //清除数据
                UpdateDataLog updateNotifData = new UpdateDataLog(task.context);
                UpdateDataLog.deleteLog(UpdatePopupWindow.notifId + "");
                Intent i = new Intent(task.context, UpdateNotifiService.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                task.context.startService(i);
                break;
            //进度更新
            case 1:
                DebugLog.debug("update", "updatewindow MSG_DOWN_PROGRESSING");
                Bundle data = msg.getData();
                // The percentage is downSize over totalSize in float: 512 of 2048 bytes gives
                // 25.00 in the text and 25 on the bar. A totalSize of 0 gives Infinity (or NaN
                // when downSize is also 0), which the int cast turns into Integer.MAX_VALUE (or
                // 0).
                int totalSize = data.getInt("totalSize");
                int downSize = data.getInt("downSize");
                DecimalFormat df = new DecimalFormat("0.00");
                notification.contentView.setTextViewText(notifResources.getTitleTextId(), task.fileName + "正在下载中");
                notification.contentView.setTextViewText(notifResources.getProgressTextId(), "进度:" + df.format(((float) downSize / totalSize) * 100) + "%  稍后提示安装");
                notification.contentView.setImageViewResource(notifResources.getStateIconId(), notifResources.getDownloadDrawableId());
                notificationManager.notify(UpdatePopupWindow.notifId, notification);


                DebugLog.debug("update", "updatewindow MSG_DOWN_PROGRESSING + updatewindow.instance" + UpdatePopupWindow.instance);
                // The in-window bar is updated only for a popup built with its layout; the
                // notification is updated either way.
                if (UpdatePopupWindow.instance.showLayout) {
                    UpdatePopupWindow.instance.setProgress((int) (((float) downSize / totalSize) * 100));

                }
                break;
            //下载成功
            case 2:
                UpdatePopupWindow.instance.dismiss();
                UpdateConfig config = UpdateConfig.getInstance();
                // In forced-update mode the popup's static context is cast to Activity and
                // finished, so that context must be an Activity.
                if(config.getForceUpdate()==1){
                    ((Activity)UpdatePopupWindow.context).finish();
                }
                // 直接安装
                UpdateEnv env = UpdateEnvFactory.getEnvironment();
                UpdateConfig updateConfig = UpdateConfig.getInstance();
                String filename = updateConfig.getFileName();
                // Adds the default sound to the finish alert and swaps the icons and texts to the
                // done state.
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.icon = notifResources.getDoneDrawableId();
                notification.tickerText = task.fileName + "下载完成";
                notification.contentView.setImageViewResource(notifResources.getFinishIconViewId(), notifResources.getFinishDrawableId());
                notification.contentView.setTextViewText(notifResources.getTitleTextId(), task.fileName + "下载完成");
                notification.contentView.setTextViewText(notifResources.getProgressTextId(), "点击立刻启动安装");
                notification.contentView.setImageViewResource(notifResources.getStateIconId(), notifResources.getSettingsDrawableId());
                Intent serverIntent = new Intent(task.context, UpdateNotifiService.class);
                // The path is external storage, a slash, saveDir and fileName. saveDir is expected
                // to end in a slash, as startDownload sets it, so with saveDir app/ and fileName
                // a.apk the path ends in /app/a.apk.
                serverIntent.putExtra("filePath", Environment.getExternalStorageDirectory() + "/" + updateConfig.getSaveDir() + updateConfig.getFileName());
                serverIntent.putExtra("fileName", updateConfig.getAppName());
                serverIntent.putExtra("notifId", UpdatePopupWindow.notifId);
                // Flag 100 marks this as the finished-download request, distinct from the 101 and
                // 102 flags sent elsewhere in this code.
                serverIntent.putExtra("flag", 100);
                DebugLog.debug("download", "APKfiledownloaderUtil   filename:  " + filename);
                serverIntent.putExtra("notification", notification);
                notification.contentIntent = PendingIntent.getService(task.context, UpdatePopupWindow.notifId, serverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Flags are reset so that only no-clear remains: the finished notification stays
                // until tapped, unlike the auto-cancelling failure notice.
                notification.flags = 0;
                notification.flags |= Notification.FLAG_NO_CLEAR;
                notificationManager.notify(UpdatePopupWindow.notifId, notification);

                DebugLog.debug("update", "updatewindow  app path:" + Environment.getExternalStorageDirectory() + "/" + updateConfig.getSaveDir() + updateConfig.getFileName());
                UpdateInfo info = ApkParser.parseApk(env, Environment.getExternalStorageDirectory() + "/" + updateConfig.getSaveDir() + updateConfig.getFileName());
                // A null parse result skips package tracking but not the install attempt below.
                if (info != null) {
                    // When the service is not running, the package name is delivered in a flag 101
                    // start intent; otherwise it is written straight into the running service's
                    // notifications map under the same id.
                    if (UpdateNotifiService.instance == null) {
                        Intent packageIntent = new Intent(task.context, UpdateNotifiService.class);
                        packageIntent.putExtra("flag", 101);
                        packageIntent.putExtra("notifId", UpdatePopupWindow.notifId);
                        packageIntent.putExtra("pkgName", info.getPackageName());
                        task.context.startService(packageIntent);
                    } else {
                        UpdateNotifiService.instance.notifications.put(UpdatePopupWindow.notifId, info.getPackageName());
                    }
                }
                // Opens the system package installer on the file URI; any failure, such as no
                // activity to handle it, is printed and ignored.
                try {
                    Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + updateConfig.getSaveDir() + updateConfig.getFileName()));
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    task.context.startActivity(installIntent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            default:
                break;
        }

    }
}
