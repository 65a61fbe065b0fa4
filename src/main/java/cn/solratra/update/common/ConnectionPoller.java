/*
 * Polls connectivity every 900 ms for a NetworkCheckThread while its receiver's downloading flag
 * stays true. On the first connected poll it reports getNetworkState to onStatusChanged and clears
 * the flag, which ends the loop.
 */
package cn.solratra.update.common;

import cn.solratra.update.core.NetworkUtils;

final class ConnectionPoller implements Runnable {

    ConnectionPoller(NetworkCheckThread owner, UpdateEnv provider) {
        this.owner = owner;
        this.provider = provider;
    }

    public final void run() {
        try {
            while (owner.receiver.downloading) {
                Thread.sleep(900L);
                if (NetworkUtils.isConnected(provider)) {
                	// 获取网络的连接情况
                    int state = NetworkUtils.getNetworkState(provider);
                    owner.receiver.onStatusChanged(state);
                    owner.receiver.downloading = false;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private NetworkCheckThread owner;
    private final UpdateEnv provider;
}
