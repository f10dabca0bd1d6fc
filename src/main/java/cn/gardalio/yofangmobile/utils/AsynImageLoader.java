/*
 * Loads bitmaps for ImageViews and map markers on a three-thread pool. It checks a shared
 * in-memory map first and otherwise downloads through ConnectionUtil into cachePath. Results are
 * posted back through the given Handler, so views and the map are only touched on that handler's
 * thread. Every access to the cache map synchronizes on the map itself. After releaseBitmapCache
 * the pool is shut down, so a later loadBitmap call is rejected by the executor.
 */
package cn.gardalio.yofangmobile.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import cn.gardalio.server.model.Cooperation;
import cn.gardalio.yofangmobile.map.MyOptionsFactory;
import cn.gardalio.yofangmobile.net.ConnectionUtil;

import com.baidu.mapapi.map.BaiduMap;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 地图找房用的异步图片加载：内存缓存，下载的图片存到cachePath目录
 */
public class AsynImageLoader {
	private Handler handler;
	private String cachePath;
	private Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private ExecutorService threadPool = Executors.newFixedThreadPool(3);

	public AsynImageLoader(Handler handler, String cachePath) {
		this.handler = handler;
		this.cachePath = cachePath;
	}

	/** 图片url为imageView的tag，先显示默认图，下载完成后若tag未变则显示 */
	public void loadBitmap(final ImageView imageView, Bitmap defaultBitmap) {
		final String url = (String) imageView.getTag();
		Bitmap bitmap = getCache(url);
		imageView.setImageBitmap(bitmap != null ? bitmap : defaultBitmap);
		// Nothing is downloaded on a cache hit, or when the tag is null or empty; the view keeps
		// the cached or default image.
		if (bitmap != null || url == null || url.length() == 0) {
			return;
		}
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = download(url);
				if (bm != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The tag is compared again because a recycled view may have been
							// given a new url during the download; in that case the stale image is
							// dropped.
							if (url.equals(imageView.getTag())) {
								imageView.setImageBitmap(bm);
							}
						}
					});
				}
			}
		});
	}

	/** 以url的图片为标记图标把合作房源加到地图上，下载失败时用默认图标 */
	public void loadBitmap(final BaiduMap map, final String url, final Cooperation cooperation,
			final Map<String, Cooperation> markerMap, final int zIndex) {
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = getCache(url) != null ? getCache(url) : download(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A marker is added either way: with the downloaded icon when one arrived,
						// otherwise with MyOptionsFactory's variant that takes no bitmap.
						map.addOverlay(bm != null ? MyOptionsFactory.create(cooperation, markerMap, zIndex, bm)
								: MyOptionsFactory.create(cooperation, markerMap, zIndex));
					}
				});
			}
		});
	}

	/** 清空缓存并停止未完成的下载 */
	public void releaseBitmapCache() {
		threadPool.shutdownNow();
		synchronized (cache) {
			cache.clear();
		}
	}

	private Bitmap getCache(String url) {
		synchronized (cache) {
			return cache.get(url);
		}
	}

	private Bitmap download(String url) {
		Bitmap bm = ConnectionUtil.getBitmapByUrl(url, cachePath);
		if (bm != null) {
			synchronized (cache) {
				// Only successful downloads are cached, so a url that failed is tried again on its
				// next request.
				cache.put(url, bm);
			}
		}
		return bm;
	}
}
