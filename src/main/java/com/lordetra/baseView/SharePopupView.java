/*
 * A bottom share sheet that inflates its layout into this LinearLayout, registers itself as the
 * click listener for six share rows and a cancel label, and appears or disappears through show and
 * hide. show plays a fade-in on the whole view and a slide-in from the bottom on the inner
 * container before making the view visible; hide only changes visibility.
 */
package com.lordetra.baseView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordetra.application.R;

public class SharePopupView extends LinearLayout implements View.OnClickListener{
	private View mRootView = null;
	private LinearLayout mShareWithWeibo = null;
	private LinearLayout mShareWithWeixinHaoyou = null;
	private LinearLayout mShareWithWeixinPengyouquan = null;
	private LinearLayout mShareWithWeixinShoucang = null;
	private LinearLayout mShareWithSms = null;
	private LinearLayout mShareWithEmail = null;
	private TextView mCancelView = null;
	private Context mContext = null;
	private LinearLayout mPopupContainer = null;

	public SharePopupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public SharePopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public SharePopupView(Context context) {
		super(context);
		init(context);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		default:
			break;
		}
	}

	/**
	 * Two separate animations run at once: the root fades in while the panel slides up from the
	 * bottom, and only then is the view set visible so both play while it is shown.
	 */
	public void show() {
		
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.animfadein);
		mRootView.startAnimation(anim);
		anim = AnimationUtils.loadAnimation(mContext, R.anim.animbottomin);
		mPopupContainer.startAnimation(anim);
		setVisibility(VISIBLE);
	}
	
	/**
	 * No exit animation is played, and INVISIBLE keeps the view's layout space rather than
	 * removing it.
	 */
	public void hide() {
		
		setVisibility(INVISIBLE);
	}
	
	/**
	 * Called from each constructor, so every row reference is set and wired to onClick before show
	 * can be called.
	 */
	private void init(Context context) {
		mContext = context;
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_share_popup, this);

		mShareWithWeibo = (LinearLayout) mRootView.findViewById(R.id.popup_share_weibo_view);
		mShareWithWeixinHaoyou = (LinearLayout) mRootView.findViewById(R.id.popup_share_weixinhaoyou_sesion_view);
		mShareWithWeixinPengyouquan = (LinearLayout) mRootView.findViewById(R.id.popup_share_weixinpengyouquan_view);
		mShareWithWeixinShoucang = (LinearLayout) mRootView.findViewById(R.id.popup_share_weixinshoucang_view);
		mShareWithSms = (LinearLayout) mRootView.findViewById(R.id.popup_share_sms_view);
		mShareWithEmail = (LinearLayout) mRootView.findViewById(R.id.popup_share_email_view);
		mCancelView = (TextView) mRootView.findViewById(R.id.popup_share_cancel);
		mPopupContainer = (LinearLayout) mRootView.findViewById(R.id.popup_share_layout_container);
		
		mShareWithWeibo.setOnClickListener(this);
		mShareWithWeixinHaoyou.setOnClickListener(this);
		mShareWithWeixinPengyouquan.setOnClickListener(this);
		mShareWithWeixinShoucang.setOnClickListener(this);
		mShareWithSms.setOnClickListener(this);
		mShareWithEmail.setOnClickListener(this);
		mCancelView.setOnClickListener(this);
	}

}
