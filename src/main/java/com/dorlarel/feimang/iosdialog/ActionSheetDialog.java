package com.dorlarel.feimang.iosdialog;

import java.util.ArrayList;
import java.util.List;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlarel.feimang.R;

/**
 * iOS风格的底部选项框: builder() must run first; each setter returns this. Items are listed in the
 * order added, and an item's listener gets its number counted from 1. Any tap closes the dialog.
 */
public class ActionSheetDialog {

	// Item height in dp.
	private static final int ITEM_HEIGHT_DP = 45;
	// The colour of the lines between items, as iosdialog_line in the layouts.
	private static final String LINE_COLOR = "#C6C6C6";

	private Context mContext;
	private Dialog mDialog;
	private TextView mTxtCancel;
	private LinearLayout mLayoutContent;
	// Children that the layout itself puts in mLayoutContent, before any items.
	private int mBaseChildCount;
	private List<SheetItem> mSheetItemList = new ArrayList<SheetItem>();

	public ActionSheetDialog(Context context) {
		mContext = context;
	}

	public ActionSheetDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_actionsheet, null);

		mLayoutContent = (LinearLayout) view.findViewById(R.id.lLayout_content);
		mBaseChildCount = mLayoutContent.getChildCount();
		mTxtCancel = (TextView) view.findViewById(R.id.txt_cancel);
		mTxtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		// 定义Dialog布局和参数
		mDialog = new Dialog(mContext, R.style.IosDialogStyle);
		mDialog.setContentView(view);
		Window dialogWindow = mDialog.getWindow();
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Full screen width, at the bottom edge.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		mDialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		mDialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * @param strItem the item's text
	 * @param color the item's text colour
	 * @param listener told the item's number (from 1) when it is tapped; may be null
	 */
	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			OnSheetItemClickListener listener) {
		mSheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	private void setSheetItems() {
		float density = mContext.getResources().getDisplayMetrics().density;
		int itemHeight = (int) (ITEM_HEIGHT_DP * density + 0.5f);
		int size = mSheetItemList.size();
		mLayoutContent.removeViews(mBaseChildCount, mLayoutContent.getChildCount() - mBaseChildCount);

		TypedValue background = new TypedValue();
		mContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true);
		for (int i = 1; i <= size; i++) {
			final int index = i;
			final SheetItem sheetItem = mSheetItemList.get(i - 1);

			if (i > 1) {
				View line = new View(mContext);
				line.setBackgroundColor(Color.parseColor(LINE_COLOR));
				mLayoutContent.addView(line, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) (0.5f * density))));
			}

			TextView textView = new TextView(mContext);
			textView.setText(sheetItem.name);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.parseColor(sheetItem.color.getColor()));
			if (background.resourceId != 0) {
				textView.setBackgroundResource(background.resourceId);
			}
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					if (sheetItem.itemClickListener != null) {
						sheetItem.itemClickListener.onClick(index);
					}
				}
			});
			mLayoutContent.addView(textView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
		}
	}

	public void show() {
		setSheetItems();
		mDialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private static class SheetItem {
		String name;
		SheetItemColor color;
		OnSheetItemClickListener itemClickListener;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}

	public enum SheetItemColor {
		Blue("#037BFF");

		private String color;

		private SheetItemColor(String color) {
			this.color = color;
		}

		public String getColor() {
			return color;
		}
	}
}
