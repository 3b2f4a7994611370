/*
 * Lets the user edit profile fields from four rows. Nickname and location rows open the shared
 * detail page with a type entry. Photo and sex rows reuse one popup, and mIsPhoto records which
 * list it shows, so the popup callback knows whether its index picks an image source or its value
 * is the new sex. A chosen image comes back through onActivityResult as a local file path in
 * mPathLocal. uploadImage sends its bytes to Qiniu storage on a timer thread, and the completion
 * posts to mHandler, which saves the returned server URL through editPhoto on the main thread.
 */
package com.lordetra.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.lordetra.activity.BaseActivity;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.FileUtil;
import com.lordetra.baseFunction.InterfaceDefine;
import com.lordetra.baseFunction.LogHelper;
import com.lordetra.baseFunction.MessageHelper;
import com.lordetra.baseFunction.ParserHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseFunction.UtilHelper;
import com.lordetra.baseView.CommonPopupView;
import com.lordetra.baseView.TitleView;
import com.lordetra.business.entity.UserParser;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PersonalSettingActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "PersonalSettingActivity";
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
	 * camera capture from a gallery pick.
	 */
	private static final int CAMERA = 0;
	private static final int PICTURE = 1;
	
	private View mRootView;
	private RelativeLayout mPhotoSettingLayout;		// 头像设置布局
	private RelativeLayout mNicknameSettingLayout;	// 昵称设置布局
	private RelativeLayout mSexSettingLayout;		// 性别设置布局
	private RelativeLayout mLocationSettingLayout;	// 所在地列表布局
	private CommonPopupView mPopupView;
	private TitleView mTitleView;
	/**
	 * Server URL of the last uploaded photo; written in the upload completion before message 0 is
	 * sent, then read by mHandler.
	 */
	private String mPathInServer;
	private String mQiniuToken;
	/**
	 * Local file path of the image to upload, set in onActivityResult and read later by the timer
	 * task in uploadImage.
	 */
	private String mPathLocal;
	/**
	 * True while the popup shows the image-source list, false while it shows the sex list; set
	 * just before each popup is shown.
	 */
	private boolean mIsPhoto;
	/**
	 * Created while the activity is built, so it handles messages on the main thread and moves the
	 * upload result off the upload completion thread. Message 0 means the upload succeeded, 1 that
	 * it failed; other codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			{
				ParserHelper.getParserHelper().editPhoto(mPathInServer, mEditCallback);
			}
			break;
			case 1:
			{
				MessageHelper.getInstance().showToast("上传头像失败");
			}
			break;
			default:
				break;
			}
		}
	};
	/**
	 * Receives the result of the token request made at the end of init; on success the token is
	 * copied from UserParser, and any other code is ignored.
	 */
	private InterfaceDefine.ParserCallback mCallback = new InterfaceDefine.ParserCallback() {
		
		@Override
		public void callback(int error) {
			switch (error)
			{
			case Define.STATE_SUCCESS:
			{
				mQiniuToken = UserParser.getInstance().getQiniuToken();
			}
			break;
			default:
				break;
			}
		}
	};
	/**
	 * Shared by the photo and sex edits; shows one toast for success and another for any other
	 * code.
	 */
	private InterfaceDefine.ParserCallback mEditCallback = new InterfaceDefine.ParserCallback() {
		
		@Override
		public void callback(int error) {
			String msg = "修改失败";
			if (Define.STATE_SUCCESS == error)
			{
				msg = "修改成功";
			}
			MessageHelper.getInstance().showToast(msg);
		}
	};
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
			StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_PERSONAL_MAIN_SETTING);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRootView = LayoutInflater.from(this).inflate(R.layout.activity_personalsetting, null);
		ScreenAdapterHelper.getInstance(this).deepRelayout(mRootView);
		setContentView(mRootView);

		init();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id)
		{
		// Nickname and location both open the same detail page; only the "type" entry tells that
		// page which field to edit.
		case R.id.activity_personalsetting_layout_nickname:
		{
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("type", Define.PersonalSettingType.NICKNAME_SETTING);
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_PERSONAL_DETAIL_SETTING, data);
		}
		break;
		case R.id.activity_personalsetting_layout_photo:
		{
			// mIsPhoto must be set before the popup appears, since the popup callback branches on
			// it.
			mIsPhoto = true;
			ArrayList<String> textList = new ArrayList<String>();
			textList.add("使用相机");
			textList.add("使用相册");
			mPopupView.setTextList(textList);
			mPopupView.setVisibility(View.VISIBLE);
		}
		break;
		case R.id.activity_personalsetting_layout_sex:
		{
			mIsPhoto = false;
			ArrayList<String> textList = new ArrayList<String>();
			textList.add("男");
			textList.add("女");
			mPopupView.setTextList(textList);
			mPopupView.setVisibility(View.VISIBLE);
		}
		break;
		case R.id.activity_personalsetting_layout_location:
		{
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("type", Define.PersonalSettingType.LOCATION_SETTING);
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_PERSONAL_DETAIL_SETTING, data);
		}
		break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// result is ok
		if (requestCode == CAMERA && resultCode == Activity.RESULT_OK && null != data)
		{
			String state = Environment.getExternalStorageState();
			// The captured image is written under FileUtil.SDCARD_PATH, so nothing is saved or
			// uploaded without mounted external storage.
			if (!state.equals(Environment.MEDIA_MOUNTED))
			{
				LogHelper.debugLog(TAG, "sd card unmount");
				return;
			}
			// Without an output URI the capture intent returns its image as the "data" extra,
			// which is saved here as a file so the upload path can read it.
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			mPathLocal = FileUtil.SDCARD_PATH + "/" + UtilHelper.getRandomFileName();
			FileUtil.writeImage(bitmap, mPathLocal, 100);
			// The bitmap is not needed after it is written; the upload reads the file at
			// mPathLocal instead.
			bitmap.recycle();
			// Both branches store the path in mPathLocal before scheduling the upload, which reads
			// it when the timer fires: 1000 ms after a capture, 100 ms after a pick.
			uploadImage(1000);
		}
		else if (requestCode == PICTURE && resultCode == Activity.RESULT_OK && null != data)
		{
			Uri selectedImage = data.getData();
			String[] filePathColumns={MediaStore.Images.Media.DATA};
			// Asks the media store for the file path column of the picked image.
			Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
			// A pick that the media store does not know, or that has no file path, is not uploaded.
			if (null == c)
			{
				return;
			}
			if (!c.moveToFirst() || c.getColumnIndex(filePathColumns[0]) < 0)
			{
				c.close();
				return;
			}
			int columnIndex = c.getColumnIndex(filePathColumns[0]);
			mPathLocal = c.getString(columnIndex);
			c.close();
			uploadImage(100);
		}
	}

	private void init()
	{
		mTitleView = (TitleView) mRootView.findViewById(R.id.activity_personalsetting_view_title);
		mTitleView.setTitleType(Define.TitleType.TYPE_BACK);
		mTitleView.setTitle(getString(R.string.mine_text_account_title));
		mTitleView.setCallback(mTitleViewInterface);
		mNicknameSettingLayout = (RelativeLayout) mRootView.findViewById(R.id.activity_personalsetting_layout_nickname);
		mPhotoSettingLayout = (RelativeLayout) mRootView.findViewById(R.id.activity_personalsetting_layout_photo);
		mSexSettingLayout = (RelativeLayout) mRootView.findViewById(R.id.activity_personalsetting_layout_sex);
		mLocationSettingLayout = (RelativeLayout) mRootView.findViewById(R.id.activity_personalsetting_layout_location);
		mPopupView = (CommonPopupView) mRootView.findViewById(R.id.activity_personal_setting_common_popup_view);
		
		mNicknameSettingLayout.setOnClickListener(this);
		mPhotoSettingLayout.setOnClickListener(this);
		mSexSettingLayout.setOnClickListener(this);
		mLocationSettingLayout.setOnClickListener(this);
		mPopupView.setCallback(new InterfaceDefine.ChengSePopupViewCallback() {
			
			@Override
			public void click(int index, String value) {
				// For the photo list, index 1 starts a camera capture and any other index a
				// gallery pick; for the sex list the chosen text itself is sent as the new value.
				if (mIsPhoto)
				{
					if (1 == index)
					{
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(intent, CAMERA);
					}
					else
					{
						Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, PICTURE);
					}
				}
				else
				{
					ParserHelper.getParserHelper().editSex(value, mEditCallback);
				}
			}
		});
		// On success mCallback copies the token held by UserParser; uploadImage reads its token
		// from UserParser as well.
		ParserHelper.getParserHelper().requestQiniuToken(mCallback);
	}

	/**
	 * time is the delay in milliseconds. Each call creates its own Timer, so the work runs on that
	 * timer's thread, not the UI thread; the timer ends once the upload is sent.
	 */
	private void uploadImage(int time)
	{
		final Timer timer = new Timer();
		final TimerTask timerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				// Reads the image file at mPathLocal into bytes for the upload; the stored object
				// gets a fresh random key.
				byte[] result = UtilHelper.getBaseEcode(mPathLocal);
				String key = UtilHelper.getRandomFileName();
				UploadManager uploadManager = new UploadManager();
				uploadManager.put(result, key, UserParser.getInstance().getQiniuToken(),
						new UpCompletionHandler()
				{
					@Override
					public void complete(String responseKey, ResponseInfo info, JSONObject response)
					{
						if (info.isOK())
						{
							// The public URL is the fixed host prefix plus the key the upload
							// reports back; it is stored before the message is sent so the handler
							// sees it.
							mPathInServer = "http://images.example/"
									+ responseKey;
							mHandler.sendEmptyMessage(0);
						} else
						{
							mHandler.sendEmptyMessage(1);
						}
					}
				}, null);
				timer.cancel();
			}
		};
		timer.schedule(timerTask, time);
	}
}
