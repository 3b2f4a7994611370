/*
 * Runs a portrait camera screen that takes one photo and hands the saved file's path to the
 * picture selection helper. The surface callbacks own the camera: surfaceCreated opens it,
 * surfaceChanged and the camera switch both go through startPreview, which sets orientation and
 * parameters before starting the preview, and surfaceDestroyed releases it. The shutter button
 * focuses first and captures only when focus succeeds. onPictureTaken then scales, rotates and
 * saves the image and closes this page along with the gallery pages. The picture size chosen in
 * updateCameraParameters is kept in a field because onPictureTaken scales by it.
 */
package com.lordetra.activity;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.FileUtil;
import com.lordetra.baseFunction.InterfaceDefine;
import com.lordetra.baseFunction.LogHelper;
import com.lordetra.baseFunction.PictureSelectHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseFunction.UtilHelper;
import com.lordetra.baseView.TitleView;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class PhotoActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {

	private TitleView mTitleView;

	private ImageView mGalleryImageView;
	private ImageView mTakePhotoImageView;
	private ImageView mCamaroExchangeImageView;

	private View mRootView;
	private Camera mCamera;
	/**
	 * 1 while the first-opened camera is in use and 0 after the switch has opened index 1; onClick
	 * flips it whenever it reopens a camera.
	 */
	private int mCameraPosition = 1;

	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;

	private String mFilePath;
	private static final Pattern COMMA_PATTERN = Pattern.compile(",");
	/**
	 * Set by updateCameraParameters before every preview start and read by onPictureTaken to keep
	 * the saved image's ratio; it is null until the first preview.
	 */
	private Camera.Size pictureSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRootView = LayoutInflater.from(this).inflate(R.layout.activity_photo, null);
		ScreenAdapterHelper.getInstance(this).deepRelayout(mRootView);
		setContentView(mRootView);
		init();
	}

	@Override
	public void onBackPressed() {
		PictureSelectHelper.getInstance().setCurrentIndex(-1);
		backToPrePage();
		return;
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		switch (resId) {
		case R.id.activity_photo_img_gallery:
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_ALL_PICTURES, null);
			break;
		case R.id.activity_photo_img_take_photo:
			// Capture waits for autofocus. If focusing fails, takePicture is never called and the
			// tap does nothing. The shutter callback is empty and no raw callback is given, so
			// only the JPEG callback receives data.
			mCamera.autoFocus(new Camera.AutoFocusCallback() {

				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					if (success) {
						camera.takePicture(mShutterCallback, null, mPictureCallback);
					}
				}
			});

			break;
		case R.id.activity_photo_img_camaro_exchange:
			Camera.CameraInfo camaroInfo = new Camera.CameraInfo();
			int numberOfCamera = Camera.getNumberOfCameras();
			// Each back-facing camera the loop finds stops and releases the open camera, then
			// opens the other index: from position 1 it opens index 1 and sets 0, from position 0
			// it opens index 0 and sets 1. Front-facing entries change nothing.
			for (int i = 0; i < numberOfCamera; i++) {
				Camera.getCameraInfo(i, camaroInfo);
				if (1 == mCameraPosition) {
					if (camaroInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						mCamera.stopPreview();
						mCamera.release();
						mCamera = null;
						mCamera = Camera.open(1);
						mCameraPosition = 0;
					}
				} else {
					if (camaroInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						mCamera.stopPreview();
						mCamera.release();
						mCamera = null;
						mCamera = Camera.open(0);
						mCameraPosition = 1;
					}
				}
			}
			// The new camera gets the orientation, parameters and preview that surfaceChanged gave
			// the old one.
			startPreview(mSurfaceHolder);
			break;
		case R.id.activity_photo_view_title:
		default:
			break;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The preview is restarted each time the surface changes size or format.
		holder.setFixedSize(width, height);
		startPreview(holder);
	}

	// Orientation and parameters are set before the preview starts.
	private void startPreview(SurfaceHolder holder) {
		// A fixed 90 degrees turns the preview for a portrait screen; the saved photo gets the
		// same turn in onPictureTaken.
		mCamera.setDisplayOrientation(90);
		updateCameraParameters();
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCamera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The camera is opened only if none is held, and Camera.open() with no index opens the
		// first back-facing camera. The holder is kept for the camera switch in onClick.
		if (mCamera == null) {
			mCamera = Camera.open();
		}
		mSurfaceHolder = holder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
		mSurfaceHolder = null;
		mSurfaceView = null;
	}

	void init() {
		mTitleView = (TitleView) mRootView.findViewById(R.id.activity_photo_view_title);
		mGalleryImageView = (ImageView) mRootView.findViewById(R.id.activity_photo_img_gallery);
		mTakePhotoImageView = (ImageView) mRootView.findViewById(R.id.activity_photo_img_take_photo);
		mCamaroExchangeImageView = (ImageView) mRootView.findViewById(R.id.activity_photo_img_camaro_exchange);
		mSurfaceView = (SurfaceView) mRootView.findViewById(R.id.activity_photo_surfaceView_camera);

		mTitleView.setTitleType(Define.TitleType.TYPE_TWO_IMAGE);
		mTitleView.setTitle(getString(R.string.start_authentication_photo_text_title), R.drawable.photo_img_close,
				R.drawable.photo_img_flash_auto);
		mTitleView.setCallback(mTitleViewInterface);
		mCamaroExchangeImageView.setOnClickListener(this);
		mGalleryImageView.setOnClickListener(this);
		mTakePhotoImageView.setOnClickListener(this);
		// The activity registers as holder callback, and this registration is what opens the
		// camera and starts the preview. Push buffers are needed for camera preview on old Android
		// versions and are ignored on newer ones.
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(PhotoActivity.this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	private void backToPrePage() {
		StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_PHOTO);
	}

	private InterfaceDefine.TitleViewInterface mTitleViewInterface = new InterfaceDefine.TitleViewInterface() {

		@Override
		public void clickRightText() {
		}

		@Override
		public void clickRightImage() {
		}

		@Override
		public void clickLeftText() {
		}

		@Override
		public void clickLeftImage() {
			onBackPressed();
		}
	};

	private Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {

		@Override
		public void onShutter() {
		}
	};

	private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

			if (data != null) {
				Bitmap bitmap = UtilHelper.byteToBitmap(data);

				// The width is fixed at 640, and the height keeps the chosen picture size's ratio
				// using integer math: a 1920x1080 picture gives 1080 * 640 / 1920 = 360. The
				// decoded bitmap is recycled after zoomImage returns, since only the scaled one is
				// used afterwards.
				int width = 640;
				int height = pictureSize.height * width / pictureSize.width;
				Bitmap newBitmap = UtilHelper.zoomImage(bitmap, width, height);

				bitmap.recycle();
				// Turned 90 degrees like the preview, then written at quality 100 under a random
				// name in the SD card folder.
				newBitmap = UtilHelper.rotateBitmap(90, newBitmap);
				String path = FileUtil.SDCARD_PATH + "/" + UtilHelper.getRandomFileName();
				FileUtil.writeImage(newBitmap, path, 100);
				newBitmap.recycle();

				// The saved path goes to the picture selection helper before this page and both
				// gallery pages are finished.
				PictureSelectHelper.getInstance().setPath(path);
				backToPrePage();
				StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_ALL_PICTURES);
				StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_PICTURE_GROUP);
				StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_PHOTO);
			}
		}
	};

	private void updateCameraParameters() {

		if (mCamera != null) {

			Camera.Parameters p = mCamera.getParameters();

			long time = new Date().getTime();

			p.setGpsTimestamp(time);
			pictureSize = findBestPictureSize(p);
			p.setPictureSize(pictureSize.width, pictureSize.height);

			Camera.Size currentSize = p.getPictureSize();
			LogHelper.debugLog("size", "current: " + currentSize.width + "x" + currentSize.height);

			// The supported preview size closest to the screen's ratio.
			Camera.Size presize = findBestPreviewSize(p);
			p.setPreviewSize(presize.width, presize.height);

			p.setPictureFormat(PixelFormat.JPEG);

			mCamera.setParameters(p);
		}
	}

	/**
	 * Picks the supported picture size whose height-to-width ratio is closest to the screen's
	 * width-to-height ratio. On a 1080x1920 screen the target is 0.5625, so 1920x1080 (difference
	 * 0) beats 1280x960 (0.75, difference 0.1875). Only a strictly smaller difference replaces the
	 * best, so ties keep the size listed first. The starting difference of 100 lets any real size
	 * win. A new Size is built from the winner's width and height.
	 */
	private Camera.Size findBestPictureSize(Camera.Parameters parameters) {

		float mindiff = 100;
		Point screenResolution = new Point(getScreenWH().widthPixels, getScreenWH().heightPixels);
		float x_d_y = (float) screenResolution.x / screenResolution.y;
		Camera.Size best = null;
		List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
		for (Camera.Size s : supportedPictureSizes) {
			LogHelper.debugLog("size", "picture width: " + s.width + ",height: " + s.height);
			float tmp = Math.abs((float) s.height / s.width - x_d_y);
			if (tmp < mindiff) {
				mindiff = tmp;
				best = s;
			}
		}
		LogHelper.debugLog("size", "picture width: " + best.width + ",height: " + best.height);
		return mCamera.new Size(best.width, best.height);
	}

	/**
	 * Uses the same closest-ratio rule as findBestPictureSize, applied to the supported preview
	 * sizes.
	 */
	private Camera.Size findBestPreviewSize(Camera.Parameters parameters) {

		float mindiff = 100;
		Point screenResolution = new Point(getScreenWH().widthPixels, getScreenWH().heightPixels);
		float x_d_y = (float) screenResolution.x / screenResolution.y;
		Camera.Size best = null;
		List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
		for (Camera.Size s : supportedPreviewSizes) {
			float tmp = Math.abs((float) s.height / s.width - x_d_y);
			if (tmp < mindiff) {
				mindiff = tmp;
				best = s;
			}
		}
		LogHelper.debugLog("size", "presize width: " + best.width + ",height: " + best.height);
		return mCamera.new Size(best.width, best.height);
	}

	protected DisplayMetrics getScreenWH() {
		return getResources().getDisplayMetrics();
	}
}
