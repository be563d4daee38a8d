/*
 * Keeps one shared cache of downloaded bitmaps keyed by URL and runs downloads on a small thread
 * pool. The cache holds soft references, so the VM may clear them under memory pressure. A caller
 * gets a cached bitmap back at once. Otherwise the method returns null, and the bitmap later
 * reaches the caller's ImageCallback through a Handler created on the calling thread. The two-URL
 * variant prefers the large image and may hand back the thumbnail first while the large one
 * downloads.
 */
package cn.com.mitano.times.util.thread;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import cn.com.mitano.times.util.AndroidUtil;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 异步加载图片类
 */
public class AsyncImageLoader {

	private static final String TAG = "AsyncImageLoader";
	
	// Cache Image; the download thread writes it while the UI thread reads it.
	private Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(
			new HashMap<String, SoftReference<Bitmap>>());
	private BlockingQueue queue = new LinkedBlockingQueue();
	/**
	 * The queue has no capacity bound, so it never rejects a task and the pool never grows past
	 * its single core thread; queued downloads run one at a time.
	 */
	private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 3, 60,
			TimeUnit.SECONDS, queue);

	/** single instance */
	private static AsyncImageLoader pic;

	/**
	 * Creates the instance lazily on the first call and returns that same object afterwards.
	 */
	public static AsyncImageLoader getInstance() {
		if (pic == null) {
			pic = new AsyncImageLoader();
		}
		return pic;
	}

	private AsyncImageLoader() {
		super();
	}

	/**
	 * Returns the cached bitmap or null. On a miss, the index is not passed on, so the callback
	 * from getPicture always reports position 0.
	 */
	public Bitmap loadImage(final String imageUrl, final int index, final ImageCallback imageCallback) {
		// 如果拥有缓存过的Cache，直接返回
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			// A cleared soft reference yields null here, which falls through to a fresh download.
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}

		// 下载图片
		getPicture(imageUrl, imageCallback);
		return null;
	}

	/**
	 * 读取照片（同时读取缩略图和大图）
	 * @param imageUrl
	 * @param largeImageUrl
	 * @param index
	 * @param imageCallback
	 * @return
	 */
	public Bitmap loadImage(final String imageUrl, final String largeImageUrl, final int index, final ImageCallback imageCallback) {
		Bitmap pic = null;
		
		// A null or empty large URL skips this lookup and leads to the thumbnail path.
		if (largeImageUrl != null && largeImageUrl.length() > 0) {
			// 如果缓存（画廊）中拥有，直接返回
			if (imageCache.containsKey(largeImageUrl)) {
				SoftReference<Bitmap> softReference = imageCache.get(largeImageUrl);
				pic = softReference.get();
				if (pic != null) {
					return pic;
				}
			}
		}

		// A no-argument Handler binds to the calling thread's Looper, so this method must be
		// called from a thread that has one. The callback always receives the thumbnail URL and
		// index, even when the bitmap it carries is the large one.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, imageUrl, index);
			}
		};

		// 如果缓存（图标）中拥有，直接返回
		if (imageUrl != null && imageUrl.length() > 0 && imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			pic = softReference.get();
			if (pic != null) {
				// The cached thumbnail is returned immediately. The large image is then fetched in
				// the background and delivered later through the callback so the caller can
				// replace it.
				executor.execute(new Runnable() {
					@Override
					public void run() {
						if (largeImageUrl != null && largeImageUrl.length() > 0) {
							Bitmap bmp = AndroidUtil.getBitmap(largeImageUrl);
							if (bmp != null) {
								imageCache.put(largeImageUrl, new SoftReference<Bitmap>(
										bmp));
								Message message = handler.obtainMessage(0,
										bmp);
								handler.sendMessage(message);
							}
						}
					}
				});
				return pic;
			}
		}

		// 下载图片
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = null;
				// When both URLs are given, only the large image is downloaded; the thumbnail is
				// fetched only if the large URL is empty.
				if (largeImageUrl != null && largeImageUrl.length() > 0) {
					bmp = AndroidUtil.getBitmap(largeImageUrl);
					if (bmp != null) {
						imageCache.put(largeImageUrl, new SoftReference<Bitmap>(
								bmp));
						Message message = handler.obtainMessage(0, bmp);
						handler.sendMessage(message);
					}
				}else if (imageUrl != null && imageUrl.length() > 0) {
					bmp = AndroidUtil.getBitmap(imageUrl);
					if (bmp != null) {
						imageCache.put(imageUrl, new SoftReference<Bitmap>(bmp));
						Message message = handler.obtainMessage(0, bmp);
						handler.sendMessage(message);
					}
				}
			}
		});
		
		return null;
	}
	
	/**
	 * Downloads one URL, caches it and posts it to the callback on the calling thread's Looper.
	 */
	private void getPicture(final String imageUrl, final ImageCallback imageCallback) {
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, imageUrl, 0);
			}
		};

		// 下载图片
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (imageUrl != null && imageUrl.length() > 0) {
					final Bitmap bmp = AndroidUtil.getBitmap(imageUrl);
					// A failed download caches nothing and sends no message, so the caller is
					// never notified.
					if (bmp != null) {
						imageCache.put(imageUrl, new SoftReference<Bitmap>(
								bmp));
						Message message = handler.obtainMessage(0, bmp);
						handler.sendMessage(message);
					}
				}
			}
		});
	}

	/**
	 * 读取照片callback
	 */
	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl,
				int position);
	}
}
