package com.lordetra.baseFunction;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the app's pictures (camera shots, crops, avatars) under one folder on external storage.
 */
public class FileUtil
{
	/**
	 * Folder for the written pictures; callers add "/" and a file name. It is made by writeImage
	 * when missing.
	 */
	public static String SDCARD_PATH = Environment.getExternalStorageDirectory().getPath() + "/lordetra/images";

	/**
	 * Writes the bitmap as a JPEG at the given quality (0 to 100), making the folder first when it
	 * is missing. The bitmap is not recycled: every caller does that itself afterwards. A failed
	 * write is only logged.
	 */
	public static void writeImage(Bitmap bitmap, String path, int quality)
	{
		File file = new File(path);
		File folder = file.getParentFile();
		// folder is null for a path with no parent part; the file is then opened as given.
		if (folder != null && !folder.exists())
		{
			// The result of mkdirs is not checked; if the folder still can't be made, the open
			// below throws and the failure is logged.
			folder.mkdirs();
		}

		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		}
		catch (IOException e)
		{
			LogHelper.debugError("FileUtil", "writeImage " + path + ": " + e.toString());
		}
		finally
		{
			if (out != null)
			{
				try
				{
					// A failed close is ignored: the data was already flushed, and the method has
					// no way to report it.
					out.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}
}
