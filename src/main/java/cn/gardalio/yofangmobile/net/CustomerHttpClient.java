/*
 * Lazily builds one shared Apache HttpClient and hands the same instance to every caller.
 */
package cn.gardalio.yofangmobile.net;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * 整个应用共用的一个线程安全的HttpClient
 */
@SuppressWarnings("deprecation")
public class CustomerHttpClient
{
	private static HttpClient customerHttpClient;
	
	private CustomerHttpClient()
	{
	}
	
	/**
	 * synchronized so that two threads calling at once cannot both see null and build two clients;
	 * the first call creates the client and every later call reuses it.
	 */
	public static synchronized HttpClient getHttpClient()
	{
		if (customerHttpClient == null)
		{
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			// UTF-8 becomes the default content charset for request entities that do not set their
			// own.
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			// ThreadSafeClientConnManager lets this single client serve concurrent requests. The
			// registry maps http to port 80 and https to port 443, using the default SSL socket
			// factory.
			customerHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schReg), params);
		}
		return customerHttpClient;
	}
}
