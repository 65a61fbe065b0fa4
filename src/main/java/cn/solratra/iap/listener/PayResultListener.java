/*
 * Receives the outcome of a purchase, keyed by the product index.
 */
package cn.solratra.iap.listener;

/**
 * 支付结果回调
 */
public interface PayResultListener {

	void onIapPaySuccessed(int index);

	void onIapPayFailed(int index);
}
