/*
 * Stand-in for the Alipay plug-in payment service, a billing service that is not rebuilt here.
 * It answers an order as the service does: "resultStatus={...};memo={...};result={...}".
 * It answers unpaid (6001, the payment left) unless a test has called setPaid(true); then it answers
 * 9000 with the order signed under an RSA key of its own, as the service signs with its key.
 */
package com.alipay.android.app.sdk;

import android.util.Base64;

import java.security.KeyPairGenerator;
import java.security.Signature;

public final class AliPay {
	private static boolean paid = false;

	public static void setPaid(boolean paid) {
		AliPay.paid = paid;
	}

	public String pay(String orderInfo) {
		if (!paid) {
			return "resultStatus={6001};memo={操作已经取消。};result={}";
		}
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(generator.generateKeyPair().getPrivate());
			String content = orderInfo + "&success=\"true\"";
			signature.update(content.getBytes("UTF-8"));
			String sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
			return "resultStatus={9000};memo={};result={" + content + "&sign_type=\"RSA\"&sign=\"" + sign + "\"}";
		} catch (Exception e) {
			return "resultStatus={4000};memo={" + e + "};result={}";
		}
	}
}
