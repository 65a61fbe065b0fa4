/*
 * Turns checkUpdate's result code into UI on the manager's handler thread. The dialog is dismissed
 * first for every code; 0 opens an UpdatePopupWindow centred over the activity, and 1 and 2 show
 * short toasts.
 */
package cn.solratra.update.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

final class UpdateMessageHandler extends Handler {
	private UpdateManager owner;

	UpdateMessageHandler(UpdateManager manager) {
		owner = manager;
	}

	public final void handleMessage(Message msg) {
		if (owner.progressDialog != null && owner.progressDialog.isShowing())
			owner.progressDialog.dismiss();
		switch (msg.what) {
		default:
			break;

		case 0:
			// owner.context must be an Activity here, since the popup anchors to its window's
			// decor view.
			new UpdatePopupWindow(owner.context)
					.showAtLocation(((Activity) owner.context).getWindow()
							.getDecorView(), Gravity.CENTER, 0, 20);
			break;

		case 1:
			Toast.makeText(owner.context, "已经是最新", Toast.LENGTH_SHORT).show();
			break;

		case 2:
			Toast.makeText(owner.context, "连接超时", Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
