/*
 * Sends HTTP requests described by a RequestInfo and turns the response body into an object with
 * that request's parser. post sends form-encoded fields, imagePost sends one file plus text fields
 * as multipart, and get appends the fields to the URL as a query string. Each builds its URL from
 * the request's host, or from the host_name string when host is null, followed by the requestUrl
 * string resource. Each attaches the static headers and, on status 200, reads the body through
 * getJsonStringFromGZIP. Any other status, or a caught exception, yields null, so callers must
 * treat null as failure.
 */
package cn.gardalio.yofangmobile.net;

import android.content.Context;

import cn.gardalio.yofangmobile.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;

public class HttpClientUtil
{
	
	/**
	 * Static and public: post, imagePost and get all send this same array of ten headers, so
	 * changing one entry affects every later request.
	 */
	public static Header[] headers = new BasicHeader[10];
	
	static
	{
		headers[0] = new BasicHeader("Appkey", "a");
		headers[1] = new BasicHeader("Os", "");
		headers[2] = new BasicHeader("Osversion", "");
		headers[3] = new BasicHeader("Appversion", "");
		headers[4] = new BasicHeader("Sourceid", "");
		headers[5] = new BasicHeader("Ver", "");
		headers[6] = new BasicHeader("Userid", "");
		headers[7] = new BasicHeader("Usersession", "");
		headers[8] = new BasicHeader("Unique", "");
		headers[9] = new BasicHeader("Imei", "");
		
	}
	
	/**
	 * 使用post方式提交
	 */
	public static Object post(RequestInfo requestInfo)
	{
		
		HttpClient httpClient = CustomerHttpClient.getHttpClient();
		// Connect and socket timeouts are 30000 ms. get does not set these itself and uses
		// whatever the client's params already hold.
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				30000);
		Context context = requestInfo.context;
		String fullHostUrl = null;
		// A non-null host overrides the host_name resource. Either way the path comes from the
		// string resource whose id is requestUrl, joined by plain concatenation, so any separating
		// slash must be in one of the two strings.
		if (requestInfo.host != null)
		{
			fullHostUrl = requestInfo.host
					.concat(context.getString(requestInfo.requestUrl));
		}
		else
		{
			fullHostUrl = context.getString(R.string.host_name).concat(
					context.getString(requestInfo.requestUrl));
		}
		HttpPost httpPost = new HttpPost(fullHostUrl);
		
		httpPost.setHeaders(headers);
		HttpEntity entity;
		try
		{
			if (requestInfo.requestDataMap != null
					&& requestInfo.requestDataMap.size() > 0)
			{
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				Set<Entry<String, String>> set = requestInfo.requestDataMap
						.entrySet();
				
				for (Entry<String, String> entry : set)
				{
					// Entries with null values are dropped rather than sent as empty fields. With
					// a null or empty map no entity is set and the POST has no body.
					if (entry.getValue() == null) continue;
					
					NameValuePair param = new BasicNameValuePair(entry.getKey(),
							entry.getValue());
					
					params.add(param);
					
					System.out.println("测试请求:key::" + entry.getKey()
							+ ", value::" + entry.getValue());
					
				}
				
				// Values are form-urlencoded in UTF-8.
				entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				
				httpPost.setEntity(entity);
			}
			
			System.out.println("请求uri: " + fullHostUrl);
			HttpResponse response = httpClient.execute(httpPost);
			System.out.println("响应码:::::"
					+ response.getStatusLine().getStatusCode());
			// Only exactly 200 is parsed, so other success codes such as 201 or 204 also fall
			// through to the null return.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				String result = getJsonStringFromGZIP(response);
				
				// getJsonStringFromGZIP returns null when reading fails, and that null is passed
				// to the parser unchanged. Unchecked exceptions from the parser are not caught
				// here and reach the caller.
				return requestInfo.jsonParser.parseJSON(result);
				
			}
			
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * 用于图片上传
	 */
	@SuppressWarnings("deprecation")
	public static Object imagePost(RequestInfo requestInfo, String filePath,
			String imgParamName)
	{
		File file = new File(filePath);
		
		HttpClient httpClient = CustomerHttpClient.getHttpClient();
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				30000);
		
		Context context = requestInfo.context;
		String fullHostUrl = null;
		if (requestInfo.host != null)
		{
			fullHostUrl = requestInfo.host
					.concat(context.getString(requestInfo.requestUrl));
		}
		else
		{
			fullHostUrl = context.getString(R.string.host_name).concat(
					context.getString(requestInfo.requestUrl));
		}
		HttpPost httpPost = new HttpPost(fullHostUrl);
		
