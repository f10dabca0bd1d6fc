/*
 * Decodes bitmaps from four sources (app resources, assets, a file path, or a caller's stream) and
 * derives a thumbnail path from an image path. Each loader builds its own BitmapFactory.Options
 * from three caller inputs: a color flag, which selectColorState maps to a Bitmap.Config, a
 * purgeable flag and a sample size. It then decodes with BitmapFactory.decodeStream. The resource,
 * asset and file loaders close the stream they open, while getBitmapFromStream leaves closing to
 * its caller. An asset or file that cannot be opened is printed and gives null.
 */
package cn.gardalio.yofangmobile.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;

import com.easemob.util.EMLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
	/**
	 * Inserts "th" before the last path segment, so "/sdcard/img/a.jpg" becomes
	 * "/sdcard/img/tha.jpg"; with no slash, lastIndexOf gives -1, the prefix is empty and "a.jpg"
	 * becomes "tha.jpg".
	 */
	public static String getThumbnailImagePath(String imagePath){
		String thumbImagePath = imagePath.substring(0, imagePath.lastIndexOf("/") + 1);
		thumbImagePath += "th"+imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.length());
		EMLog.d("msg", "original image path:" + imagePath);
		EMLog.d("msg", "thum image path:" + thumbImagePath);
		return thumbImagePath;
	}
	
	/**
	 * Caller-facing color flags; selectColorState maps each to the Bitmap.Config of the same name.
	 */
	public static final int ALPHA_8 = 1;
	public static final int ARGB_4444 = 2;
	public static final int ARGB_8888 = 3;
	public static final int RGB_565 = 4;
	/**
	 * 从资源文件中获取位图信息，分别可以让外部程序选择图片的质量以及低内存是否回收该资源
	 * @param context
	 * @param resId 图片代号 R.drawable.XXX
	 * @param colorFlag 设置图片的颜色
	 * @param inPurgeable true表示低内存的时候可以回收
	 * @param inSampleSize 设置真实图片与压缩图片的比例，数值越高压缩率越大，0表示不设置
	 * @return
	 */
	public static Bitmap getBitmapFromResource(Context context ,int resId,int colorFlag,boolean inPurgeable,int inSampleSize){
		InputStream resIs = null;
		BitmapFactory.Options options = null;
		Bitmap bitmap = null;
		// An unknown id makes openRawResource throw Resources.NotFoundException, which this method
		// does not catch.
		resIs = context.getResources().openRawResource(resId);
		options = new BitmapFactory.Options();
		// 100 KB scratch buffer for the decoder, allocated anew on every call.
		options.inTempStorage = new byte[100*1024];
		options.inPreferredConfig = selectColorState(colorFlag);
		options.inPurgeable = inPurgeable;
		// Zero keeps BitmapFactory's default of 1 (full size); 4 decodes at a quarter of the width
		// and height, one sixteenth of the pixels.
		if(inSampleSize != 0){
			options.inSampleSize = inSampleSize;
		}
		// inInputShareable only has meaning together with inPurgeable, so it is set only in that
		// case.
		if(inPurgeable){
			options.inInputShareable = true;
		}
		// decodeStream returns null when the data cannot be decoded; the stream is still closed
		// below.
		bitmap = BitmapFactory.decodeStream(resIs, null, options);
		try {
			resIs.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * 从Asset中获取位图信息，分别可以让外部程序选择图片的质量以及低内存是否回收该资源
	 * @param context
	 * @param fileName 图片相对于asset的路径
	 * @param colorFlag 设置图片的颜色
	 * @param inPurgeable true表示低内存的时候可以回收
	 * @param inSampleSize 设置真实图片与压缩图片的比例，数值越高压缩率越大，0表示不设置
	 * @return
	 */
	public static Bitmap getBitmapFromAsset(Context context,String fileName,int colorFlag,boolean inPurgeable,int inSampleSize){
		AssetManager am = null;
		InputStream resIs = null;
		BitmapFactory.Options options = null;
		Bitmap bitmap = null;
		am = context.getAssets();
		try {
			// A missing asset raises IOException, which is printed; resIs stays null, so the
			// method returns null.
			resIs = am.open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(resIs!=null){
			options = new BitmapFactory.Options();
			options.inTempStorage = new byte[100*1024];
			options.inPreferredConfig = selectColorState(colorFlag);
			options.inPurgeable = inPurgeable;
			if(inSampleSize != 0){
				options.inSampleSize = inSampleSize;
			}
			if(inPurgeable){
				options.inInputShareable = true;
			}
			bitmap = BitmapFactory.decodeStream(resIs, null, options);
			try {
				resIs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	/**
	 * 从sdcard中获取位图信息，分别可以让外部程序选择图片的质量以及低内存是否回收该资源
	 * @param fileName 图片文件的路径
	 * @param colorFlag 设置图片的颜色
	 * @param inPurgeable true表示低内存的时候可以回收
	 * @param inSampleSize 设置真实图片与压缩图片的比例，数值越高压缩率越大，0表示不设置
	 * @return
	 */
	public static Bitmap getBitmapFromSDcard(String fileName,int colorFlag,boolean inPurgeable,int inSampleSize){
		InputStream resIs = null;
		BitmapFactory.Options options = null;
		Bitmap bitmap = null;
		try {
			// A missing file is printed and leaves resIs null, so null is returned.
			resIs = new FileInputStream(fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if(resIs!=null){
			options = new BitmapFactory.Options();
			options.inTempStorage = new byte[100*1024];
			options.inPreferredConfig = selectColorState(colorFlag);
			options.inPurgeable = inPurgeable;
			if(inSampleSize != 0){
				options.inSampleSize = inSampleSize;
			}
			if(inPurgeable){
				options.inInputShareable = true;
			}
			bitmap = BitmapFactory.decodeStream(resIs, null, options);
			try {
				resIs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	/**
	 * The caller owns resIs: it is read but not closed here. A null stream yields null.
	 */
	public static Bitmap getBitmapFromStream(InputStream resIs ,int colorFlag,boolean inPurgeable,int inSampleSize){
		BitmapFactory.Options options = null;
		Bitmap bitmap = null;
		if(resIs != null){
			options = new BitmapFactory.Options();
			options.inTempStorage = new byte[100*1024];
			options.inPreferredConfig = selectColorState(colorFlag);
			options.inPurgeable = inPurgeable;
			if(inSampleSize != 0){
				options.inSampleSize = inSampleSize;
			}
			if(inPurgeable){
				options.inInputShareable = true;
			}
			bitmap = BitmapFactory.decodeStream(resIs, null, options);
		}
		return bitmap;
	}
	/**
	 * Any flag outside 1 to 4, including 0, falls back to ARGB_4444.
	 */
	private static Config selectColorState(int flag){
		Config co = null;
		switch(flag){
			case ALPHA_8: co = Config.ALPHA_8;break;
			case ARGB_4444: co = Config.ARGB_4444;break;
			case ARGB_8888: co = Config.ARGB_8888;break;
			case RGB_565: co = Config.RGB_565;break;
			default : co = Config.ARGB_4444;
		}
		return co;
	}
}
