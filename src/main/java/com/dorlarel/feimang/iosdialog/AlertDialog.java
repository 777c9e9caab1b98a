/*
 * Builds an iOS-style alert on an Android Dialog. builder() inflates the layout, hides the title,
 * the message, both buttons and the divider, and sizes the box to 85% of the screen width. The
 * setters only record text, listeners and which parts were asked for; show() then turns those
 * flags into visibility and opens the dialog. Any setter called before builder() fails, because
 * the views do not exist yet.
 */
package com.dorlarel.feimang.iosdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlarel.feimang.R;

/**
 * iOS风格的提示框: builder() must run first; each setter returns this. A button's listener may be
 * null, and every button closes the dialog. With no button set, show() gives a single "确定".
 */
public class AlertDialog {

	private Context mContext;
	private Dialog mDialog;
	private LinearLayout mLayoutBg;
	private TextView mTxtTitle;
	private TextView mTxtMsg;
	private Button mBtnNeg;
	private Button mBtnPos;
	private ImageView mImgLine;
	/**
	 * Read once in the constructor; builder() takes the box width from it.
	 */
	private Display mDisplay;
	/**
	 * The setters set these flags, and only setLayout reads them, so the visible parts are decided
	 * when show() runs, not when each setter runs.
	 */
	private boolean mShowTitle = false;
	private boolean mShowMsg = false;
	private boolean mShowPosBtn = false;
	private boolean mShowNegBtn = false;

	public AlertDialog(Context context) {
		mContext = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		mDisplay = windowManager.getDefaultDisplay();
	}

	@SuppressWarnings("deprecation")
	public AlertDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_alertdialog, null);

		// 获取自定义Dialog布局中的控件
		mLayoutBg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		mTxtTitle = (TextView) view.findViewById(R.id.txt_title);
		mTxtTitle.setVisibility(View.GONE);
		mTxtMsg = (TextView) view.findViewById(R.id.txt_msg);
		mTxtMsg.setVisibility(View.GONE);
		mBtnNeg = (Button) view.findViewById(R.id.btn_neg);
		mBtnNeg.setVisibility(View.GONE);
		mBtnPos = (Button) view.findViewById(R.id.btn_pos);
		mBtnPos.setVisibility(View.GONE);
		mImgLine = (ImageView) view.findViewById(R.id.img_line);
		mImgLine.setVisibility(View.GONE);

		// 定义Dialog布局和参数
		mDialog = new Dialog(mContext, R.style.IosDialogStyle);
		mDialog.setContentView(view);

		// 调整dialog背景大小
		mLayoutBg.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (mDisplay.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public AlertDialog setTitle(String title) {
		mShowTitle = true;
		mTxtTitle.setText(title);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		mShowMsg = true;
		mTxtMsg.setText(msg);
		return this;
	}

	public AlertDialog setCancelable(boolean cancel) {
		mDialog.setCancelable(cancel);
		return this;
	}

	public AlertDialog setPositiveButton(String text, final OnClickListener listener) {
		mShowPosBtn = true;
		mBtnPos.setText(text);
		// The listener is wrapped so that a tap closes the dialog first. A later call replaces
		// both the earlier text and the earlier listener.
		mBtnPos.setOnClickListener(getDismissListener(listener));
		return this;
	}

	public AlertDialog setNegativeButton(String text, final OnClickListener listener) {
		mShowNegBtn = true;
		mBtnNeg.setText(text);
		mBtnNeg.setOnClickListener(getDismissListener(listener));
		return this;
	}

	/**
	 * The dialog closes first, then the caller's listener (if any) runs.
	 */
	private OnClickListener getDismissListener(final OnClickListener listener) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		};
	}

	private void setLayout() {
		mTxtTitle.setVisibility(mShowTitle ? View.VISIBLE : View.GONE);
		mTxtMsg.setVisibility(mShowMsg ? View.VISIBLE : View.GONE);

		// The default button is made only when show() runs, so it never overrides a button set
		// earlier, and it gets a listener that only closes the dialog.
		if (!mShowPosBtn && !mShowNegBtn) {
			// Without any button the dialog could not be closed when it is not cancelable.
			mBtnPos.setText("确定");
			mBtnPos.setOnClickListener(getDismissListener(null));
			mBtnPos.setVisibility(View.VISIBLE);
		}
		if (mShowPosBtn) {
			mBtnPos.setVisibility(View.VISIBLE);
		}
		if (mShowNegBtn) {
			mBtnNeg.setVisibility(View.VISIBLE);
		}
		// The divider between the buttons appears only when both are shown. With one button it
		// stays hidden, as builder() left it.
		if (mShowPosBtn && mShowNegBtn) {
			mImgLine.setVisibility(View.VISIBLE);
		}
	}

	public void show() {
		// setLayout must run before the dialog appears so that visibility matches the setters.
		// Calling show() again applies the flags again.
		setLayout();
		mDialog.show();
	}
}
