/*
 * Callback pair that reports a downloaded size and the end of a download.
 */
package cn.solratra.update.common;

public interface ProgressListener {

	public void onProgress(int downLoadedSize);

	public void onFinished();
}
