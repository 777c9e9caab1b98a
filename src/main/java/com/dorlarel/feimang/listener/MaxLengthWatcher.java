package com.dorlarel.feimang.listener;

import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

/**
 * 限制输入框的最大字数; 也可在几个输入框都有内容时才让按钮可点
 */
public class MaxLengthWatcher implements TextWatcher {
	/** 两个输入框都不为空时按钮可点 */
	private static final int TYPE_TWO_EDITS = 1;
	/** 三个输入框都不为空时按钮可点 */
	private static final int TYPE_THREE_EDITS = 2;

	/** 0: no length limit */
	private int mMaxLen;
	private EditText mEditText;
	private EditText mFirst, mSecond, mThird;
	private Button mButton;
	private int mType;

	/**
	 * Limits editText to maxLen characters; the watcher adds itself to editText.
	 */
	public MaxLengthWatcher(int maxLen, EditText editText) {
		this(maxLen, editText, false);
	}

	/**
	 * Limits editText to maxLen characters.
	 * 
	 * @param addedByCaller
	 *            true when the caller adds this watcher to editText itself; false lets the
	 *            watcher add itself
	 */
	public MaxLengthWatcher(int maxLen, EditText editText, boolean addedByCaller) {
		mMaxLen = maxLen;
		mEditText = editText;
		if (!addedByCaller) {
			editText.addTextChangedListener(this);
		}
	}

	/**
	 * No length limit; button is enabled while first and second both hold text (type 1). The
	 * caller adds the watcher to the edits.
	 */
	public MaxLengthWatcher(EditText first, EditText second, Button button, int type) {
		mFirst = first;
		mSecond = second;
		mButton = button;
		mType = type;
	}

	/**
	 * Limits editText to maxLen characters; button is enabled while first, second and third all
	 * hold text (type 2). The caller adds the watcher to editText.
	 */
	public MaxLengthWatcher(EditText editText, int maxLen, EditText first, EditText second,
			EditText third, Button button, int type) {
		mMaxLen = maxLen;
		mEditText = editText;
		mFirst = first;
		mSecond = second;
		mThird = third;
		mButton = button;
		mType = type;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Cuts text beyond the limit, keeping the cursor where it was or at the new end.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (mEditText == null || mMaxLen <= 0) {
			return;
		}
		Editable editable = mEditText.getText();
		if (editable.length() > mMaxLen) {
			int selEnd = Selection.getSelectionEnd(editable);
			mEditText.setText(editable.toString().substring(0, mMaxLen));
			editable = mEditText.getText();
			if (selEnd > editable.length() || selEnd < 0) {
				selEnd = editable.length();
			}
			Selection.setSelection(editable, selEnd);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (mButton == null) {
			return;
		}
		switch (mType) {
		case TYPE_TWO_EDITS:
			mButton.setEnabled(hasText(mFirst) && hasText(mSecond));
			break;
		case TYPE_THREE_EDITS:
			mButton.setEnabled(hasText(mFirst) && hasText(mSecond) && hasText(mThird));
			break;
		default:
			break;
		}
	}

	private static boolean hasText(EditText editText) {
		return !TextUtils.isEmpty(editText.getText());
	}
}
