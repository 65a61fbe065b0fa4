/*
 * Checks the signature carried inside a payment answer string and reports one of three codes:
 * invalid parameter, failed check or verified. The constructor stores the answer; checkSign finds
 * the text between "result={" and the last closing brace, splits it into signed content and
 * signature, and verifies them with SHA1-with-RSA against the class's public key.
 */
package cn.solratra.iap.pay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 校验支付宝返回结果的签名
 */
public final class ResultChecker {
	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	/** 支付服务的 RSA 公钥 (X.509, Base64): 本项目不持有, 所以没有签名能通过校验 */
	private static final String SERVICE_PUBLIC_KEY = "";

	private final String answer;

	public ResultChecker(String answer) {
		this.answer = answer;
	}

	/** 1: 结果内容的签名校验失败; 没有内容(取消, 失败)时不校验 */
	public int checkSign() {
		// When "result={" is absent, indexOf gives -1, so start is 7, below the marker length 8,
		// and the answer is invalid; for "resultStatus={6000};memo={};result={}" start lands on
		// the final '}', so end equals start and it is invalid too.
		int start = answer.indexOf("result={") + "result={".length();
		int end = answer.lastIndexOf('}');
		if (start < "result={".length() || end <= start) {
			return RESULT_INVALID_PARAM;
		}
		String content = answer.substring(start, end);
		try {
			// The signed part is everything before "&sign_type="; the signature is the text after
			// "&sign=\"" up to, but not including, the last character, which is its closing quote.
			String signedContent = content.substring(0, content.indexOf("&sign_type="));
			String sign = content.substring(content.indexOf("&sign=\"") + "&sign=\"".length(), content.length() - 1);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(SERVICE_PUBLIC_KEY, Base64.DEFAULT))));
			signature.update(signedContent.getBytes("UTF-8"));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT)) ? RESULT_CHECK_SIGN_SUCCEED : RESULT_CHECK_SIGN_FAILED;
		} catch (Exception e) {
			// A missing marker makes substring throw, so malformed content ends here as a failed
			// check, not as an invalid parameter.
			return RESULT_CHECK_SIGN_FAILED;
		}
	}
}
