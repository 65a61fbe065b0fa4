/*
 * Shows the full-screen update prompt and drives the download it starts. A button tap goes through
 * onClick to startDownload. That method either reopens an already-saved APK of the expected
 * version and signature, or posts a waiting notification, logs the task and starts one
 * DownloadThread wired to the shared UpdateHandler. The handler reaches back into this class
 * through static fields holding the latest window, its context and the current notification id, so
 * these describe the most recently constructed window and task.
 */
package cn.solratra.update.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.solratra.update.config.UpdateConfig;
import cn.solratra.update.core.ApkParser;
import cn.solratra.update.core.ResourceIds;
import cn.solratra.update.core.StringUtils;
import cn.solratra.update.core.UpdateInfo;

import java.io.File;
import java.util.Arrays;
import java.util.UUID;

//升级显示等浮动框
public final class UpdatePopupWindow extends PopupWindow implements View.OnClickListener, UpdateCallback {
    private TextView progressText;
    private ProgressBar progressBar;
    private ResourceIds layoutIds;
    /**
     * Static, so one download thread is tracked across every window; startDownload does nothing
     * while it is alive.
     */
    private static DownloadThread downloadThread;
    /**
     * Assigned by each constructor, so it names the most recently built window; UpdateHandler
     * depends on it.
     */
    public static UpdatePopupWindow instance = null;
    private float density;
    static Context context;
    /**
     * Id of the current task's notification; the handler posts its status updates under it, and
     * retry reuses it.
     */
    static int notifId;
    /**
     * False means the window was built without its layout, so showFailedWindow does nothing and
     * the handler skips the in-window progress bar.
     */
    boolean showLayout;

    private UpdateConfig config;
    private static ApkDownloadRunnable downloadRunnable = null;
    /**
     * A single handler shared by every download thread this class starts.
     */
    private static Handler handler = new UpdateHandler();

    public UpdatePopupWindow(Context context) {
        this(context, true);
    }

    public UpdatePopupWindow(final Context context, boolean showLayout) {
        super(context);

        this.context = context;
        config = UpdateConfig.getInstance();
        this.instance = this;
        this.showLayout = showLayout;
        if (showLayout) {
            // layoutIds is an instance field, so it is null at this point in every construction,
            // and the environment and resource ids are initialised each time.
            if (layoutIds == null) {
                layoutIds = ResourceIds.getInstance();
                UpdateEnv env = UpdateEnvFactory.getEnvironment();
                env.setContext(context.getApplicationContext());
                env.init();
                ResourceIds.getInstance().init(env);
            }
            layoutIds = ResourceIds.getInstance();
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(layoutIds.windowLayoutId, null);
            Resources res = context.getResources();

            setAnimationStyle(android.R.style.Animation_Dialog);
            // The window is sized to the full display in pixels so it covers the screen; with
            // focus on and outside touches off, taps outside it are not taken as a dismissal.
            int width = res.getDisplayMetrics().widthPixels;
            int height = res.getDisplayMetrics().heightPixels;
            density = res.getDisplayMetrics().density;
            setWidth(width);
            setHeight(height);
            setContentView(layout);

            setFocusable(true);
            setBackgroundDrawable(null);
            setOutsideTouchable(false);

            TextView title1 = (TextView) layout.findViewById(layoutIds.title1Id);
            title1.setText("发现有新版本，请升级");
            TextView title2 = (TextView) layout.findViewById(layoutIds.title2Id);
            title2.setText("新版本特性");
            TextView content = (TextView) layout.findViewById(layoutIds.contentId);
            content.setText(UpdateConfig.getInstance().getDescription());
            Button dialogButton = (Button) layout.findViewById(layoutIds.updateButtonId);
            // Tags drive onClick: 1 starts a download, 2 cancels, 3 sends the download to the
            // background and 4 retries.
            dialogButton.setTag(1);
            dialogButton.setOnClickListener(this);
            dialogButton.setText("升级新版本");

            Button cancelButton = (Button) layout.findViewById(layoutIds.cancelButtonId);
            cancelButton.setTag(2);
            cancelButton.setOnClickListener(this);
            cancelButton.setText("暂不");

            //强制升级时隐藏取消按钮
            if (config.getForceUpdate() == 1) {
                cancelButton.setVisibility(View.GONE);
                dialogButton.setText("马上升级为新版本");
            }
        }
    }

    public static UpdatePopupWindow getInstance() {
        return instance;
    }

