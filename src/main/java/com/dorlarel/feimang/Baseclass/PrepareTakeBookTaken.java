/*
 * Offers a camera-or-album sheet, launches the chosen image source and forwards the returned
 * images, with the remembered Book, to the preview activity. The Book stored by
 * showActionSheetDialog_TakeBook is read later in onActivityResult. A RESULT_OK from the preview
 * is passed on to this activity's own caller.
 */
package com.dorlarel.feimang.Baseclass;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dorlarel.feimang.activity.CameraActivity2;
import com.dorlarel.feimang.activity.MultiImgPickActivity;
import com.dorlarel.feimang.activity.TakeBookPreviewReleaseActivity;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.iosdialog.ActionSheetDialog;

public class PrepareTakeBookTaken extends MyBaseActivity{

	/**
	 * Replaced on each sheet call; the count-only overload sets it to null.
	 */
	private Book mBook_TakeBook;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// returned from TakeBookPreviewReleaseActivity
			case 534156:
				setResult(RESULT_OK);
				break;
			// returned from the camera or the multi-image picker
			case CameraActivity2.requestCode:
			case MultiImgPickActivity.requestCode:
				Log.e("拍照或相册得到图片onActivityResult",
						data.getStringArrayListExtra("extra_second")
								+ "");
				// Without a stored Book the images are only logged; otherwise the returned intent,
				// with its image extras, is retargeted to the preview screen.
				if (mBook_TakeBook != null) {
					data.setClass(this, TakeBookPreviewReleaseActivity.class);
					data.putExtra("extra", mBook_TakeBook);

					startActivityForResult(data, 534156);
				}
				break;

			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void showActionSheetDialog_TakeBook(Book mBook) {
		showActionSheetDialog_TakeBook(mBook, 3);
	}

	public void showActionSheetDialog_TakeBook(int mMax_Photos) {
		showActionSheetDialog_TakeBook(null, mMax_Photos);
	}

	public void showActionSheetDialog_TakeBook(Book mBook, int mMax_Photos) {

		mBook_TakeBook = mBook;
		// The camera item gets 0 when fewer than one photo is allowed and 1 otherwise; the album
		// item gets the full count, for example 3 from the Book overload.
		new ActionSheetDialog(this)
				.builder()
				.setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
						getSheetItemClickListener(mMax_Photos < 1 ? 0 : 1))
				.addSheetItem(
						"相册" ,
						ActionSheetDialog.SheetItemColor.Blue,
						getSheetItemClickListener(mMax_Photos)).show();
	}

	private ActionSheetDialog.OnSheetItemClickListener getSheetItemClickListener(
			final int mMax_Photos) {
		return new ActionSheetDialog.OnSheetItemClickListener() {

			@Override
			public void onClick(int which) {
				// A count of 0 shows the toast from either item; otherwise which chooses the
				// source, 1 for the camera and 2 for the picker, and the picker gets the count as
				// an extra.
				if (mMax_Photos == 0)
					Toast.makeText(PrepareTakeBookTaken.this, "不能选择更多图片",
							Toast.LENGTH_SHORT).show();
				else
					switch (which) {
					case 1:
						Intent intent_Camera = new Intent(
								PrepareTakeBookTaken.this,
								CameraActivity2.class);
						startActivityForResult(intent_Camera,
								CameraActivity2.requestCode);
						break;
					case 2:
						Intent intent = new Intent(
								MultiImgPickActivity.ACTION_MULTI_IMG_PICK);
						intent.putExtra(
								"extra", mMax_Photos);
						startActivityForResult(
								intent,
								MultiImgPickActivity.requestCode);
						break;
					}
			}
		};
	}

}
