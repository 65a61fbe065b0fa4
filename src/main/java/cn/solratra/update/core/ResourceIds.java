/*
 * Singleton holding the integer ids of the update UI's layouts, drawables and views, looked up by
 * name at runtime in the host package's resources. init must run before any field is read, and
 * until then every id is 0. A name the package lacks also leaves its field 0, since getIdentifier
 * returns 0 when nothing matches.
 */
package cn.solratra.update.core;

import cn.solratra.update.common.SystemContext;

public final class ResourceIds {
	public int failedDrawableId;
	public int failedImageId;
	public int windowLayoutId;
	public int progressLayoutId;
	public int failedLayoutId;
	public int noSdcardDrawableId;
	public int title1Id;
	public int title2Id;
	public int contentId;
	public int updateButtonId;
	public int cancelButtonId;
	public int retryButtonId;
	public int progressBarId;
	public int progressTextId;
	public int progressButtonId;
	public int errorTitleId;
	public int errorContentId;
	private SystemContext updateContext;
	
	/**
	 * Resolves a name of the given resource type against the package of the stored context, so it
	 * needs updateContext set by init first.
	 */
	private int getResId(String type,String name){		
        return updateContext.getContext().getResources().getIdentifier(name, type, updateContext.getContext().getPackageName());
	}

	private static ResourceIds instance;
	public static ResourceIds getInstance(){
		if (instance==null) {
			instance = new ResourceIds();
		}
		return instance;
	}

	private  ResourceIds(){}
 	
	/**
	 * 初始化资源,包括drawable\id等
	 */
	public void init(SystemContext context){
		// The context must be stored before any getResId call below.
		updateContext = context;
		failedLayoutId=getResId("layout", "wap3_update_failed");
		progressLayoutId=getResId("layout", "wap3_update_progress");
		windowLayoutId=getResId("layout", "wap3_update_window");
		
		failedDrawableId = getResId("drawable","update_failed");
		noSdcardDrawableId = getResId("drawable","update_no_sdcard");

		title1Id = getResId("id", "wap3_update_tv_title1");
		title2Id = getResId("id", "wap3_update_tv_title2");
		
		contentId = getResId("id", "wap3_update_tv_content");
		updateButtonId = getResId("id", "update_btn_update"); 
		cancelButtonId = getResId("id", "update_btn_cancle");

		retryButtonId = getResId("id", "update_btn_retry");
		
		failedImageId = getResId("id", "update_img_failed");
		
		progressButtonId = getResId("id", "update_btn_progress"); 
		progressBarId = getResId("id", "update_progressbar"); 
		progressTextId = getResId("id", "update_tv_progress");

		errorTitleId = getResId("id", "wap3_update_tv_errortitle"); 
		errorContentId = getResId("id", "wap3_update_tv_errorcontent"); 
 	}
}
