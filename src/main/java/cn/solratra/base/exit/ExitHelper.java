package cn.solratra.base.exit;

import cn.solratra.base.ApplicationAppContext;

import com.umeng.analytics.MobclickAgent;

/**********************************************************************************************************
 * work to do before the process ends
 * 
 **********************************************************************************************************
 */
public final class ExitHelper {

	/**
	 * called right before the process is killed: saves the analytics data, as the analytics package asks
	 */
	public static void beforeExit() {
		// Needs onCreate to have set the instance; call it before the process is killed, or the
		// unsaved analytics data is lost.
		MobclickAgent.onKillProcess(ApplicationAppContext.getInstance());
	}
}
