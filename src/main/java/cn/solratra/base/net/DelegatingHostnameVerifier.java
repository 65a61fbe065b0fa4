package cn.solratra.base.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**********************************************************************************************************
 * http connection host name verifier, hands the check to the verifier that was the default when it was created 
 *  
 * 
 **********************************************************************************************************
 */
final class DelegatingHostnameVerifier implements HostnameVerifier {
    private final HostnameVerifier delegate = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return delegate.verify(hostname, session);
    }
}
