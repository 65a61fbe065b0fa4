/*
 * Downloads one URL into a file in a target directory and keeps progress through FileDownLogDao so
 * a later run can resume. The constructor probes the URL once to learn its size and file name and
 * loads the stored per-thread lengths. download then starts DownloadThread workers on blockSize
 * parts, polls them, restarts failed ones and finally renames the .tmp file. threadProgress is a
 * ConcurrentHashMap and addDownloaded is synchronized, so both can be updated from other threads.
 * The thread count is fixed at one, so blockSize equals the whole size.
 */
package cn.solratra.update.core;

import android.content.Context;

import cn.solratra.update.common.DebugLog;
import cn.solratra.update.common.ProgressListener;
import cn.solratra.update.common.UpdateEnvFactory;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FileDownloader {

    private Context context;

    /**
     * Bytes already stored plus bytes added through addDownloaded. download compares it with
     * totalSize and passes it to the listener.
     */
    private int downloadedBytes = 0;

    private int totalSize = 0;

    private String fileName;

    private File targetFile;

    private FileDownLogDao fileLogDao;

    /**
     * Bytes each thread is responsible for, the ceiling of totalSize divided by the thread count.
     */
    private int blockSize;

    private String url;
    /**
     * Poll interval of the monitoring loop in download, 900 ms.
     */
    private int sleepMillis;
    /**
     * Maps a thread id, counted from 1, to the bytes that thread has written.
     */
    private Map<Integer, Integer> threadProgress;
    private DownloadThread threads[];
    private boolean stopped;
    /**
     * Restart count per thread slot; download gives up once a slot goes above 6.
     */
    private int retries[];

    public FileDownloader(Context context, String url, File targetDirectory, String fileName)
        throws IOException {
        threadProgress = new ConcurrentHashMap<Integer, Integer>();
        this.context = context;
        this.url = url;
        sleepMillis = 900;
        fileLogDao = new FileDownLogDao(context);
        DebugLog.debug("FileDownloader", "down url :" + url);
        // Parsed before the proxy branch, so a malformed url throws MalformedURLException even
        // when the proxy path is taken.
        URL downloadUrl = new URL(url);
        if (!targetDirectory.exists()) {
            targetDirectory.mkdirs();
        }
        // 单线程下载
        threads = new DownloadThread[1];
        retries = new int[1];
        HttpURLConnection conn ;
        // 网络类型为 2 时经 10.0.0.172 代理访问,目标主机放在 X-Online-Host 中
		if (NetworkUtils.getNetworkType(UpdateEnvFactory.getEnvironment())==2) {
        	String host="";
        	String path="";
        	int flagIndex = -1;
        	if ((flagIndex=url.indexOf("http://"))>=0) {
				String right = url.substring(flagIndex+7);
				int firstInx = right.indexOf("/");
				if (firstInx>0) {
					host = right.substring(0,firstInx);
					path = right.substring(firstInx);
				} else {
					host = right;
					path = "/";
				}
        	}
        	URL incmwapUrl =new URL("http://10.0.0.172"+path);
        	conn=(HttpURLConnection) incmwapUrl.openConnection();
        	conn.setRequestProperty("X-Online-Host", host);
		}else {
        	conn=(HttpURLConnection) downloadUrl.openConnection();
		}
		
        // Connect timeout 8 s, read timeout 16 s.
        conn.setConnectTimeout(8 * 1000);
        conn.setReadTimeout(16 * 1000);
        conn.setRequestProperty("Accept",
            "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
        conn.setRequestProperty("Accept-Language", "");
        conn.setRequestProperty("Referer", url);
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("User-Agent",
            "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");

        conn.setRequestProperty("Connection", "Keep-Alive");

        conn.connect();
        try {
            // A blank fileName argument means the name comes from the Content-Disposition header
            // or is generated at random.
            if (StringUtils.isBlank(fileName)) {
                this.fileName = parseFileName(conn);
            } else {
                this.fileName = fileName;
            }

            DebugLog.debug("download", "responsecode   : " + conn.getResponseCode());
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                totalSize = conn.getContentLength();
                // A missing Content-Length gives -1, so a download of unknown size is rejected.
                if (totalSize <= 0) {
                    throw new RuntimeException("Unkown file size ");
                }

                targetFile = new File(targetDirectory, this.fileName);
                Map<Integer, Integer> logdata = fileLogDao.loadThreadProgress(url);
                if (logdata.size() > 0) {
                    for (Iterator<Map.Entry<Integer, Integer>> iterator = logdata.entrySet().iterator(); iterator.hasNext();) {
                        Map.Entry<Integer, Integer> entry = iterator.next();
                        threadProgress.put(entry.getKey(), entry.getValue());
                    }

                }

                // Ceiling division: a totalSize of 1001 gives 1001 with one thread and 501 with
                // two.
                blockSize =
                    totalSize % threads.length != 0 ? totalSize / threads.length + 1 : totalSize
                        / threads.length;
                // Stored lengths are summed only when the map has one entry per thread. Otherwise
                // downloadedBytes stays 0 and download resets the map.
                if (threadProgress.size() == threads.length) {
                    for (int i = 0; i < threads.length; i++) {
                        downloadedBytes += threadProgress.get(i + 1);
                    }

                    DebugLog.debug("FileDownloader", "已经下载的长度" + downloadedBytes);
                }
            } else if (conn.getResponseCode() == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                DebugLog.debug("FileDownloader", "server no response ");
                throw new SocketTimeoutException("server no response ");
            } else {
                throw new IOException();
            }
        } finally {
            // The probe connection is used only for its headers and is closed on every path,
            // including the throwing ones.
            conn.disconnect();
        }
    }

    /**
     * Walks the headers by index until getHeaderField returns null. Takes the filename from the
     * first Content-Disposition header that gives a usable name.
     */
    private static String parseFileName(HttpURLConnection httpurlconnection) {
        for (int i = 0;; i++) {
            String headerValue = httpurlconnection.getHeaderField(i);
            if (headerValue == null) {
                break;
            }

            // 状态行没有头名称
            String headerKey = httpurlconnection.getHeaderFieldKey(i);
            if (headerKey != null && "content-disposition".equals(headerKey.toLowerCase())) {
                Matcher m =
                    Pattern.compile(".*filename=\"?([^\";]*)", Pattern.CASE_INSENSITIVE).matcher(headerValue);
                if (m.find()) {
                    String name = m.group(1);
                    // Keeps only the part after the last / or \, so "a/b\c.apk" gives "c.apk". An
                    // empty name, "." or ".." is rejected and the search goes on.
                    name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
                    if (name.length() > 0 && !".".equals(name) && !"..".equals(name)) {
                        return name;
                    }
                }
            }
        }

        // The fallback name is a random UUID with a .tmp suffix.
        return UUID.randomUUID() + ".tmp";
    }

    public int getTotalSize() {
        return totalSize;
    }

    protected synchronized void addDownloaded(int size) {
        downloadedBytes += size;
    }

    protected void saveThreadProgress(int threadid, int downloadLength) {
        threadProgress.put(threadid, downloadLength);
    }

    public boolean download(ProgressListener listener) {
        try {
            // Data goes to the target name plus ".tmp", preallocated to totalSize. The rename at
            // the end gives it the final name.
            RandomAccessFile file =
                new RandomAccessFile(new File(targetFile + ".tmp"), "rw");

            if (totalSize > 0) {
                file.setLength(totalSize);
            }
            file.close();
            URL resourceUrl = new URL(url);
            // Stored progress that does not cover every thread is discarded, and each thread id
            // starts at 0.
            if (threadProgress.size() != threads.length) {
                threadProgress.clear();
                for (int i = 0; i < threads.length; i++) {
                    threadProgress.put(i + 1, 0);
                }
            }

            for (int i = 0; i < threads.length; i++) {
                int position = threadProgress.get(i + 1);

                // A thread starts only if its part is incomplete. A finished part leaves a null
                // slot that the polling loop skips.
                if (position < blockSize && downloadedBytes < totalSize) {
                    threads[i] =
                        new DownloadThread(this, resourceUrl, targetFile, blockSize,
                            threadProgress.get(i + 1), i + 1);
                    threads[i].setPriority(Thread.MAX_PRIORITY);
                    threads[i].start();

                    continue;
                }
                threads[i] = null;
            }

            // The rows for this url are replaced by the current map, so saveProgress later has
            // rows to update.
            fileLogDao.deleteThreadProgress(url);
            fileLogDao.saveThreadProgress(url, threadProgress);
            boolean isFinished = true;
            // isFinished here means "still running". The loop goes on while any live worker is
            // unfinished and stopped is false.
            while (isFinished && !stopped) {
                Thread.sleep(sleepMillis);
                isFinished = false;
                for (int i = 0; i < threads.length; i++) {
                    if (threads[i] == null || threads[i].isFinished()) {
                        continue;
                    }
                    // 线程出错时重新启动,超过重试次数则放弃
                    if (threads[i].getDownloadLength() == -1) {
                        retries[i] += 1;
                        threads[i] =
                            new DownloadThread(this, resourceUrl, targetFile, blockSize,
                                threadProgress.get(i + 1), i + 1);
                        threads[i].setPriority(7);
                        threads[i].start();
                    }
                    // On the seventh restart of a slot, download returns false and leaves the temp
                    // file and stored progress in place.
                    if (retries[i] > 6) {
                        return false;
                    }
                    isFinished = true;
                }
                if (listener != null) {
                    listener.onProgress(downloadedBytes);
                }
            }

            // isFinished is false here only when every worker finished. The rows for the url are
            // then dropped and onFinished follows the rename.
            if (!isFinished) {
                new File(targetFile + ".tmp").renameTo(new File(targetFile
                    .getParent(), fileName));
                fileLogDao.deleteThreadProgress(url);
                if (listener != null) {
                    listener.onFinished();
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any exception is logged together with the url, and download returns false.
            DebugLog.error("FileDownloader", e.toString() + "downloadUrl:"
                + url);
        }
        return false;
    }

    public String getUrl() {
        return url;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Writes the current threadProgress over the rows that download inserted.
     */
    protected synchronized void saveProgress() {
        fileLogDao.updateThreadProgress(url, threadProgress);
    }
}
