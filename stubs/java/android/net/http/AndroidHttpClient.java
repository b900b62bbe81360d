// Stand-in of android.net.http.AndroidHttpClient, which android-all 15 no longer holds: it hands
// on to Apache HttpClient 4.5 with the given user agent.
package android.net.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

public final class AndroidHttpClient {
    public static HttpClient newInstance(String userAgent) {
        DefaultHttpClient client = new DefaultHttpClient();
        client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
        return client;
    }
}
