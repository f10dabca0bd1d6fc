/*
 * Uploads a local image file to a URL as a multipart POST, with an "image" file part and a
 * "userName" text part, and returns the response body as a string. The request runs synchronously
 * on the calling thread. The result is null when the file does not exist or the request throws.
 */
package cn.gardalio.yofangmobile.utils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ImgHttpClientUtil {
	/**
	 * Instance field reassigned on each upload, so every call on the same instance writes to it.
	 */
	private  StringBody strBody;
	public String uploadImage(String url, String filepath){
		File file=new File(filepath);
		String result=null;
		
		if (!file.exists()) {
			System.out.println("图片文件不存在!!!!!!!!");
		}else{
		

		HttpClient client = new DefaultHttpClient();
		
		HttpPost post = new HttpPost(url);
		FileBody bin = new FileBody(file);
		
		MultipartEntity reqEntity = new MultipartEntity();
		reqEntity.addPart("image", bin);
		try {
			// If construction throws, strBody keeps whatever an earlier call on this instance
			// left, or null on the first call.
			strBody = new StringBody("sample_user");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		reqEntity.addPart("userName", strBody);
		post.setEntity(reqEntity);
		System.out.println("333333333333333333333");
		try {
			HttpResponse response = client.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			// The body is read as UTF-8 whatever the status code, so an error response still
			// returns its body text.
			result = EntityUtils.toString(response.getEntity(), "utf-8");
			System.out.println("statusCode ++++ " + statusCode);
			System.out.println("result ++++ " + result);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike; each call creates and shuts down its own client.
			client.getConnectionManager().shutdown();
		}
		}
		return result;
	}

}
