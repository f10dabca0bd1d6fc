package cn.gardalio.yofangmobile.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

/**
 * 本地图片的缩略图
 */
public class ImageThumbnailUtil {
	/**
	 * 按比例缩小读入imagePath的图片，再裁成width x height的缩略图；读不出图片时返回null
	 */
	public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		int be = Math.min(options.outWidth / width, options.outHeight / height);
		options.inSampleSize = be < 1 ? 1 : be;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		if (bitmap == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
}
