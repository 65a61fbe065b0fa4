/*
 * Checks connectivity once. When offline it sets the receiver's networkState to -1 and starts a
 * ConnectionPoller on a new thread stored in checkThread. When online it calls onStatusChanged
 * only if the state differs from lastNetworkState.
 */
package cn.solratra.update.common;

import cn.solratra.update.core.NetworkUtils;

final class NetworkCheckThread extends Thread {
	final UpdateReceiver receiver;
	private final UpdateEnv provider;

	NetworkCheckThread(UpdateReceiver receiver, UpdateEnv provider) {
		this.receiver = receiver;
		this.provider = provider;
	}

	public final void run() {
		if (!NetworkUtils.isConnected(provider)) {
			this.receiver.networkState = -1;
			this.receiver.checkThread = new Thread(new ConnectionPoller(this,
					provider));
			this.receiver.checkThread.start();
		} else {
			int currentStatus = NetworkUtils.getNetworkState(provider);
			if (this.receiver.lastNetworkState != currentStatus) {
				this.receiver.lastNetworkState = currentStatus;
				this.receiver.onStatusChanged(currentStatus);
			}
		}
	}
}
