/*
 * Extends ImageView with helpers that hand a URL to the Universal Image Loader singleton, with one
 * resource shown while loading, on failure and for an empty URL. init builds a shared
 * DisplayImageOptions.Builder that most setSrc variants reconfigure and build on each call, so its
 * settings carry from one call to the next, while setSrcNoCache keeps a second builder with memory
 * and disk caching off. An optional ImageLoadCallback is stored and fired from a shared listener
 * when a load completes, and cancel drops it before stopping the view's display task.
 * setSrcToCache also saves each loaded image as a PNG under the app cache directory and shows that
 * file directly on later calls.
 */
package com.lordetra.baseView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class NetImageView extends ImageView {
	/**
	 * Shared and mutable: each method that builds from it first overwrites the stub, fail and
	 * empty-URL resources and the displayer, so no call depends on values an earlier call left
	 * behind.
	 */
	private DisplayImageOptions.Builder mDefaultOptions;
	private DisplayImageOptions.Builder mSpecialOptions = null;
	private BitmapDisplayer mImgDisplayer;
	/**
	 * Called only from onLoadingComplete, never on failure or cancellation, and it stays set after
	 * firing until a later callback setter replaces it or cancel clears it.
	 */
	private ImageLoadCallback mImageLoadCb = null;
	private ImageLoadingListener imageLoaderListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (mImageLoadCb != null) {
				mImageLoadCb.finish();
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};
	public NetImageView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		init();
	}

	public NetImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init();
	}

	public NetImageView(Context context) {
		super(context);
		init();
	}

	public void init() {
		mImgDisplayer = DefaultConfigurationFactory.createBitmapDisplayer();
		mDefaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(mImgDisplayer);
	}

	/**
	 * The displayer is also reapplied on every builder use below, so a new one takes effect on the
	 * next setSrc call, not on an image already shown.
	 */
	public void setImgDisplayer(BitmapDisplayer imgDisplayer) {
		mImgDisplayer = imgDisplayer;
		mDefaultOptions.displayer(mImgDisplayer);
	}

	public void cancel() {
		// Cleared before cancelling so that a load which still completes does not report finish to
		// the caller.
		mImageLoadCb = null;
		ImageLoader.getInstance().cancelDisplayTask(this);
	}

	public void setSrc(String url, int resId) {
		DisplayImageOptions displayImageOptions = mDefaultOptions
				.showStubImage(resId)
				.showImageOnFail(resId)
				.showImageForEmptyUri(resId)
				.displayer(mImgDisplayer)
				.build();
		ImageLoader.getInstance().displayImage(url, this, displayImageOptions);
	}
	public void setSrcNoCache(String url, int resId) {
		// Created once and kept apart, so switching caching off never changes the caching flags of
		// the default builder.
		if (mSpecialOptions == null) {
			mSpecialOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(false)
					.cacheOnDisc(false)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY)
					.displayer(mImgDisplayer);

		}
		DisplayImageOptions displayImageOptions = mSpecialOptions
				.showStubImage(resId)
				.showImageOnFail(resId)
				.displayer(mImgDisplayer)
				.showImageForEmptyUri(resId)
				.build();
		ImageLoader.getInstance().displayImage(url, this, displayImageOptions);
	}


	public void setSrc(String url) {
		// Uses the loader's own default options, so none of this view's placeholder, RGB_565 or
		// scale settings apply.
		ImageLoader.getInstance().displayImage(url, this);
	}
	public void setSrc(String url, ImageLoadCallback cb) {
		mImageLoadCb = cb;
		ImageLoader.getInstance().displayImage(url, this, imageLoaderListener);
	}
	public void setSrcToCache(final String url, int resId, String type) {
		DisplayImageOptions displayImageOptions = mDefaultOptions
				.showStubImage(resId)
				.showImageOnFail(resId)
				.displayer(mImgDisplayer)
				.showImageForEmptyUri(resId)
				.build();
		// Files go in a subfolder of the app cache directory named by type, and each file is named
		// by the MD5 hash of the URL, so the same URL and type always map to the same file.
		File root = new File(getContext().getCacheDir(), type);
		if (!root.exists()) {
			root.mkdirs();
		}
		final File targetFile = new File(root, new Md5FileNameGenerator().generate(url));
		if (targetFile.exists()) {
			// A saved copy is decoded on the calling thread and bypasses the loader, so its
			// placeholders and displayer are not used.
			setImageDrawable(Drawable.createFromPath(targetFile.getAbsolutePath()));
		} else {
			ImageLoader.getInstance().displayImage(url, this, displayImageOptions, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					FileOutputStream fos = null;
					try {
						targetFile.createNewFile();
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						// PNG is lossless, so the quality argument of 0 is ignored and the file
						// keeps the full image.
						loadedImage.compress(Bitmap.CompressFormat.PNG, 0, bos);
						byte[] bitmapdata = bos.toByteArray();

						fos = new FileOutputStream(targetFile);
						fos.write(bitmapdata);
					} catch (IOException e) {
						e.printStackTrace();
						// A partial file would be shown in place of the picture on every later call.
						targetFile.delete();
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
		}
	}

	public void setSrcNoDefault(String url) {
		// Passing 0 replaces any placeholder resource that an earlier setSrc left on the shared
		// builder.
		ImageLoader.getInstance().displayImage(url, this,
				mDefaultOptions
						.showStubImage(0)
						.showImageForEmptyUri(0)
						.showImageOnFail(0)
						.imageScaleType(ImageScaleType.EXACTLY)
						.displayer(mImgDisplayer)
						.cacheOnDisc(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build());
	}
	public void setSrcNoDefault(String url, ImageLoadCallback cb) {
		mImageLoadCb = cb;
		ImageLoader.getInstance().displayImage(url, this,
				mDefaultOptions
						.showStubImage(0)
						.showImageForEmptyUri(0)
						.showImageOnFail(0)
						.imageScaleType(ImageScaleType.EXACTLY)
						.displayer(mImgDisplayer)
						.cacheOnDisc(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build(), imageLoaderListener);
	}

	public interface ImageLoadCallback {
		void finish();
	}
}
