/*
 * Base for plain pages: every page built on it registers with the page helper when created and
 * reports resume and pause to the analytics agent. It keeps a shared app-active flag in
 * ParserHelper. The first page to resume while the flag is false sets it and runs
 * onEnterForeground. A stop that finds the process no longer in the foreground clears it and runs
 * onEnterBackground. Subclasses override those two hooks. On the only page left in its task, back
 * must be pressed twice within 3 seconds to leave.
 */
package com.lordetra.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lordetra.application.R;
import com.lordetra.baseFunction.GeneralHelper;
import com.lordetra.baseFunction.ParserHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BaseActivity extends Activity
{
	/**
	 * Time in ms of the last back press that showed the exit prompt. It starts at 0, so the first
	 * press on the last page always prompts.
	 */
	private long mLastBackTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		StaticFunction.getPageHelper().addActivity(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The flag is shared by all pages, so moving between pages keeps it true and only a return
		// from the background runs the hook.
		if(!ParserHelper.getParserHelper().getIsAppActive())
		{
			ParserHelper.getParserHelper().setIsAppActive(true);
			onEnterForeground();
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Checked once the page is hidden: while it pauses, the app is still in the foreground,
		// so the flag only clears when the user has left the app.
		if(!isAppOnForeground())
		{
			ParserHelper.getParserHelper().setIsAppActive(false);
			onEnterBackground();
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Later getIntent calls see this intent instead of the one that first started the page.
		setIntent(intent);
	}
	
	@Override
	public void onBackPressed()
	{
		if(isLastActivity())
		{
			// Example: first press at t=10000 shows the toast and stores 10000. A press at 11500
			// (1500 < 3000) leaves; a press at 14000 would prompt again.
			if(System.currentTimeMillis() - mLastBackTime < 3000)
			{
				super.onBackPressed();
			}
			else
			{
				Toast.makeText(GeneralHelper.getApplicationContext(), getString(R.string.text_popup_confirm_to_exit), Toast.LENGTH_SHORT).show();
				mLastBackTime = System.currentTimeMillis();
			}
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	protected void onEnterBackground()
	{
		
	}
	
	protected void onEnterForeground()
	{
		
	}
	
	/**
	 * Looks for a running process whose name equals the package name and whose importance is
	 * foreground; a null list gives false.
	 */
	private boolean isAppOnForeground()
	{
		boolean isForeground = false;
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if(appProcesses != null)
		{
			for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
			{
				if(appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				{
					isForeground = true;
					break;
				}
			}
		}
		return isForeground;
	}
	
	private boolean isLastActivity()
	{
		// True only if the top running task holds one activity and that top activity is this very
		// class.
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(10);
		return (taskList.get(0).numActivities == 1 && taskList.get(0).topActivity.getClassName().equals(this.getClass().getName()));
	}
}
