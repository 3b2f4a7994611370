package com.lordetra.baseView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordetra.application.R;
import com.lordetra.baseFunction.ScreenAdapterHelper;

/**
 * Progress dialog: a turning spinner above an optional message, on a dark rounded panel.
 */
public class ProgressHUD extends Dialog {

	private ProgressHUD(Context context) {
		super(context, R.style.ProgressHUD);
	}

	/**
	 * Builds, shows and returns the dialog. The spinner always turns, so indeterminate changes
	 * nothing; an empty message hides the text line.
	 */
	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
			boolean cancelable, OnCancelListener cancelListener) {
		ProgressHUD dialog = new ProgressHUD(context);
		// Inflated with no parent, so the root's own layout params are not applied.
		View view = LayoutInflater.from(context).inflate(R.layout.progress_hud, null);
		ScreenAdapterHelper.getInstance(context).deepRelayout(view);
		dialog.setContentView(view);

		TextView messageView = (TextView) view.findViewById(R.id.message);
		if (TextUtils.isEmpty(message)) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setText(message);
		}

		// The spinner's background in progress_hud must be an AnimationDrawable, or the cast below
		// throws.
		ImageView spinnerView = (ImageView) view.findViewById(R.id.spinnerImageView);
		((AnimationDrawable) spinnerView.getBackground()).start();

		dialog.setCancelable(cancelable);
		// A null listener is allowed; a cancel then just closes the dialog.
		dialog.setOnCancelListener(cancelListener);
		// Already shown on return; the caller keeps the returned dialog to dismiss it.
		dialog.show();
		return dialog;
	}
}
