/*
 * Shows a full-width dialog at the bottom of the screen with actions for another user's study:
 * blocking or unblocking that user from one's study, opening the recently added bookshelf, listing
 * studies with the same books, sharing, and cancel. The entity passed to the constructor is kept
 * in the arguments and read back in onCreateDialog, which builds the dialog and wires each button
 * to onClick. The block button's selected state mirrors the entity's screened flag.
 * changeBlockStatus picks a delete or insert request from that state, and the response handler
 * flips the flag and the button only when the server returns code 10000.
 */
package com.dorlarel.feimang.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.BookshelfActivity;
import com.dorlarel.feimang.activity.SameBookListActivity;
import com.dorlarel.feimang.activity.StudyBookActivity_v2;
import com.dorlarel.feimang.activity.UserInfoDetailActivity;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.Bookshelf;
import com.dorlarel.feimang.bean.StudyBook;
import com.dorlarel.feimang.bean.UserStudyEntity;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;

import org.apache.http.Header;

public class StudyBookMoreDialogFragment extends DialogFragment implements View.OnClickListener {

	private UserStudyEntity mUserEntity;

	public StudyBookMoreDialogFragment() {
	}

	/**
	 * Stores the entity under the "extra" argument key, which onCreateDialog reads back, so both
	 * places must use the same key.
	 */
	public StudyBookMoreDialogFragment(UserStudyEntity userEntity) {
		this.mUserEntity = userEntity;
		Bundle args = new Bundle();
		args.putSerializable("extra", userEntity);
		setArguments(args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A recreated dialog is built with the no-argument constructor, so its entity comes from the arguments.
		mUserEntity = (UserStudyEntity) getArguments().getSerializable("extra");
		Dialog dialog = new Dialog(getActivity(), R.style.BottomMatchParentDialog);
		return initDialog(dialog);
	}
	
	private Dialog initDialog(Dialog dialog) {
		
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = getActivity().getLayoutInflater().inflate(R.layout.popupview_studybook_more, null);
		initOnClickListener(view);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		// Bottom gravity and a MATCH_PARENT width make the dialog a full-width sheet anchored to
		// the bottom of the screen.
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.BOTTOM;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(wlp);
		return dialog;
	}
	
	private void initOnClickListener(View view) {
		ImageButton mIbBlock = (ImageButton) view.findViewById(R.id.block);
		if (mIbBlock != null) {
			mIbBlock.setOnClickListener(this);
			// The selected state set here is what changeBlockStatus later checks, so it has to
			// start out matching the entity's screened flag, as the label does.
			mIbBlock.setSelected(mUserEntity.isScreened());
			TextView block_text = (TextView) view.findViewById(R.id.block_text);
			block_text.setText(mUserEntity.isScreened() ? "取消禁入限制" : "禁入我的书房");
		} else {
			// A missing view is only logged, and the dialog still opens without that action.
			Log.e("franer", getActivity().getClass().getSimpleName()+"block不能为null");
		}
		
		ImageButton books_recentlyadded = (ImageButton) view.findViewById(R.id.books_recentlyadded);
		if (books_recentlyadded != null) {
			books_recentlyadded.setOnClickListener(this);
		} else {
			Log.e("franer", getActivity().getClass().getSimpleName()+"books_recentlyadded不能为null");
		}
		
		ImageButton more_samebooks = (ImageButton) view.findViewById(R.id.samebooks);
		if (more_samebooks != null) {
			more_samebooks.setOnClickListener(this);
		} else {
			Log.e("franer", getActivity().getClass().getSimpleName()+"samebooks不能为null");
		}
		
		ImageButton userstudy_share = (ImageButton) view.findViewById(R.id.bookstudy_share);
		if (userstudy_share != null) {
			userstudy_share.setOnClickListener(this);
		} else {
			Log.e("franer", getActivity().getClass().getSimpleName()+"bookstudy_share不能为null");
		}
		
		Button mCancel = (Button) view.findViewById(R.id.cancel);
		if (mCancel != null) {
			mCancel.setOnClickListener(this);
		} else {
			Log.e("franer", getActivity().getClass().getSimpleName()+"cancel不能为null");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			dismiss();
			break;
		case R.id.bookstudy_share:
			dismiss();
			// The dialog is dismissed first, then sharing is opened for the same user study.
			UserInfoDetailActivity.openShare(mUserEntity.getUserStudy(), getActivity());
			break;
		case R.id.block:
			changeBlockStatus(v);
			break;
		case R.id.books_recentlyadded:
			Intent i = new Intent(getActivity(), BookshelfActivity.class);
			Bookshelf b = new Bookshelf();
			b.setTagName("最近新添加");
			// The cast requires the host activity to be StudyBookActivity_v2, or it throws
			// ClassCastException, and the user study comes from that activity rather than from
			// mUserEntity.
			b.setUserStudy(((StudyBookActivity_v2)getActivity()).getUserStudyEntity().getUserStudy());
			i.putExtra("extra", b);
			startActivity(i);
			break;
		case R.id.samebooks:
			Intent intent = new Intent(getActivity(), SameBookListActivity.class);
			StudyBook sb = new StudyBook(mUserEntity.getUserStudy());
			intent.putExtra("extra", sb);
			getActivity().startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 改变屏蔽按钮状态
	 */
	private void changeBlockStatus(final View v) {
		// Selected means the user is currently screened, so a delete request lifts the block. The
		// delete call puts the token and user ID into the query string through %1$s and %2$s,
		// while the insert call sends them as form parameters.
		if (v.isSelected()) {
			String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_ScreeningFriend/DeleteScreeningFriend?Formuid=%1$s&Screeningid=%2$s");
			url = String.format(url, MyApplicationUtil.getMyFeimangAccount().getToken(), mUserEntity.getUserStudy().getUserID());
			MyHttpClient.post(getActivity(), url, null, null, getResponseHandler_Screening(v));
		} else {
			String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_ScreeningFriend/InsertScreeningFriend");
			RequestParams params = new RequestParams();
			params.put("Screeningid", mUserEntity.getUserStudy().getUserID());
			params.put("Formuid", MyApplicationUtil.getMyFeimangAccount().getToken());
			MyHttpClient.post(getActivity(), url, null, params, getResponseHandler_Screening(v));
		}
	}
	
	/**
	 * 改变屏蔽按钮状态时的回调方法
	 */
	private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_Screening(final View v) {
		return new MySimpleJsonHttpResponseHandler<BaseJson>(getActivity(), BaseJson.class) {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJson baseJson) {
				super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
				
				// Integer.valueOf throws on a code that is not numeric.
				switch (Integer.valueOf(baseJson.getCode())) {
				case 10000:
					// v.isSelected() still holds the state from before the request here, so the
					// message, the new flag and the flip below all read the old value. For
					// example, a screened user has selected=true, which gives "取消成功", flag "0",
					// and then selected=false.
					Toast.makeText(StudyBookMoreDialogFragment.this.getActivity(), v.isSelected() ? "取消成功" : "设置成功", Toast.LENGTH_SHORT).show();
					mUserEntity.setIsScreeing(v.isSelected() ? "0" : "1");
					v.setSelected(!v.isSelected());
					StudyBookMoreDialogFragment.this.dismiss();
					break;
				default:
					// Any other code leaves the flag and the button unchanged and keeps the dialog
					// open.
					Toast.makeText(StudyBookMoreDialogFragment.this.getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}
}
