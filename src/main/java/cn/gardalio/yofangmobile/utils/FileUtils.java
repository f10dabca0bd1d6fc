package cn.gardalio.yofangmobile.utils;

import android.content.Context;

import cn.gardalio.yofangmobile.ConstantsValues;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * SD卡上的文件读写和删除
 */
public class FileUtils {
	private Context context;

	public FileUtils(Context context) {
		this.context = context;
	}

	/**
	 * 把输入流写到ConstantsValues.FILE_CACHE_PATH下的dir目录中的fileName，返回写好的文件
	 */
	public File write2SDFromInput(String dir, String fileName, InputStream input) throws IOException {
		File dirFile = new File(ConstantsValues.FILE_CACHE_PATH + dir);
		dirFile.mkdirs();
		File file = new File(dirFile, fileName);
		FileOutputStream output = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
		} finally {
			output.close();
		}
		return file;
	}

	/**
	 * 删除path目录下的全部文件和子目录，目录本身保留；全部删掉时返回true
	 */
	public boolean delAllFile(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return false;
		}
		boolean result = true;
		for (File file : files) {
			if (file.isDirectory()) {
				result &= delAllFile(file.getAbsolutePath());
			}
			result &= file.delete();
		}
		return result;
	}
}
