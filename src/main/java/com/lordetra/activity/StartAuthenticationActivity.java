/*
 * Builds a screen where the user writes a description and attaches up to twenty photos for an
 * authentication request, then uploads each local photo and submits the request. onCreate fills
 * twenty empty path slots. It shows example pictures for the category read from the page
 * parameters, and when editing it pre-fills slots from an existing ValidateInfo. Photos come back
 * through PictureSelectHelper: onClick stores the next free slot there before jumping to the photo
 * page, and onResume reads the chosen path for that slot. Submitting drives mHandler message 1 in
 * a loop that uploads one local path at a time and swaps in the returned URL; once past the last
 * slot it sends an edit or start request.
 */
package com.lordetra.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.InterfaceDefine;
import com.lordetra.baseFunction.LogHelper;
import com.lordetra.baseFunction.MessageHelper;
import com.lordetra.baseFunction.ParserHelper;
import com.lordetra.baseFunction.PictureSelectHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.SharePreferanceHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseFunction.UtilHelper;
import com.lordetra.baseView.TitleView;
import com.lordetra.business.entity.UserParser;
import com.lordetra.viewModule.authenticate.ExamplePictureItemView;
import com.lordetra.viewModule.authenticate.SelectAuthenPictureItemView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 发起鉴定界面
 * 
 */
public class StartAuthenticationActivity extends BaseActivity implements View.OnClickListener
{
	// 顶部标题
	private TitleView mTitleView;
	// 当前选择图片坐标
	private int mCurrentIndex = 0;
	// 例图标题
	private String[] mTitles;
	// 例图资源列表
	private ArrayList<Integer> mPictureIdList;
	// 上传图片序号
	private int mUploadIndex = 0;
	// 要上传的图片
	private ArrayList<String> mPictureList;
	// 根布局
	private View mRootView;
	// Qiniu token
	private String mQiniuToken;
	// 编辑模式
	private Define.ValidateInfo mValidateInfo;
	// 鉴定类型
	private String mCategory;
	// 提示信息
	private String mMsg = "";
	// 输入描述
	private EditText mDescriptionEditText;
	// 拍照按钮
	private RelativeLayout mAddPictureLayout;
	// 例图容器
	private LinearLayout mExampleLayout;
	// 已提交图片容器
	private LinearLayout mPicturesLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.mRootView = LayoutInflater.from(this).inflate(R.layout.activity_start_authentication, null);
		// 界面自适应
		ScreenAdapterHelper.getInstance(this).deepRelayout(mRootView);
		setContentView(mRootView);
		// init looks up its views in mRootView, so it must follow the inflation; setData below
		// adds child views to the containers init finds, so it must come after init.
		init();
		// 数据初始化
		int count = 20;
		if (mPictureList == null)
		{
			mPictureList = new ArrayList<String>();
		}
		// The twenty slots mean three things. An empty string is an unused slot, a path not
		// starting with http: is a local picture still to upload, and an http: entry is already
		// hosted.
		mPictureList.clear();
		for (int i = 0; i < count; i++)
		{
			mPictureList.add("");
		}
		// 初始化图片选择列表
		PictureSelectHelper.getInstance().initPictureList(count);