    /**
     * Replaces the window's content with the failure layout, centred with 16 dp side margins (32
     * px at density 2). Reason 1001 is a download failure and 1002 a missing memory card; other
     * codes keep the layout's default image and text.
     */
    final void showFailedWindow(int flagFailedReason) {
        DebugLog.debug("update", "showFailedWindow() flagFailedReason: " + flagFailedReason);
        if (showLayout) {
            LinearLayout failedWindow = (LinearLayout) LayoutInflater.from(context).inflate(layoutIds.failedLayoutId, null);
            RelativeLayout layout = (RelativeLayout) getContentView();
            layout.removeAllViews();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.setMargins((int) (16 * density), 0, (int) (16 * density), 0);
            failedWindow.setLayoutParams(params);
            layout.addView(failedWindow);
            Button retryButton = (Button) failedWindow.findViewById(layoutIds.retryButtonId);
            // Retry gets tag 4 and cancel gets tag 2, matching the cases in onClick.
            retryButton.setOnClickListener(this);
            retryButton.setTag(4);
            Button cancelButton = (Button) failedWindow.findViewById(layoutIds.cancelButtonId);
            cancelButton.setOnClickListener(this);
            cancelButton.setTag(2);
            ImageView failedImageView = (ImageView) failedWindow.findViewById(layoutIds.failedImageId);
            if (flagFailedReason == 1001) {
                failedImageView.setImageResource(layoutIds.failedDrawableId);
            } else if (flagFailedReason == 1002) {
                failedImageView.setImageResource(layoutIds.noSdcardDrawableId);
                TextView errorTitle = (TextView) failedWindow.findViewById(layoutIds.errorTitleId);
                errorTitle.setText("您真的插入内存卡了？");
                TextView errorContent = (TextView) failedWindow.findViewById(layoutIds.errorContentId);
                errorContent.setText("请插入内存卡重新再试");
            }
        }
    }

