package cn.solratra.base.net;

import cn.solratra.update.common.DebugLog;
import cn.solratra.update.core.StringUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**********************************************************************************************************
 * this class is used as a data structure (struct) to hold all related information of a download task
 *  
 * 
 **********************************************************************************************************
 */
public final class DownloadTask {
	
	private int    	downloadedSize	= 0;		// downloaded data size
	private int    	totalSize 		= 0;		// downloaded pack size
	private String 	userAgent		= ""; 		// user agent
	private String 	url 			= ""; 		// url string
	private URL    	urlObject		= null;		// url object
	private String 	saveDir 		= ""; 		// local save dir
	private String 	fileName 		= ""; 		// local file name
	private File   	file			= null;		// local file object
	private int    	retryCount		= 0;		// current retry count
	private int    	maxRetries		= 0;		// maximum retry count
	private boolean cancelled		= false; 	// cancel flag
	private int    	threadCount		= 1;	   	// download thread count
	private int    	maxThreads		= 1;		// downloader thread count
	
	/** used to identify download task */
	private String  tag			= "";
	
	/** download progress */
	private int 	progress	= 0;
	
	/** current download speed */
	private int 	speed		= 0;
	
	/** error code of error occurs during downloading */
	private int 	errorCode	= 0;
	
	/** pause flag */
	private boolean paused 		= false;

	/** download task finished flag */
	private boolean finished 	= false;
	
	/** current download task state */
	private int 	state		= 0;
	
	/**
	 * ctor
	 */
	public DownloadTask() {
	}
	
	/**
	 * ctor
	 * @param url      : url to download
	 * @param saveDir  : local saving path
	 * @param fileName : local file name
	 */
	public DownloadTask(String url, String saveDir, String fileName) {
		if (StringUtils.isBlank(url) || StringUtils.isBlank(saveDir) || StringUtils.isBlank(fileName)) {
			throw new IllegalArgumentException();
		}
		
		this.url = url;
		try {
			this.urlObject = new URL(this.url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new IllegalArgumentException();
		}

		this.saveDir = saveDir;
		this.fileName = fileName;
		this.file = new File(this.saveDir, this.fileName);
		
        //check download dir 
        try {
            File root = new File(this.saveDir);
            if (!root.exists()) {
                root.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error("BaseLib", e.getMessage());
        }
	}

	/**
	 * get {@link File}
	 * @return file : local file object
	 */
	public File getFile() {
		return this.file;
	}
}
