/*
 * Static helpers for bitmaps, display scale, dates and relative times, resource lookups, dialing
 * and building a signed order-list URL. The image helpers decode, scale, crop, rotate, compress or
 * download bitmaps. Several lookups read string resources through the application context from
 * GeneralHelper. getBaseEcode uses zoomImage to shrink large photos before returning JPEG bytes.
 * getMyOrderUrl joins the stored user id, the access token from SharePreferanceHelper and a
 * timestamp into an MD5 signature.
 */
package com.lordetra.baseFunction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lordetra.application.R;
import com.lordetra.business.entity.UserParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtilHelper {

	/**
	 * 获取随机文件名
	 * 
	 * @return
	 */
	public static String getRandomFileName() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
		Date date = new Date();
		String str = simpleDateFormat.format(date);

		Random random = new Random();
		// nextDouble() * 90000 falls in 0 to 89999.99, so the sum is a five-digit number from
		// 10000 to 99999, placed before the eight-digit yyyyMMdd date.
		int rannum = (int) (random.nextDouble() * (99999 - 10000 + 1)) + 10000;// 获取5位随机数
		return rannum + str + ".jpg";// 当前时间
	}

	/**
	 * 缩放图片
	 * 
	 * @param bgimage
	 *            源图片资源
	 * @param newWidth
	 *            缩放后宽度
	 * @param newHeight
	 *            缩放后高度
	 * @return
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
			double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		// The matrix sets each axis on its own, so the aspect ratio can change. For example,
		// 1280×960 to 640×480 gives 0.5 on both axes.
		return Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
	}

	public static Bitmap CropImage(Bitmap bgimage, double newWidth,
			double newHeight) {
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高裁剪率
		float scaleWidth = 1;
		// With an identity matrix the result is the top-left newWidth×newHeight region without
		// scaling, and that region must fit inside the source.
		float scaleHeight = 1;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bgimage, 0, 0, (int) newWidth,
				(int) newHeight, matrix, true);
	}

	public static byte[] getBaseEcode(String path) {
		try {

			File file = new File(path);

			if (file.exists()) {
				// The limit is in kilobytes and is tested against the first JPEG encode at quality
				// 100.
				double maxSize = 350.00;

				Bitmap myBitmap = BitmapFactory.decodeFile(path);

				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

				myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

				byte[] b = outputStream.toByteArray();

				// Integer division floors before widening. 358,400 bytes gives exactly 350, which
				// is not over the limit, so those bytes are kept.
				double mid = b.length / 1024;

				if (mid > maxSize) {

					double i = mid / maxSize;

					// The height keeps the aspect ratio: a 3000×4000 photo becomes 640×853 (4000 ×
					// 640 / 3000, truncated).
					int width = 640;// 指定调整后的宽度
					int high = myBitmap.getHeight() * width
							/ myBitmap.getWidth(); // 根据调整尺寸后的宽度按比例计算调整后的高度

					myBitmap = zoomImage(myBitmap, width, high);

					ByteArrayOutputStream o = new ByteArrayOutputStream();

					// 设置压缩的比例，最大为100
					myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, o);

					b = o.toByteArray();
				}

				// The bytes are already copied out of the stream, so recycling the bitmap does not
				// affect the returned array.
				myBitmap.recycle();

				return b;

			}

		} catch (Exception e) {
			// A decode failure also ends here, because a null bitmap throws on compress. A missing
			// file returns null below.
			return null;
		}

		return null;
	}

	/**
	 * 
	 * 取屏幕横向分辨率的系数
	 * 
	 * @return
	 */

	public static float getScale() {

		DisplayMetrics dm = GeneralHelper.getApplicationContext().getResources()
				.getDisplayMetrics();
		// The same width factor that ScreenAdapterHelper computes, but read fresh on each call.
		return (float) dm.widthPixels / 1080;
	}

	/**
	 * 成色
	 * 
	 * @param chengse
	 * @return
	 */
	public static String getChengse(String chengse) {
		String temp = "";
		if (!TextUtils.isEmpty(chengse)) {
			// Codes "1" to "7" map to the resources numbered 0 to 6. Any other or empty code gives
			// an empty string.
			if (chengse.equalsIgnoreCase("1")) {
				temp = GeneralHelper.getString(R.string.product_detail_chengse_0);
			} else if (chengse.equalsIgnoreCase("2")) {
				temp = GeneralHelper.getString(R.string.product_detail_chengse_1);
			} else if (chengse.equalsIgnoreCase("3")) {
				temp = GeneralHelper.getString(R.string.product_detail_chengse_2);
			} else if (chengse.equalsIgnoreCase("4")) {
				temp = GeneralHelper.getString(R.string.product_detail_chengse_3);
			} else if (chengse.equalsIgnoreCase("5")) {
				temp = GeneralHelper.getString(R.string.product_detail_chengse_4);
			} else if (chengse.equalsIgnoreCase("6")) {
				temp = GeneralHelper.getString(R.string.product_detail_chengse_5);
			} else if (chengse.equalsIgnoreCase("7")) {
				temp = GeneralHelper.getString(R.string.product_detail_chengse_6);
			}
		}

		return temp;
	}

	/**
	 * 几天之前
	 * 
	 * @param time
	 * @return
	 */
	public static String getFormateTime(long time) {
		// Both values are in seconds since the epoch, so time must be in seconds, not
		// milliseconds.
		long currentTime = new Date().getTime() / 1000;
		currentTime = currentTime - time;

		// For example, a difference of 90,061 s gives day 1, hour 1, minute 1, and only the day
		// branch is used.
		int day = (int) (currentTime / (60 * 60 * 24));
		int hour = (int) ((currentTime % (60 * 60 * 24)) / (60 * 60));
		int minute = (int) (((currentTime % (60 * 60 * 24)) % (60 * 60)) / 60);

		String strTime = "";
		// Years and months are approximated as 365 and 30 days.
		if (365 < day) {
			int year = day / 365;
			strTime = strTime + year + GeneralHelper.getString(R.string.time_year);
			strTime = strTime + GeneralHelper.getString(R.string.time_qian);
		} else if (30 < day) {
			int month = day / 30;
			strTime = strTime + month + GeneralHelper.getString(R.string.time_month);
			strTime = strTime + GeneralHelper.getString(R.string.time_qian);
		} else if (0 < day) {
			strTime = strTime + day + GeneralHelper.getString(R.string.time_day);
			strTime = strTime + GeneralHelper.getString(R.string.time_qian);
		} else if (0 < hour) {
			strTime = strTime + hour + GeneralHelper.getString(R.string.time_hour);
			strTime = strTime + GeneralHelper.getString(R.string.time_qian);
		} else if (1 < minute) {
			strTime = strTime + minute + GeneralHelper.getString(R.string.time_minute);
			strTime = strTime + GeneralHelper.getString(R.string.time_qian);
		} else {
			// Reached when there are no whole hours and at most one minute. A future time also
			// lands here, because every part is then zero or negative.
			strTime = strTime + GeneralHelper.getString(R.string.time_now);
		}

		return strTime;
	}

	/**
	 * 打开拨号界面
	 * 
	 * @param number
	 *            电话号码
	 */
	public static void call(Context context, String number) {

		if (!TextUtils.isEmpty(number) && null != context) {
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			Uri data = Uri.parse("tel:" + number);
			intent.setData(data);
			context.startActivity(intent);
		}

	}

	/**
	 * 根据状态码获取寄售状态
	 * 
	 * @param status
	 * @return
	 */
	public static String getConsignmentStatus(int status) {
		String consignmentStatus = "";

		String[] statusList = GeneralHelper.getApplicationContext()
				.getResources()
				.getStringArray(R.array.consignment_status);

		// Only the upper bound is checked, so status must be non-negative.
		if (status < statusList.length) {
			consignmentStatus = statusList[status];
		}

		return consignmentStatus;
	}

	public static String getRecommendStatus(int status) {
		String recommendStatus = "";

		String[] statusList = GeneralHelper.getApplicationContext()
				.getResources()
				.getStringArray(R.array.recommend_status);

		if (status < statusList.length) {
			recommendStatus = statusList[status];
		}

		return recommendStatus;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getTime() {

		long lTime = System.currentTimeMillis();
		// Formats today as two-digit day and month and a four-digit year, separated by slashes.
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		Date d1 = new Date(lTime);

		return format.format(d1);
	}

	public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {

		// 旋转图片 动作

		Matrix matrix = new Matrix();

		// The angle is in degrees. At 90 or 270 the new bitmap's width and height are swapped.
		matrix.postRotate(angle);

		System.out.println("angle2=" + angle);

		// 创建新的图片

		return Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);

	}

	public static int getBitmapDegree(String path) {

		int degree = 0;

		try {

			// 从指定路径下读取图片，并获取其EXIF信息

			ExifInterface exifInterface = new ExifInterface(path);

			// 获取图片的旋转信息

			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			// Flip and transpose orientations, and a failed read, leave the degree at 0.
			switch (orientation) {

			case ExifInterface.ORIENTATION_ROTATE_90:

				degree = 90;

				break;

			case ExifInterface.ORIENTATION_ROTATE_180:

				degree = 180;

				break;

			case ExifInterface.ORIENTATION_ROTATE_270:

				degree = 270;

				break;

			}

		}

		catch (IOException e) {

			e.printStackTrace();

		}

		return degree;

	}

	public static String getCategoryId(String categoryName) {
		String temp = "";

		String[] titles = GeneralHelper.getApplicationContext().getResources()
				.getStringArray(R.array.filter_filter_item);

		boolean isFind = false;
		int i = 0;
		// i is declared outside the loop so that it keeps the index of the match, returned as a
		// string, e.g. "2". No match, including a null name, returns an empty string.
		for (int count = titles.length; i < count; i++) {
			String category = titles[i];
			if (category.equalsIgnoreCase(categoryName)) {
				isFind = true;
				break;
			}
		}

		if (isFind) {
			temp = i + "";
		}

		return temp;
	}

	public static String getMyOrderUrl(boolean fromMyOrder) {

		String userid = UserParser.getInstance().getUserId();
		String accessToken = SharePreferanceHelper.getInstance().getAccessToken();
		long timestamp = System.currentTimeMillis() / 1000;
		// The signature is the MD5 of userid, token and the seconds timestamp joined with no
		// separators. The same timestamp goes into the URL, so the receiver can rebuild the
		// signature.
		String sign = userid;
		sign += accessToken;
		sign += timestamp;

		sign = MD5.GetMD5Code(sign);

		// type is 0 when coming from the user's own order page and 1 otherwise.
		int type = 1;
		if (fromMyOrder) {
			type = 0;
		}

		return String.format(
				"https://m.shop.example/orderList?isapp=true&type=%d&userid=%s&sign=%s&timestamp=%d",
				type, userid, sign, timestamp);
	}

	public static Boolean isstring(String str) {
		Boolean bl = false;

		// The + requires at least one character, so an empty string returns false. A null argument
		// throws from matcher.
		Pattern pt = Pattern.compile("^[0-9a-zA-Z_]+$");

		Matcher mt = pt.matcher(str);

		if (mt.matches()) {
			bl = true;
		}

		return bl;

	}

	/**
	 * 加载本地或网络图片资源
	 * 
	 * @param url
	 * @return
	 */
	public static Bitmap GetLocalOrNetBitmap(String url) {
		Bitmap bitmap = null;
		InputStream in = null;
		BufferedOutputStream out = null;

		// URL.openStream accepts both file: and http(s): URLs. A malformed URL is an IOException
		// here, so it returns null.
		try {
			in = new BufferedInputStream(new URL(url).openStream(), 2048);
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, 2048);
			copy(in, out);
			// The BufferedOutputStream holds up to 2048 bytes. Without flush, the tail of the
			// image would never reach dataStream.
			out.flush();

			final byte[] data = dataStream.toByteArray();

			// Returns null if the bytes are not a decodable image.
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			e.toString();
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	private static void copy(InputStream in, OutputStream out)
			throws IOException {

		byte[] b = new byte[2048];

		int read;

		// read returns -1 only at end of stream, so the whole body goes into memory before
		// decoding.
		while ((read = in.read(b)) != -1) {

			out.write(b, 0, read);

		}

	}

	public static Bitmap byteToBitmap(byte[] imgByte) {

		InputStream input = null;

		Bitmap bitmap = null;

		BitmapFactory.Options options = new BitmapFactory.Options();

		// Decodes at 1/8 of each dimension (1/64 of the pixels). For example, 4000×3000 becomes
		// 500×375.
		options.inSampleSize = 8;

		input = new ByteArrayInputStream(imgByte);

		SoftReference softRef = new SoftReference(BitmapFactory.decodeStream(

		input, null, options));

		// Reading the reference straight away hands the caller a strong reference. It is null if
		// the bytes could not be decoded.
		bitmap = (Bitmap) softRef.get();

		if (input != null) {

			try {

				input.close();

			} catch (IOException e) {

				e.printStackTrace();
			}

		}

		return bitmap;
	}
}
