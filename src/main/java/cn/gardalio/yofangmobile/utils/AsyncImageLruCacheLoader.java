/*
 * Loads bitmaps for ImageViews by URL through one shared instance, keeping them only in an
 * in-memory LruCache sized to one eighth of the heap. loadBitmap reads the URL from the view's tag
 * and shows a cached bitmap or a default one. On a miss it hands the fetch to a two-thread pool
 * that calls ConnectionUtil.getBitmapByUrl with cachePath, caches the result and posts it back
 * through handler. getDownloadImage follows the same path but reports to a listener instead of a
 * view. The workers read handler and cachePath, so setHandlerAndCachePath is called before
 * downloads start.
 */
package cn.gardalio.yofangmobile.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import cn.gardalio.yofangmobile.net.ConnectionUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;

/**
 * 异步加载ImageView图片，图片只保存在 LruCache 内存缓存中。
 */
public class AsyncImageLruCacheLoader {

    private static final String TAG = "[AsyncImageLruCacheLoader]-->";

    private ExecutorService mImageThreadPool = null;

    private LruCache<String, Bitmap> mMemoryCache;

    private Handler handler;

    private String cachePath;

    private static AsyncImageLruCacheLoader instence;

    private AsyncImageLruCacheLoader() {
        // maxMemory is cast to int and divided by 8, and sizeOf counts bytes, so the limit is in
        // bytes: a 268435456-byte heap gives a 33554432-byte cache.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        Log.d(TAG, "maxMemory ---------> " + maxMemory);
        int mCacheSize = maxMemory / 8; // 缓存堆的 1/8 ，具体配置情况根据使用调整
        Log.d(TAG, "cacheMemory ---------> " + mCacheSize);
        mMemoryCache = new LruCache<String, Bitmap>(mCacheSize) {

            // Byte size of one bitmap: a 100x100 ARGB_8888 bitmap has 400 row bytes, so 400 * 100
            // = 40000.
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // 计算一张Bitmap的大小,LruCache内部回去判断缓存是否超出，超出则删除部分缓存
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    /**
     * Synchronized lazy creation, so every caller shares one cache, one pool, one handler and one
     * cachePath; the last setHandlerAndCachePath call applies to all of them.
     */
    public static synchronized AsyncImageLruCacheLoader getInstance() {
        if (instence == null) {
            instence = new AsyncImageLruCacheLoader();
        }
        return instence;
    }

    /**
     * 图片加载完成之后，刷新UI 需要handler
     *
     * @param handler
     * @param cachePath
     */
    public void setHandlerAndCachePath(Handler handler, String cachePath) {
        this.handler = null;
        this.cachePath = null;
        this.handler = handler;
        this.cachePath = cachePath;
    }

    /** 当从sdcard或者从网络加载图片的时候，辅助执行此方法，更新UI */
    public void loadBitmap(ImageView imageView, Bitmap defaultBitmap) {
        // The view's tag has to hold the URL as a String; a null or empty tag shows only the
        // default bitmap.
        String url = (String) imageView.getTag();
        System.out.println("imgurl +++ " + url);
        if (StringUtils.isEmpty(url)) {
            // 没有图片url，只显示默认图片
            imageView.setImageBitmap(defaultBitmap);
            return;
        }
        Bitmap cacheBitmap = showCacheBitmap(url);
        if (cacheBitmap != null) {
            imageView.setImageBitmap(cacheBitmap);
        } else {
            // The default bitmap stays visible until the background download finishes and replaces
            // it.
            imageView.setImageBitmap(defaultBitmap);
            downloadImage(url, imageView);
        }
    }

    /** 获取线程池的方法，因为涉及到并发的问题，我们加上同步锁 */
    public ExecutorService getThreadPool() {
        // Double-checked creation of a two-thread pool; it is built again after cancelTask has set
        // the field to null.
        if (mImageThreadPool == null) {
            synchronized (ExecutorService.class) {
                if (mImageThreadPool == null) {
                    mImageThreadPool = Executors.newFixedThreadPool(2);
                }
            }
        }
        return mImageThreadPool;
    }

    /**
     * 添加一张Bitmap到缓存中
     * 
     * @param key
     *            LruCacher中的key
     * @param bitmap
     *            LruCacher中的value
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // The first bitmap stored for a key wins, because an existing entry is never replaced; a
        // null bitmap is ignored.
        if (getBitmapFromMemCache(key) == null) {
            if (bitmap != null) {
                mMemoryCache.put(key, bitmap);
            }
        }
    }

    /** 根据key从LruCache中获得图片 */
    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /** 从sdcard或者从网络异步加载图片的线程 */
    public void downloadImage(final String url, final ImageView imageView) {
        getThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                // Runs on a pool thread; when the result is null nothing is cached and the default
                // bitmap stays.
                final Bitmap bitmap = ConnectionUtil.getBitmapByUrl(url, cachePath);
                if (bitmap != null) {
                    // 存到缓存中
                    addBitmapToMemoryCache(url, bitmap);
                    // The bitmap is shown only when the tag is still this same String object, so a
                    // view that was re-tagged for another URL keeps its newer image.
                    if (url == imageView.getTag()) {
                        // 调用更新UI
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    public void getDownloadImage(final String url, final onImageLoaderListener listener) {

        System.out.println("imgurl +++ " + url);

        final Bitmap cacheBitmap = showCacheBitmap(url);

        // Created with the no-argument constructor, so it is bound to the calling thread's Looper
        // and the listener runs on that thread. Cache hits are also delivered later through a
        // message, not during this call.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                listener.onImageLoader((Bitmap) msg.obj, url);

            }
        };

        if (cacheBitmap != null) {
            Message msg = handler.obtainMessage();
            msg.obj = cacheBitmap;
            handler.sendMessage(msg);
        } else {
            getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // On a failed download the listener gets a null bitmap, which
                    // addBitmapToMemoryCache then skips; the message is sent before the bitmap is
                    // cached.
                    final Bitmap bitmap = ConnectionUtil.getBitmapByUrl(url, cachePath);
                    Message msg = handler.obtainMessage();
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                    // 存到缓存中
                    addBitmapToMemoryCache(url, bitmap);
                }
            });
        }

    }

    public interface onImageLoaderListener {
        void onImageLoader(Bitmap bitmap, String url);
    }

    /***
     * 根据图片url判断如果缓存中有图片，则直接返回图片
     * 
     * @param url
     * @return cacheBitmap 图片url在缓存中存在，则返回Bitmap；否则返回null
     */
    public Bitmap showCacheBitmap(String url) {

        if (getBitmapFromMemCache(url) != null) {
            return getBitmapFromMemCache(url);
        } else {
            return null;
        }
    }

    /** 任务取消 */
    public synchronized void cancelTask() {
        // shutdownNow interrupts running downloads and drops queued ones; clearing the field lets
        // getThreadPool start a new pool.
        if (mImageThreadPool != null) {
            mImageThreadPool.shutdownNow();
            mImageThreadPool = null;
        }
    }

    /** 清理缓存中的图片 */
    public void clearCache() {
        if (mMemoryCache != null) {
            if (mMemoryCache.size() > 0) {
                // size() is the sum of sizeOf values, so these logs show the bytes held before and
                // after evictAll.
                Log.d(TAG, "mMemoryCache.size() " + mMemoryCache.size());
                mMemoryCache.evictAll();
                Log.d(TAG, "mMemoryCache.size()" + mMemoryCache.size());
            }
        }
    }
}
