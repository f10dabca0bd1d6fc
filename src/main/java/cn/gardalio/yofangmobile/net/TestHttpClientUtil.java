/*
 * Debug wrappers around the shared client. One delegates to HttpClientUtil.post and prints the
 * result; the other posts to a raw url using HttpClientUtil.headers.
 */
package cn.gardalio.yofangmobile.net;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;

/**
 * 测试用的请求工具
 */
public class TestHttpClientUtil
{
	/**
	 * 与HttpClientUtil.post相同，打印解析结果
	 */
	public static Object post(RequestInfo requestInfo)
	{
		Object result = HttpClientUtil.post(requestInfo);
		System.out.println("测试响应结果::" + result);
		return result;
	}
	
	/**
	 * 向完整的url发送不带参数的post，返回响应内容，失败返回null
	 */
	public static Object post(String url)
	{
		try
		{
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeaders(HttpClientUtil.headers);
			System.out.println("请求uri: " + url);
			HttpResponse response = CustomerHttpClient.getHttpClient().execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				// Only a 200 response is decoded, and HttpClientUtil.getJsonStringFromGZIP does
				// the decoding.
				return HttpClientUtil.getJsonStringFromGZIP(response);
			}
			else if (response.getEntity() != null)
			{
				// Any other status consumes the entity so the pooled connection is released, and
				// the method falls through to return null.
				response.getEntity().consumeContent();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
