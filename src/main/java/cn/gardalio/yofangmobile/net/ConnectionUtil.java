/*
 * Downloads one image over HTTP, writes the bytes to disk, then decodes the bitmap from the saved
 * file.
 */
package cn.gardalio.yofangmobile.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片下载
 */
public class ConnectionUtil
{
	/**
	 * 下载url的图片保存到savePath(为目录时以url的hash为文件名)，返回解码后的Bitmap，失败返回null
	 */
	public static Bitmap getBitmapByUrl(String url, String savePath)
	{
		File file = new File(savePath);
		if (file.isDirectory())
		{
			// Only for a directory path: the file name is the url's hashCode, so the same url
			// always maps to the same file and a new download overwrites it.
			file = new File(file, String.valueOf(url.hashCode()));
		}
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// Any status other than 200, redirects included, returns null before anything is
			// written to disk.
			if (conn.getResponseCode() != 200)
			{
				return null;
			}
			InputStream is = conn.getInputStream();
			try
			{
				OutputStream os = new FileOutputStream(file);
				try
				{
					byte[] buffer = new byte[4096];
					int len;
					while ((len = is.read(buffer)) != -1)
					{
						os.write(buffer, 0, len);
					}
				}
				finally
				{
					os.close();
				}
			}
			finally
			{
				is.close();
			}
			// Decoding the written file means the returned bitmap matches what was saved;
			// decodeFile gives null if the bytes are not a decodable image.
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if (conn != null)
			{
				// The finally block disconnects on success, on a non-200 early return and after an
				// exception.
				conn.disconnect();
			}
		}
	}
}
