/*
 * Shows a modal loading dialog with a tip text and a frame-by-frame animated image. The text can
 * be given before the dialog's views exist, through the constructor or setMessage. It is kept in
 * text and applied in onCreate once the layout is inflated. Each time the dialog is shown, the
 * show listener applies the text again and starts the image's AnimationDrawable.
 */
package com.lorvelia.weishengjianzhuangxiu.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelia.weishengjianzhuangxiu.R;

public class LoadingDialog extends Dialog {
	private ImageView spaceshipImage;
	private TextView textView;
	private String text;

	public LoadingDialog(Context context) {
		super(context);
		Log.i("osme", "LoadingDialog");
	}

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		Log.i("osme", "LoadingDialogtheme");
	}

	public LoadingDialog(Context context, int theme, String text) {
		super(context, theme);
		this.text = text;
		// textView is only assigned in onCreate, so at this point it is still null and the text
		// takes effect later from the text field.
		if (textView != null)
			textView.setText(text);
		Log.i("osme", "LoadingDialogtheme");
	}

	protected LoadingDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		Log.i("osme", "LoadingDialogthemeLoadingDialog");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_dialog);
		textView = (TextView) findViewById(R.id.tipTextView);

		// 点击外部不取消
		this.setCanceledOnTouchOutside(false);
		 spaceshipImage = (ImageView)findViewById(R.id.img);       
		if(text!=null) textView.setText(text);
		this.setOnShowListener(new OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				// 获得动画对象
				AnimationDrawable spaceshipAnimation = (AnimationDrawable) spaceshipImage.getDrawable();
				if(text!=null) textView.setText(text);
				// 开始播放动画
				spaceshipAnimation.start();
				
			}
		});
	}

	/**
	 * Before onCreate, the message is only stored; after it, the visible text also changes at
	 * once.
	 */
	public void setMessage(String msg) {
		this.text = msg;
		if (textView != null)
			textView.setText(msg);
	}

	@Override
	public void setOnDismissListener(OnDismissListener listener) {
		super.setOnDismissListener(listener);
		// spaceshipImage is only found in onCreate, so a listener set earlier skips this step.
		if (spaceshipImage != null)
			spaceshipImage.clearAnimation();
	}
}
