/*
 * Scans the media store for jpeg and png images on a new background thread. It keeps every file
 * path in one list and the same paths grouped by the name of the folder that holds them, in one
 * lazily created shared instance. When a scan finishes it posts a message whose handler sets the
 * ready flag, so callers check getReadyFlag before reading the lists.
 */
package com.lordetra.baseFunction;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadPicturesHelper
{
	private boolean mLoadReady = false;
	/**
	 * Keyed by folder name only, so /a/Camera/x.jpg and /b/Camera/y.jpg land in the same "Camera"
	 * list.
	 */
	private Map<String, List<String>> mGroupMap = new HashMap<String, List<String>>();
	private List<String> mAllPictureList = new ArrayList<String>();

	private final static int SCAN_OK = 1;
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * first calls getInstance, and the ready flag is set there rather than on the scan thread.
	 */
	private Handler mHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case SCAN_OK:
			{
				mLoadReady = true;
			}
			break;

			}
		}
	};

	private static LoadPicturesHelper mInstance = null;
	
	private LoadPicturesHelper()
	{
	}

	public static LoadPicturesHelper getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new LoadPicturesHelper();
		}
		return mInstance;
	}
	
	public boolean getReadyFlag()
	{
		return mLoadReady;
	}
	
	public List<String> getAllPicturesList()
	{
		return mAllPictureList;
	}
	
	public List<String> getPicturesListByGroup(String group)
	{
		return mGroupMap.get(group);
	}

	/**
	 * Loads the jpeg and png pictures from the media store, grouped by folder.
	 */
	public void getImages()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver contentResolver = GeneralHelper.getApplicationContext().getContentResolver();

				// Rows come back ordered by modification date, oldest first, and both lists keep
				// that order.
				Cursor cursor = contentResolver.query(imageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED);

				// A null cursor leaves the previous lists and the ready flag untouched and sends
				// no message.
				if (cursor != null)
				{
					if (mAllPictureList == null)
					{
						mAllPictureList = new ArrayList<String>();
					}
					// Clearing avoids duplicate paths on a repeat scan.
					mAllPictureList.clear();
					mGroupMap.clear();
					
					while (cursor.moveToNext())
					{
						String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						mAllPictureList.add(path);
						
						String parentName = new File(path).getParentFile().getName();
						if (!mGroupMap.containsKey(parentName))
						{
							List<String> childList = new ArrayList<String>();
							childList.add(path);
							mGroupMap.put(parentName, childList);
						}
						else
						{
							mGroupMap.get(parentName).add(path);
						}
					}
					mHandler.sendEmptyMessage(SCAN_OK);
					cursor.close();
				}
			}
		}).start();
	}
}
