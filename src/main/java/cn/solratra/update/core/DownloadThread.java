/*
 * Fetches one block of a file over HTTP with a Range request and writes it at its own offset in
 * the shared ".tmp" file. After each chunk it reports progress to the FileDownloader, which
 * decides when to stop. Threads are numbered from 1, and downloadLength counts bytes already saved
 * for this block, so a restart resumes mid-block.
 */
package cn.solratra.update.core;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.solratra.update.common.DebugLog;

/**
 * 下载一个文件块: 从上次停止的位置起, 写入 FileDownloader 准备的 .tmp 文件
 */
final class DownloadThread extends Thread {
	private final FileDownloader downloader;
	private final URL url;
	private final File saveFile;
	private final int blockSize;
	private final int threadId;
	/**
	 * Volatile because the downloader reads it from other threads while this one writes it.
	 */
	private volatile int downloadLength;
	private volatile boolean finished = false;

	DownloadThread(FileDownloader downloader, URL url, File saveFile, int blockSize, int downloadLength, int threadId) {
		this.downloader = downloader;
		this.url = url;
		this.saveFile = saveFile;
		this.blockSize = blockSize;
		this.downloadLength = downloadLength;
		this.threadId = threadId;
	}

	@Override
	public void run() {
		// A block already complete from an earlier run makes no request at all.
		if (downloadLength >= blockSize) {
			finished = true;
			return;
		}
		try {
			// With blockSize 1000, threadId 2 and 300 bytes saved, startPos is 1300 and endPos
			// 1999, the inclusive end of block 2.
			int startPos = blockSize * (threadId - 1) + downloadLength;
			int endPos = blockSize * threadId - 1;
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(8 * 1000);
			conn.setReadTimeout(16 * 1000);
			conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
			InputStream in = conn.getInputStream();
			// The "rwd" mode writes file content to storage synchronously with each write.
			RandomAccessFile file = new RandomAccessFile(new File(saveFile + ".tmp"), "rwd");
			file.seek(startPos);
			byte[] buffer = new byte[8192];
			int len;
			// Checking isStopped before each read lets a stop take effect within one 8 KB chunk.
			while (!downloader.isStopped() && (len = in.read(buffer)) != -1) {
				file.write(buffer, 0, len);
				downloadLength += len;
				// Progress is saved after every chunk, so an interrupted download resumes from the
				// last written byte.
				downloader.saveThreadProgress(threadId, downloadLength);
				downloader.saveProgress();
				downloader.addDownloaded(len);
			}
			file.close();
			in.close();
			// A download stopped midway is left unfinished even though no error occurred.
			finished = !downloader.isStopped();
		} catch (Exception e) {
			DebugLog.error("DownloadThread", "thread " + threadId + ": " + e);
			// -1 marks a failed block for the downloader; the partial length is discarded.
			downloadLength = -1;
		}
	}

	boolean isFinished() {
		return finished;
	}

	/** 已下载的长度, 出错时为 -1 */
	int getDownloadLength() {
		return downloadLength;
	}
}
