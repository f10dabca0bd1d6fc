package cn.gardalio.yofangmobile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ScrollView;

import cn.gardalio.yofangmobile.ConstantsValues;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 截图
 */
public class ScreenShot {
	/**
	 * 把ScrollView的全部内容截成PNG，保存为ConstantsValues.SCREEN_CACHE_PATH下的fileName
	 */
	public static void shootScrollView(ScrollView scrollView, String fileName) {
		int height = 0;
		for (int i = 0; i < scrollView.getChildCount(); i++) {
			height += scrollView.getChildAt(i).getHeight();
		}
		Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		scrollView.draw(canvas);
		try {
			File dir = new File(ConstantsValues.SCREEN_CACHE_PATH);
			dir.mkdirs();
			FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			bitmap.recycle();
		}
	}

	/** 状态栏高度(px) */
	public static int getStatusHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}
}
