/*
 * Streams an HTTP response into a file while reporting progress in kilobytes to a ProgressDialog.
 */
package cn.gardalio.yofangmobile.utils;

import android.app.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 新版本apk的下载
 */
public class AppDownloadUtils {
	/**
	 * 把url的apk下载到filePath，进度(KB)显示在pd中；成功返回文件，失败返回null
	 */
	public static File appDownload(String url, String filePath, ProgressDialog pd) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != 200) {
				conn.disconnect();
				return null;
			}
			// Integer division by 1024: a 3145728-byte file gives a max of 3072, and a missing
			// length (-1) gives 0.
			pd.setMax(conn.getContentLength() / 1024);
			File file = new File(filePath);
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				is = conn.getInputStream();
				fos = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int len;
				int total = 0;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					// Progress is total bytes divided by 1024, so it stays at 0 until the first
					// full kilobyte has arrived.
					pd.setProgress(total / 1024);
				}
				// Closing here lets a write or flush failure surface as an exception and a null
				// result; the second close in finally then does nothing harmful.
				fos.close();
			} finally {
				if (fos != null) try { fos.close(); } catch (Exception ignored) { }
				if (is != null) try { is.close(); } catch (Exception ignored) { }
				conn.disconnect();
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
