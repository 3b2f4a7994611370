/*
 * Sets up app-wide state once from an application context. It stores the context, registers a UI
 * handler and a new PageHelper with StaticFunction, and configures the Universal Image Loader. It
 * then starts loading the device pictures that AllPicturesActivity later reads. The resource
 * getters fall back to empty, -1 or 0 while no context is stored, that is before init or after
 * unInit.
 */
package com.lordetra.baseFunction;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class GeneralHelper {
	private static Context mAppContext = null;
	
	/**
	 * Created without a looper argument, so it handles messages on the looper of the thread that
	 * initializes this class. Posting KEY_PAGEFINISH with a KEY_PAGEID as obj closes that page on
	 * that thread; a null obj is ignored.
	 */
	public static Handler mGeneralHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case Define.KEY_MSGINFO.KEY_PAGEFINISH:
				{
					Define.KEY_PAGEID id = (Define.KEY_PAGEID)msg.obj;
					if (id != null)
						StaticFunction.getPageHelper().finishPage(id);
				}
				break;
				
				default:
					break;
			}
		}
	};
	
	public static void init(Context context)
	{
		// The context must be stored first, because the image loader configuration below reads it
		// back through getApplicationContext.
		mAppContext = context;
		
		StaticFunction.init();
		StaticFunction.putHandler(mGeneralHandler);
		StaticFunction.putPageHelper(new PageHelper());
		
		
		
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY);

		// The memory cache gets a tenth of the heap limit, for example about 25.6 MB when
		// maxMemory is 256 MB; the disc cache is 5 * 1024 * 1024 bytes, that is 5 MB.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheSize((int) (Runtime.getRuntime().maxMemory() / 10))
				.defaultDisplayImageOptions(builder.build()).discCacheSize(5 * 1024 * 1024).build();

		ImageLoader.getInstance().init(config);
		
		LoadPicturesHelper.getInstance().getImages();
	}
	
	public static Context getApplicationContext()
	{
		return mAppContext;
	}
	
	public static void unInit()
	{
		mAppContext = null;
		StaticFunction.getPageHelper().release();
		StaticFunction.uninit();
	}
	
	public static void release()
	{
	}
	
	public static String getString(int resID)
	{
		return mAppContext != null?mAppContext.getResources().getString(resID):"";
	}
	
	public static int getColor(int resid)
	{
		return mAppContext != null?mAppContext.getResources().getColor(resid):-1;
	}
	
	public static float getDimension(int resID)
	{
		return mAppContext != null?mAppContext.getResources().getDimension(resID):0;
	}
	
	public static String getDeviceID()
	{
		TelephonyManager tm=(TelephonyManager) mAppContext.getSystemService(Context.TELEPHONY_SERVICE); 
		return tm.getDeviceId();
	}
}