    //已下载的安装包须与本应用签名相同才直接安装
    private static boolean isSignedAsApp(File apk) {
        // Arrays.equals compares the signature arrays element by element and in order, so the
        // archive must carry exactly this app's signatures. An unparseable archive or a missing
        // own package yields false.
        PackageManager pm = context.getPackageManager();
        PackageInfo apkInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        try {
            return apkInfo != null && Arrays.equals(apkInfo.signatures, pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True only between the thread's start and the end of its run.
     */
    public static boolean isDownloading() {
        if (downloadThread != null && downloadThread.isAlive()) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public final void onClose() {
        UpdateManager.onClose();
    }


    /**
     * Expects 0 to 100, the bar's max. progressBar and progressText exist only after startDownload
     * has shown the progress layout.
     */
    public final void setProgress(int progress) {
        progressBar.setProgress(progress);
        progressText.setText("升级已完成: " + progress + " %");
    }


    public final void startDownload(int notifid, String url, String appName, boolean showProgressWindow) {
        // If a download thread is still alive, the whole call does nothing.
        if (downloadThread == null || (downloadThread != null && !downloadThread.isAlive())) {
            UpdateEnv env = UpdateEnvFactory.getEnvironment();
            NotificationResources notifResources = NotificationResources.getInstance();
            notifResources.init(env);
            env.init();
            String sdCardState = Environment.getExternalStorageState();
            // Without mounted external storage no download starts, and the window switches to the
            // no-card failure view.
            if (!sdCardState.equals(Environment.MEDIA_MOUNTED)) {
                showFailedWindow(1002);
            } else {
                if (StringUtils.isBlank(config.getFileName())) {
                    // The file name is taken from the URL. For .../files/app.apk?v=3 the part
                    // after the last slash is app.apk?v=3, and cutting at the question mark leaves
                    // app.apk. A URL with no slash keeps the whole string, since lastIndexOf gives
                    // -1 and the cut starts at 0.
                    String fileName = config.getDownloadUrl();
                    fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
                    int queryIndex = fileName.indexOf("?");
                    if (queryIndex != -1) {
                        fileName = fileName.substring(0, queryIndex);
                    }
                    //如果不以apk結尾
                    if (!fileName.toLowerCase().endsWith(".apk")) {
                        // A name not ending in .apk, ignoring case, is replaced by a random UUID
                        // plus .apk; storing it in config keeps the same name for later calls.
                        fileName = UUID.randomUUID() + ".apk";
                    }
                    config.setFileName(fileName);
                }
                //以包名作为保存目录
                if (StringUtils.isBlank(config.getSaveDir())) {

                    // The save directory is the last segment of the package name plus a slash, so
                    // com.example.app gives app/. A name without dots is used whole, and a null
                    // name falls back to update/.
                    String packageName = env.getContext().getPackageName();
                    if (packageName != null) {
                        int lastSplitIdx = packageName.lastIndexOf(".");
                        if (lastSplitIdx != -1) {
                            config.setSaveDir(packageName.substring(lastSplitIdx + 1) + "/");
                        } else {
                            config.setSaveDir(packageName + "/");
                        }
                    } else {
                        config.setSaveDir("update/");
                    }

                }

                // This is the same path that UpdateHandler rebuilds from config after the download
                // finishes.
                File downloadedFile = new File(Environment.getExternalStorageDirectory() + "/" + config.getSaveDir() + config.getFileName());
                if (downloadedFile.exists()) {
                    UpdateInfo apkInfo = ApkParser.parseApk(env, downloadedFile.getAbsolutePath());
                    // An existing file is reused only if it parses, its version code equals the
                    // configured one and its signatures match this app. Then the installer opens,
                    // the window closes and nothing is downloaded. If the installer cannot be
                    // started, the code falls through to a fresh download.
                    if(apkInfo != null && apkInfo.getVersionCode()==config.getVersionCode() && isSignedAsApp(downloadedFile)){
                    try {
                        Uri uri = Uri.fromFile(downloadedFile);
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(installIntent);
                        dismiss();
                        return;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } }
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The notification starts in the waiting state; tapping it sends flag 102 with the
                // id, URL and name to the notification service.
                Notification notification = new Notification(notifResources.getDownloadDrawableId(), "准备下载，请稍后...", System.currentTimeMillis());
                notification.contentView = new RemoteViews(context.getPackageName(), notifResources.getLayoutId());
                notification.contentView.setImageViewResource(notifResources.getFinishIconViewId(), env.getAppIconId());
                notification.contentView.setTextViewText(notifResources.getTitleTextId(), appName + " 等待中...");
                notification.contentView.setTextViewText(notifResources.getProgressTextId(), "上一个任务完成后自动开始");
                notification.contentView.setImageViewResource(notifResources.getStateIconId(), notifResources.getWaitDrawableId());

                //点击通知开始下载
                Intent serverIntent = new Intent(context, UpdateNotifiService.class);
                serverIntent.putExtra("flag", 102);
                serverIntent.putExtra("notifId", notifid);
                serverIntent.putExtra("downUrl", config.getDownloadUrl());
                serverIntent.putExtra("appName", appName);
                notification.contentIntent = PendingIntent.getService(context, notifid, serverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // No-clear keeps the notification up while the task is pending.
                notification.flags |= Notification.FLAG_NO_CLEAR;
                // Order matters here: cancel uses the previous static id, so the old task's
                // notification is removed before the new id replaces it and is posted.
                notificationManager.cancel(notifId);
                UpdatePopupWindow.notifId = notifid;
                notificationManager.notify(notifId, notification);

                // The runnable is created once and shared by every later thread.
                if (downloadRunnable == null) {
                    downloadRunnable = new ApkDownloadRunnable(this);
                }
                if (downloadThread == null || (downloadThread != null && !downloadThread.isAlive())) {
                    // Constructing the log first guarantees that the static database manager
                    // exists before insertLog locks on it; the row records the new notification id
                    // and the configured URL.
                    UpdateDataLog updateNotifData = new UpdateDataLog(context);
                    UpdateDataLog.insertLog(notifid,config.getDownloadUrl());
                    // The thread carries the shared handler and the notification, which
                    // DownloadListenerImpl and UpdateHandler read back from it.
                    downloadThread = new DownloadThread(this, context, downloadRunnable,
                            handler, downloadedFile, url, appName, notification);
                    downloadThread.start();

                    if (showProgressWindow) {
                        // The prompt content is swapped for the progress layout, laid out like the
                        // failure view.
                        LinearLayout proWindow = (LinearLayout) LayoutInflater.from(context).inflate(layoutIds.progressLayoutId, null);
                        RelativeLayout layout = (RelativeLayout) getContentView();
                        layout.removeAllViews();
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        params.setMargins((int) (16 * density), 0, (int) (16 * density), 0);
                        proWindow.setLayoutParams(params);
                        layout.addView(proWindow);
                        Button dialogButton = (Button) proWindow.findViewById(layoutIds.progressButtonId);
                        dialogButton.setOnClickListener(this);
                        dialogButton.setTag(3);
                        // In forced-update mode the background button is made unclickable, so it
                        // cannot close the window during the download.
                        if (config.getForceUpdate() == 1) {
                            dialogButton.setText("升级过程中无法取消，请稍等。");
                            dialogButton.setClickable(false);
                        } else {
                            dialogButton.setText("进入后台升级，稍后提示安装。");
                        }
                        // These are the only assignments of progressBar and progressText, and
                        // setProgress relies on them.
                        progressBar = (ProgressBar) proWindow.findViewById(layoutIds.progressBarId);
                        progressBar.setMax(100);
                        progressText = (TextView) proWindow.findViewById(layoutIds.progressTextId);
                        progressText.setText("");
                    }
                }
            }
        }
    }


    @Override
    public final void onClick(View v) {
        switch ((Integer) v.getTag()) {
            case 1:
                // The new notification id is the current time cast to int, keeping its low 32
                // bits, so it may be negative.
                startDownload((int) System.currentTimeMillis(), config.getDownloadUrl(), config.getAppName(), true);
                break;
            case 2:
                // Cancelling a forced update kills the whole process instead of closing the
                // window.
                if (config.getForceUpdate() == 1) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                } else {
                    dismiss();
                }
                break;
            case 3:
                dismiss();
                break;
            case 4:
                // Retry reuses the current notification id, so the failed notification is replaced
                // rather than duplicated.
                startDownload(notifId, config.getDownloadUrl(), config.getAppName(), true);
                break;
            default:
                break;
        }
    }


}
