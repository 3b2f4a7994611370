package com.lordetra.baseFunction;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.lordetra.business.ThreadManager;

/**
 * Loads pictures from local file paths at about the size a view needs, keeping the decoded
 * bitmaps in a memory cache keyed by path.
 */
public class NativeImageLoader
{
	public interface NativeImageCallBack
	{
		void onImageLoader(Bitmap bitmap, String path);
	}

	private static NativeImageLoader mInstance = null;

	private Handler mHandler = new Handler(Looper.getMainLooper());
	private LruCache<String, Bitmap> mMemoryCache;

	public static NativeImageLoader getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new NativeImageLoader();
		}
		return mInstance;
	}

	private NativeImageLoader()
	{
		// An eighth of the heap limit, counted in kilobytes of bitmap data.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		// Worked example: a 64 MB heap limit gives 65536 KB, so the cache holds 8192 KB.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize)
		{
			@Override
			protected int sizeOf(String key, Bitmap bitmap)
			{
				// Same unit as the limit, kilobytes: a 480x270 bitmap at 4 bytes a pixel counts
				// 1920 * 270 / 1024 = 506.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	/**
	 * Returns the cached bitmap of path at once. Otherwise returns null, decodes the file on the
	 * worker pool at no less than size (when the file is that big), and hands the bitmap (null
	 * when the file can't be decoded) and the path to the callback on the main thread.
	 */
	public Bitmap loadNativeImage(final String path, final Point size, final NativeImageCallBack callBack)
	{
		Bitmap bitmap = mMemoryCache.get(path);
		if (bitmap != null)
		{
			return bitmap;
		}

		// Two requests for a path that is not yet cached each start their own decode; the later
		// put replaces the earlier bitmap.
		ThreadManager.getHttpManager().startThread(new Runnable()
		{
			@Override
			public void run()
			{
				// size is read here on the pool thread, so a caller that changes the Point
				// afterwards changes the decode.
				final Bitmap decoded = decodeThumbBitmap(path, size.x, size.y);
				// A failed decode is not cached, so the next request for the path tries again.
				if (decoded != null)
				{
					mMemoryCache.put(path, decoded);
				}
				// The callback always runs, on the main thread, even when decoded is null.
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						callBack.onImageLoader(decoded, path);
					}
				});
			}
		});
		return null;
	}

	/**
	 * Reads the picture's size first, then decodes it shrunk by the largest power of two that keeps
	 * both sides at least the asked size: a 1920x1080 file asked at 240x240 is decoded at 480x270.
	 */
	private Bitmap decodeThumbBitmap(String path, int width, int height)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This pass fills only outWidth and outHeight; no pixels are allocated.
		BitmapFactory.decodeFile(path, options);

		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height)
		{
			sampleSize *= 2;
		}

		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