		httpPost.setHeaders(headers);
		httpPost.addHeader("", HTTP.UTF_8);
		try
		{
			MultipartEntity entity = new MultipartEntity();
			FileBody fileBody = new FileBody(file);
			// The file part is added first under imgParamName. Then each non-null map value is
			// added as a UTF-8 text part, and null values are skipped as in post.
			entity.addPart(imgParamName, fileBody);
			System.out.println("测试请求:key::" + imgParamName + ", value::"
					+ fileBody.getFile().getAbsolutePath());
			if (requestInfo.requestDataMap != null
					&& requestInfo.requestDataMap.size() > 0)
			{
				@SuppressWarnings("rawtypes")
				Iterator itr = requestInfo.requestDataMap.keySet().iterator();
				while (itr.hasNext())
				{
					String key = (String) itr.next();
					String value = requestInfo.requestDataMap.get(key);
					if (value == null) continue;
					StringBody stringBody = new StringBody(value,
							Charset.forName(HTTP.UTF_8));
					entity.addPart(key, stringBody);
					System.out.println("测试请求:key::" + key + ", value::" + value);
				}
			}
			
			httpPost.setEntity(entity);
			System.out.println("请求uri: " + fullHostUrl);
			HttpResponse response = httpClient.execute(httpPost);
			System.out.println("响应码:::::"
					+ response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				String result = getJsonStringFromGZIP(response);
				
				System.out.println("响应结果::" + result);
				
				return requestInfo.jsonParser.parseJSON(result);
			}
			
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * 使用get方式提交
	 */
	public static Object get(RequestInfo requestInfo)
	{
		
		HttpClient httpClient = CustomerHttpClient.getHttpClient();
		
		Context context = requestInfo.context;
		String fullHostUrl = null;
		if (requestInfo.host != null)
		{
			fullHostUrl = requestInfo.host
					.concat(context.getString(requestInfo.requestUrl));
		}
		else
		{
			fullHostUrl = context.getString(R.string.host_name).concat(
					context.getString(requestInfo.requestUrl));
		}
		
		if (requestInfo.requestDataMap != null
				&& requestInfo.requestDataMap.size() > 0)
		{
			
			// Every kept pair is followed by '&', so the URL ends with a trailing '&', or with a
			// bare '?' when all values are null. For example, {a: "x y"} gives host + path +
			// "?a=x+y&". Only values are encoded, not keys.
			fullHostUrl += "?";
			
			Set<String> keys = requestInfo.requestDataMap.keySet();
			
			for (String key : keys)
			{
				try
				{
					if (requestInfo.requestDataMap.get(key) == null) continue;
					fullHostUrl += (key + "=" + URLEncoder.encode(
							requestInfo.requestDataMap.get(key), "utf-8"));
					
					fullHostUrl += ("&");
				}
				catch (UnsupportedEncodingException e)
				{
					// UTF-8 is always available on the platform, so this branch is not expected to
					// run.
					e.printStackTrace();
				}
			}
		}
		
		HttpGet httpGet = new HttpGet(fullHostUrl);
		
		httpGet.setHeaders(headers);
		
		try
		{
			
			System.out.println("请求uri: " + fullHostUrl);
			HttpResponse response = httpClient.execute(httpGet);
			System.out.println("响应码:::::"
					+ response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				String result = getJsonStringFromGZIP(response);
				
				System.out.println("响应结果::" + result);
				
				return requestInfo.jsonParser.parseJSON(result);
				
			}
			
		}
		
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	public static String getJsonStringFromGZIP(HttpResponse response)
	{
		
		String jsonString = null;
		try
		{
			InputStream is = response.getEntity().getContent();
			
			BufferedInputStream bis = new BufferedInputStream(is);
			// mark(2) lets the stream return to its start after the two-byte peek, so whichever
			// decoder is chosen still sees the whole body.
			bis.mark(2);
			// 取前两个字节
			byte[] header = new byte[2];
			int result = bis.read(header);
			// reset输入流到开始位置
			bis.reset();
			// 判断是否是GZIP格式
			
			int headerData = getShort(header);
			
			InputStream bodyStream = null;
			// Gzip流 的前两个字节是0x1f8b
			if (result != -1 && headerData == 0x1f8b)
			{
				
				bodyStream = new GZIPInputStream(bis);
			}
			else
			{
				bodyStream = bis;
			}
			InputStreamReader reader = new InputStreamReader(bodyStream, "utf-8");
			
			// Decodes UTF-8 in 100-char chunks until read reports the end of the stream.
			char[] data = new char[100];
			int readSize;
			StringBuffer sb = new StringBuffer();
			try
			{
				while ((readSize = reader.read(data)) > 0)
				{
					sb.append(data, 0, readSize);
				}
				
				// jsonString is set only after the loop finishes, so a failure partway through
				// returns null, not a partial string.
				jsonString = sb.toString();
			}
			finally
			{
				bis.close();
				reader.close();
			}
			
		}
		catch (Exception e)
		{
			// Any failure, including a response with no entity, ends here and leaves the result
			// null.
			e.printStackTrace();
		}
		
		return jsonString;
		
	}
	
	private static int getShort(byte[] data)
	{
		// Combines two bytes big-endian. For 0x1f and 0x8b, 0x1f << 8 is 0x1f00, and masking keeps
		// the second byte at 0x8b instead of sign-extending it to a negative int, giving 0x1f8b.
		return ((data[0] << 8) | data[1] & 0xff);
	}
}
