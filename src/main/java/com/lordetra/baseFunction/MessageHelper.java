/*
 * Shows user messages through one shared instance: a centered short toast built from a custom
 * layout, a single tracked progress indicator, and non-cancelable two-button dialogs built from
 * custom layouts. Each dialog inflates its layout, passes it through ScreenAdapterHelper, fills in
 * texts and button listeners, then removes the title bar, sets its content and shows it. Every
 * button dismisses its dialog before calling the caller's listener, and a null listener just
 * closes the dialog.
 */
package com.lordetra.baseFunction;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lordetra.application.R;
import com.lordetra.baseView.ProgressHUD;

public class MessageHelper 
{
	/**
	 * The only indicator this class can dismiss; a new one replaces the reference after the old
	 * one is dismissed.
	 */
	private ProgressHUD mProgressHUD;
	
	private static MessageHelper mInstance = null;
	public static MessageHelper getInstance()
	{
		if(mInstance==null)
		{
			mInstance = new MessageHelper();
		}
		return mInstance;
	}
	
	private MessageHelper()
	{
	}
	
	/**
	 * Inflated and shown through the application context, so no activity is needed; the toast is
	 * centered vertically with no offset.
	 */
	public void showToast(String aText)
	{
		LayoutInflater inflater = (LayoutInflater) GeneralHelper.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_toast, null);
		TextView text = (TextView) layout.findViewById(R.id.toastText);
		text.setText(aText);
		Toast toast = new Toast(GeneralHelper.getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
	
	/**
	 * 菊花FUNCTION
	 * @param aContext
	 * @param aText
	 */
	public void showProcessing(Context aContext, String aText)
	{  
	    // A second call dismisses the earlier indicator first, so dismissProcessing leaves none.
	    dismissProcessing();
	    mProgressHUD = ProgressHUD.show(aContext, aText, true, false, null);
	    mProgressHUD.show();
	}  
	
	public void dismissProcessing()
	{
		if(mProgressHUD!=null)
		{
			mProgressHUD.dismiss();
		}
	}
	
	/**
	 * Left button text and listener go to the ok button, right ones to the cancel button.
	 */
	public void showPopupWithEdit(Context aContext, String aContent, String aLeftBtnText, String aRightBtnText, final View.OnClickListener aLeftBtnFunction, final View.OnClickListener aRightBtnFunction)
	{
		View customView = LayoutInflater.from(aContext).inflate(R.layout.custom_popup_has_edit, null);
		ScreenAdapterHelper.getInstance(aContext).deepRelayout(customView);
		
		final Dialog dialog = new Dialog(aContext);

		TextView content = (TextView)customView.findViewById(R.id.popup_has_edit_content);
		content.setText(aContent);
		
		@SuppressWarnings("unused")
		EditText edit = (EditText)customView.findViewById(R.id.popup_has_edit_edit);
		
		Button ok = (Button)customView.findViewById(R.id.popup_has_edit_ok_btn);
		ok.setText(aLeftBtnText);
		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Dismissing first means the listener runs with the dialog already closed.
				dialog.dismiss();
				
				if(null!=aLeftBtnFunction)
				{
					aLeftBtnFunction.onClick(v);
				}
			}
		});
		Button cancel = (Button)customView.findViewById(R.id.popup_has_edit_cancel_btn);
		cancel.setText(aRightBtnText);
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				
				if(null!=aRightBtnFunction)
				{
					aRightBtnFunction.onClick(v);
				}
			}
		});
		
        // Requesting the no-title feature must come before setContentView, since Android rejects
        // feature requests once content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key cannot close the dialog, so only its buttons end it.
        dialog.setCancelable(false);
        
        dialog.setContentView(customView);
        dialog.show();
	}
	
	/**
	 * Single-listener variant: button labels stay as the layout defines them, the cancel button
	 * only closes the dialog, and aFunction runs only for the ok button.
	 */
	public void showPopup(Context aContext, String aTitle, String aContent, final View.OnClickListener aFunction)
	{
		final Dialog dialog = new Dialog(aContext);
		View customView = LayoutInflater.from(aContext).inflate(R.layout.custom_popup, null);
		ScreenAdapterHelper.getInstance(aContext).deepRelayout(customView);
		
		TextView title = (TextView)customView.findViewById(R.id.popup_title);
		title.setText(aTitle);
		TextView content = (TextView)customView.findViewById(R.id.popup_content);
		content.setText(aContent);
		
		Button ok = (Button)customView.findViewById(R.id.popup_ok_btn);
		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				
				if(null!=aFunction)
				{
					aFunction.onClick(v);
				}
			}
		});
		Button cancel = (Button)customView.findViewById(R.id.popup_cancel_btn);
		
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		
		
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        
        dialog.setContentView(customView);
        dialog.show();
	}
	
	/**
	 * Same layout as the single-listener variant, but both labels are set and each button gets its
	 * own listener.
	 */
	public void showPopup(Context aContext, String aTitle, String aContent, String aLeftBtnText, String aRightBtnText, final View.OnClickListener aLeftBtnFunction, final View.OnClickListener aRightBtnFunction)
	{
		final Dialog dialog = new Dialog(aContext);
		
		View customView = LayoutInflater.from(aContext).inflate(R.layout.custom_popup, null);
		
		ScreenAdapterHelper.getInstance(aContext).deepRelayout(customView);
		
		TextView title = (TextView)customView.findViewById(R.id.popup_title);
		title.setText(aTitle);
		TextView content = (TextView)customView.findViewById(R.id.popup_content);
		content.setText(aContent);
		Button ok = (Button)customView.findViewById(R.id.popup_ok_btn);
		ok.setText(aLeftBtnText);
		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				
				if(null!=aLeftBtnFunction)
				{
					aLeftBtnFunction.onClick(v);
				}
			}
		});
		Button cancel = (Button)customView.findViewById(R.id.popup_cancel_btn);
		cancel.setText(aRightBtnText);
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				
				if(null!=aRightBtnFunction)
				{
					aRightBtnFunction.onClick(v);
				}
			}
		});
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        
        dialog.setContentView(customView);
        dialog.show();
	}
}
