/*
 * Same base behaviour as the plain page base, built on FragmentActivity so subclasses can host
 * support fragments. It registers with the page helper on create. It keeps the shared app-active
 * flag in ParserHelper, turning it on at the first resume from background and off at a stop
 * outside the foreground, with an empty hook for each. On the task's only page, back needs a
 * second press within 3 seconds. Analytics differ: it reports page start and end under one fixed
 * name, not the activity itself.
 */
package com.lordetra.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.lordetra.application.R;
import com.lordetra.baseFunction.ParserHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BaseFragmentActivity extends FragmentActivity
{
	/**
	 * Time of the last prompting back press; 0 at first, so the first press on the last page
	 * prompts.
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
		if(!ParserHelper.getParserHelper().getIsAppActive())
		{
			ParserHelper.getParserHelper().setIsAppActive(true);
			onEnterForeground();
		}
		// Every page on this base reports under the same name, "FragmentActivity", paired with
		// onPageEnd in onPause.
		MobclickAgent.onPageStart("FragmentActivity");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("FragmentActivity");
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
		// Keeps getIntent in step with the latest intent delivered to a reused page.
		setIntent(intent);
	}
	
	@Override
	public void onBackPressed()
	{
		if(isLastActivity())
		{
			// Within 3000 ms of the stored time the press goes through; otherwise the toast shows
			// and the time restarts the window.
			if(System.currentTimeMillis() - mLastBackTime < 3000)
			{
				super.onBackPressed();
			}
			else
			{
				Toast toast = Toast.makeText(this, R.string.text_popup_confirm_to_exit, Toast.LENGTH_SHORT);
				toast.show();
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
	
	private boolean isAppOnForeground()
	{
		// False unless a process named like the package reports foreground importance; a null
		// process list counts as background.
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
		// Checks only the first task returned: one activity in it, and that activity is this
		// class.
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(10);
		return (taskList.get(0).numActivities == 1 && taskList.get(0).topActivity.getClassName().equals(this.getClass().getName()));
	}
}
