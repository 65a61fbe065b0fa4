package cn.solratra.update.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

public final class UpdateManager {
	private static boolean initialized = true;
	Context context;
	ProgressDialog progressDialog;
	private UpdateManager instance = null;
	private Handler handler;

	public static UpdateManager create() {
		return new UpdateManager();
	}

	private UpdateManager() {
		this.handler = new UpdateMessageHandler(this);
		System.out.println("updatamanager create");
		initialized = true;
	}

}