		// 获取七牛令牌
		ParserHelper.getParserHelper().requestQiniuToken(mCallback);
		// 获取页面参数
		Map<String, Object> data = StaticFunction.getPageHelper().getPageInfo(Define.KEY_PAGEID.PAGE_START_AUTHENTICATION);
		// Without page data, mCategory stays null, so setData matches no category and shows no
		// example pictures; mValidateInfo stays null, so submitting starts a new request instead
		// of editing one.
		if (data != null)
		{
			mCategory = (String) data.get("category");
			mValidateInfo = (Define.ValidateInfo) data.get("value");
		}
		setData();
	}

	@Override
	public void onBackPressed()
	{
		// Leaving needs confirmation: only the popup's listener clears PictureSelectHelper's
		// selection and finishes the page.
		MessageHelper.getInstance().showPopup(this, "", getString(R.string.start_authentication_text_abandon),
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						PictureSelectHelper.getInstance().clear();
						StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_START_AUTHENTICATION);
					}
				});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		int index = PictureSelectHelper.getInstance().getCurrentIndex();
		// A negative index means no pick is pending. After using a pick this method resets the
		// index to -1, so a later resume does not add the same picture again.
		if (index < 0)
		{
			return;
		}
		String path = PictureSelectHelper.getInstance().getPath(index);
		mPictureList.set(index, path);
		SelectAuthenPictureItemView item = new SelectAuthenPictureItemView(this);
		item.setCallback(mRemoveCallback);
		item.setData(path);
		// The slot index equals the number of pictures already shown, because slots fill in order
		// and removal compacts them. Inserting at that position keeps the child views aligned with
		// mPictureList.
		mPicturesLayout.addView(item, index);
		mCurrentIndex++;
		PictureSelectHelper.getInstance().setCurrentIndex(-1);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
		// 添加图片
		case R.id.activity_start_authentication_layout_add:
			// All slots filled: no further picture can be added.
			if (mCurrentIndex >= mPictureList.size())
			{
				MessageHelper.getInstance().showToast("图片数量不能超过二十张");
				break;
			}
			// mCurrentIndex is the first free slot; handing it to PictureSelectHelper lets
			// onResume store the returned path there.
			PictureSelectHelper.getInstance().setCurrentIndex(mCurrentIndex);
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_PHOTO, null);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化
	 */
	private void init()
	{
		mDescriptionEditText = (EditText) mRootView.findViewById(R.id.activity_start_authentication_edit_description);
		mTitleView = (TitleView) mRootView.findViewById(R.id.activity_start_authentication_view_title);
		mAddPictureLayout = (RelativeLayout) mRootView.findViewById(R.id.activity_start_authentication_layout_add);
		mExampleLayout = (LinearLayout) mRootView.findViewById(R.id.activity_authentication_layout_example_container);
		mPicturesLayout = (LinearLayout) mRootView.findViewById(R.id.activity_authentication_layout_container);
		// 设置标题
		mTitleView.setTitleType(Define.TitleType.TYPE_LEFT_IMAGE_RIGHT_TEXT);
		mTitleView.setTitle(getString(R.string.start_authentication_text_title),
				R.drawable.mine_img_leftarrow,
				getString(R.string.start_authentication_text_fabu));
		mTitleView.setCallback(mTitleViewInterface);
		// 监听器初始化
		mAddPictureLayout.setOnClickListener(this);
	}

	/**
	 * 标题栏响应
	 */
	private InterfaceDefine.TitleViewInterface mTitleViewInterface = new InterfaceDefine.TitleViewInterface()
	{
		@Override
		public void clickRightText()
		{
			startAuthen();
		}

		@Override
		public void clickRightImage()
		{
		}

		@Override
		public void clickLeftText()
		{
		}

		@Override
		public void clickLeftImage()
		{
			// 返回上一页
			onBackPressed();
		}
	};

	/**
	 * 发起鉴定
	 */
	private void startAuthen()
	{
		// 所有条目不能为空
		// 描述
		String description = mDescriptionEditText.getText().toString();
		if (TextUtils.isEmpty(description))
		{
			MessageHelper.getInstance().showToast("描述不能为空");
			return;
		}
		// 图片
		int size = 0;
		// Both local and http: entries count, so an edit with 4 existing URLs plus 2 new photos
		// gives 6 and passes the check below.
		int count = mPictureList.size();
		for (int i = 0; i < count; i++)
		{
			String temp = mPictureList.get(i);
			if (!TextUtils.isEmpty(temp))
			{
				size++;
			}
		}
		if (size < 6)
		{
			MessageHelper.getInstance().showToast("图片数量不能小于六张");
			return;
		}
		// 显示进度菜单
		MessageHelper.getInstance().showProcessing(this, "正在上传图片");
		// Starting at slot 0 and posting message 1 begins the upload loop in mHandler.
		mUploadIndex = 0;
		mHandler.sendEmptyMessage(1);
	}

	/**
	 * 界面消息处理
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Message 0 shows mMsg as a toast, 1 advances the upload loop by one slot, and 2 ends
			// the loop after a failed upload.
			switch (msg.what)
			{
			// 打印消息
			case 0:
			{
				MessageHelper.getInstance().showToast(mMsg);
				break;
			}
			// 上传图片
			case 1:
				// Past the last slot, every local path has been swapped for a URL, so only http:
				// entries are collected. With mValidateInfo set, the request edits that record by
				// its id instead of starting a new one.
				if (mUploadIndex >= mPictureList.size())
				{
					MessageHelper.getInstance().dismissProcessing();
					// 上传图片后上传请求
					int count = mPictureList.size();
					ArrayList<String> tempList = new ArrayList<String>();
					for (int i = 0; i < count; i++)
					{
						String temp = mPictureList.get(i);
						if(!TextUtils.isEmpty(temp) && temp.startsWith("http:"))
						{
							tempList.add(temp);
						}
					}
					String description = mDescriptionEditText.getText().toString();
					if(mValidateInfo != null)
					{
						ParserHelper.getParserHelper().requestEditAuthen(mValidateInfo.id, tempList, description, mStartAuthenCB);
					}
					else
					{
						ParserHelper.getParserHelper().requestStartAuthen(tempList, description, mStartAuthenCB);
					}
					mUploadIndex = 0;
					return;
				}
				String path = mPictureList.get(mUploadIndex);
				// A local path is uploaded and the method returns without advancing; the upload
				// callback advances mUploadIndex and posts message 1 again. Empty and http: slots
				// are skipped here. With 20 slots the loop handles message 1 once for each index 0
				// to 20, 21 times in all.
				if(!TextUtils.isEmpty(path) && !path.startsWith("http:"))
				{
					uploadImage(path);
					return;
				}
				mUploadIndex++;
				mHandler.sendEmptyMessage(1);
				break;
			// 上传失败
			case 2:
				MessageHelper.getInstance().dismissProcessing();
				MessageHelper.getInstance().showToast("上传图片失败，请稍后重试");
				// A retry restarts at slot 0, but slots already uploaded now hold http: URLs and
				// are skipped, so only the remaining local pictures are sent.
				mUploadIndex = 0;
				return;
			default:
				break;
			}
		}
	};

	/**
	 * 异步上传资料
	 * 
	 */
	private class RefreshDataTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			// Runs one put through a new UploadManager with the token held by UserParser, and logs
			// the JSON response when it completes.
			UploadManager uploadManager = new UploadManager();
			uploadManager.put("", null, UserParser.getInstance().getQiniuToken(), new UpCompletionHandler()
			{
				@Override
				public void complete(String fileName, ResponseInfo info, JSONObject response)
				{
					LogHelper.debugLog("info", response.toString());
				}
			}, null);
			return null;
		}
	}

	/**
	 * 上传图片
	 * 
	 */
	private void uploadImage(final String path)
	{
		// The encoding and upload run on the Timer's thread after a 100 ms delay rather than on
		// the thread that handles mHandler's messages.
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				// The timer runs this one task; cancelling it lets its thread end after the task.
				timer.cancel();
				// The picture bytes come from UtilHelper.getBaseEcode and are stored under a
				// random key from getRandomFileName.
				byte[] result = UtilHelper.getBaseEcode(path);
				String key = UtilHelper.getRandomFileName();
				UploadManager uploadManager = new UploadManager();
				uploadManager.put(result, key, UserParser.getInstance().getQiniuToken(), new UpCompletionHandler()
				{
					@Override
					public void complete(String fileName, ResponseInfo info, JSONObject response)
					{
						// On success the slot's local path is replaced by a URL built from the
						// stored file name, so the loop and any retry treat it as uploaded. The
						// index then advances and message 1 continues with the next slot. Any
						// other outcome posts message 2, which stops the loop.
						if (info.isOK())
						{
							String temp = "http://uploads.example/" + fileName;
							// mUploadIndex still points at this picture's slot, because the
							// handler returned without advancing it while the upload ran.
							mPictureList.set(mUploadIndex, temp);
							mUploadIndex++;
							mHandler.sendEmptyMessage(1);
						}
						else
						{
							mHandler.sendEmptyMessage(2);
						}
					}
				}, null);
			}
		};
		timer.schedule(timerTask, 100);
	}

	/**
	 * 设置数据
	 */
	private void setData()
	{
		if(mPictureIdList == null)
		{
			mPictureIdList = new ArrayList<Integer>();
		}
		mPictureIdList.clear();
		// Each category pairs a string array of titles with drawable ids in the same order.
		// setDefaultPictures indexes both by title position, so a title array longer than the id
		// list would run past its end. Any other category leaves mTitles null.
		if ("bag".equalsIgnoreCase(mCategory))
		{
			mTitles = getResources().getStringArray(R.array.bag_text_authen);
			mPictureIdList.add(R.drawable.bag_img_0);
			mPictureIdList.add(R.drawable.bag_img_1);
			mPictureIdList.add(R.drawable.bag_img_2);
			mPictureIdList.add(R.drawable.bag_img_3);
			mPictureIdList.add(R.drawable.bag_img_4);
			mPictureIdList.add(R.drawable.bag_img_5);
			mPictureIdList.add(R.drawable.bag_img_6);
			mPictureIdList.add(R.drawable.bag_img_7);
			mPictureIdList.add(R.drawable.bag_img_8);
			mPictureIdList.add(R.drawable.bag_img_9);
			mPictureIdList.add(R.drawable.bag_img_10);
		}
		else if ("shoe".equalsIgnoreCase(mCategory))
		{
			mTitles = getResources().getStringArray(R.array.shoe_text_authen);
			mPictureIdList.add(R.drawable.shoe_img_0);
			mPictureIdList.add(R.drawable.shoe_img_1);
			mPictureIdList.add(R.drawable.shoe_img_2);
			mPictureIdList.add(R.drawable.shoe_img_3);
			mPictureIdList.add(R.drawable.shoe_img_4);
			mPictureIdList.add(R.drawable.shoe_img_5);
			mPictureIdList.add(R.drawable.shoe_img_6);
			mPictureIdList.add(R.drawable.shoe_img_7);
			mPictureIdList.add(R.drawable.shoe_img_8);
			mPictureIdList.add(R.drawable.shoe_img_9);
		}
		else if ("small_leather_goods".equalsIgnoreCase(mCategory))
		{
			mTitles = getResources().getStringArray(R.array.leather_text_authen);
			mPictureIdList.add(R.drawable.leather_img_0);
			mPictureIdList.add(R.drawable.leather_img_1);
			mPictureIdList.add(R.drawable.leather_img_2);
			mPictureIdList.add(R.drawable.leather_img_3);
			mPictureIdList.add(R.drawable.leather_img_4);
			mPictureIdList.add(R.drawable.leather_img_5);
			mPictureIdList.add(R.drawable.leather_img_6);
			mPictureIdList.add(R.drawable.leather_img_7);
			mPictureIdList.add(R.drawable.leather_img_8);
			mPictureIdList.add(R.drawable.leather_img_9);
			mPictureIdList.add(R.drawable.leather_img_10);
		}
		else if ("shoushi".equalsIgnoreCase(mCategory))
		{
			mTitles = getResources().getStringArray(R.array.jewelry_text_authen);
			mPictureIdList.add(R.drawable.jewelry_img_0);
			mPictureIdList.add(R.drawable.jewelry_img_1);
			mPictureIdList.add(R.drawable.jewelry_img_2);
			mPictureIdList.add(R.drawable.jewelry_img_3);
			mPictureIdList.add(R.drawable.jewelry_img_4);
			mPictureIdList.add(R.drawable.jewelry_img_5);
		}
		else if ("accessories".equalsIgnoreCase(mCategory))
		{
			mTitles = getResources().getStringArray(R.array.accessories_text_authen);
			mPictureIdList.add(R.drawable.accessories_img_0);
			mPictureIdList.add(R.drawable.accessories_img_1);
			mPictureIdList.add(R.drawable.accessories_img_2);
			mPictureIdList.add(R.drawable.accessories_img_3);
			mPictureIdList.add(R.drawable.accessories_img_4);
			mPictureIdList.add(R.drawable.accessories_img_5);
			mPictureIdList.add(R.drawable.accessories_img_6);
			mPictureIdList.add(R.drawable.accessories_img_7);
			mPictureIdList.add(R.drawable.accessories_img_8);
			mPictureIdList.add(R.drawable.accessories_img_9);
			mPictureIdList.add(R.drawable.accessories_img_10);
		}
		else if ("watch".equalsIgnoreCase(mCategory))
		{
			mTitles = getResources().getStringArray(R.array.watch_text_authen);
			mPictureIdList.add(R.drawable.watch_img_0);
			mPictureIdList.add(R.drawable.watch_img_1);
			mPictureIdList.add(R.drawable.watch_img_2);
			mPictureIdList.add(R.drawable.watch_img_3);
			mPictureIdList.add(R.drawable.watch_img_4);
			mPictureIdList.add(R.drawable.watch_img_5);
			mPictureIdList.add(R.drawable.watch_img_6);
			mPictureIdList.add(R.drawable.watch_img_7);
			mPictureIdList.add(R.drawable.watch_img_8);
		}
		// 设置默认图片
		setDefaultPictures();

		// 修改视图
		if(mValidateInfo != null)
		{
			// 内容
			mDescriptionEditText.setText(mValidateInfo.text);
			// 图片
			int count = mValidateInfo.photourls.size();
			// Existing photo URLs fill the first slots in order and raise mCurrentIndex, so new
			// picks go after them; if they start with http:, the upload loop skips them and
			// submits them unchanged.
			for(int index = 0; index < count; index++)
			{
				String path = mValidateInfo.photourls.get(index);
				SelectAuthenPictureItemView item = new SelectAuthenPictureItemView(this);
				item.setCallback(mRemoveCallback);
				item.setPictureUrl(path);
				mPicturesLayout.addView(item, index);
				mPictureList.set(index, path);
				mCurrentIndex++;
			}
		}
	}

	/**
	 * 设置默认图片
	 */
	private void setDefaultPictures()
	{
		// 例图
		if (mTitles != null)
		{
			// Only runs when setData matched a category; each item pairs the drawable at position
			// i with the title at position i.
			int count = mTitles.length;
			for (int i = 0; i < count; i++)
			{
				ExamplePictureItemView item = new ExamplePictureItemView(this);
				item.setData(mPictureIdList.get(i), mTitles[i]);
				mExampleLayout.addView(item, i);
			}
		}
	}

	/**
	 * 七牛令牌获取回调
	 */
	private InterfaceDefine.ParserCallback mCallback = new InterfaceDefine.ParserCallback()
	{
		@Override
		public void callback(int error)
		{
			switch (error)
			{
			// Only success stores the token here; the upload code reads the token from UserParser
			// directly.
			case Define.STATE_SUCCESS:
				mQiniuToken = UserParser.getInstance().getQiniuToken();
				break;
			default:
				break;
			}
		}

	};
	/**
	 * 发起鉴定回调
	 */
	private InterfaceDefine.ParserCallback mStartAuthenCB = new InterfaceDefine.ParserCallback()
	{
		@Override
		public void callback(int error)
		{
			switch (error)
			{
			// Success clears the qualification flag in shared preferences and closes the page.
			// Both outcomes post message 0, so the toast is shown from mHandler.
			case Define.STATE_SUCCESS:
				mMsg = "成功发起鉴定";
				mHandler.sendEmptyMessage(0);
				SharePreferanceHelper.getInstance().setGotQualification(false);
				StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_START_AUTHENTICATION);
				break;
			default:
				mMsg = "发起鉴定失败";
				mHandler.sendEmptyMessage(0);
				break;
			}

		}

	};
	/**
	 * 图片移除回调
	 */
	private InterfaceDefine.RemoveSelectedPictureCallback mRemoveCallback = new InterfaceDefine.RemoveSelectedPictureCallback()
	{
		@Override
		public void remove(String path)
		{
			int index = 0;
			int count = mPictureList.size();
			// Finds the first slot whose path matches ignoring case; that index is also the view's
			// position, since child views stay aligned with the slots.
			for(index = 0; index < count; index++)
			{
				String temp = mPictureList.get(index);
				if(temp.equalsIgnoreCase(path))
				{
					break;
				}
			}
			mPicturesLayout.removeViewAt(index);
			// Removing shifts later entries down, keeping list positions aligned with the child
			// views of mPicturesLayout; an empty slot at the end keeps the list at 20.
			mPictureList.remove(index);
			mPictureList.add("");
			// One fewer picture moves the next free slot back by one, so the add limit and
			// insertion position stay correct.
			mCurrentIndex--;
		}
	};
}
