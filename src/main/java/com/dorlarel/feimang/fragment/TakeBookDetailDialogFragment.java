/*
 * Shows a full-width dialog pinned to the bottom of the screen for writing either a comment on a
 * book photo or a reply to such a comment, and posts it to the server as JSON. The fragment tag
 * picks the mode: "Comment1" reviews mBookPhoto and "Comment2" replies to mBookPhtotoReview. A
 * TextWatcher caps the text at 140 characters and copies every edit into the host activity's
 * draft, and onResume restores that draft, so unsent text survives reopening. A send click
 * disables the button and calls put1Comment or put2Comment, whose handlers either pass the new
 * item to the host activity and dismiss, or re-enable the button.
 */
package com.dorlarel.feimang.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.TakeBookDetailActivity;
import com.dorlarel.feimang.activity.TakeBookDetailCommentActivity;
import com.dorlarel.feimang.bean.BaseJsonWithSimpleInfo;
import com.dorlarel.feimang.bean.BookPhtoto;
import com.dorlarel.feimang.bean.BookPhtotoReview;
import com.dorlarel.feimang.bean.SecondReview;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.util.TaskGuide;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

/**
 * Expects to be shown by TakeBookDetailActivity or TakeBookDetailCommentActivity, since it casts
 * getActivity() to these to read drafts and reply targets and to push new reviews.
 */
public class TakeBookDetailDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Shared by the truncation, the cursor clamp and the remaining-characters counter.
     */
    private final int charMaxNum = 140;
    private EditText mEdtComment;
    private Button mSendBtn;
    private BookPhtoto mBookPhoto;
    private BookPhtotoReview mBookPhtotoReview;
    /**
     * Account token, compared with a reply target's user ID so that the user is never named as the
     * target of their own reply.
     */
    private String mUid;

    public TakeBookDetailDialogFragment() {
    }

    /**
     * Stores the photo in the arguments under "extra" so a recreated fragment can read it again;
     * "extra_second" stays unset and reads back as null.
     */
    public TakeBookDetailDialogFragment(BookPhtoto bookPhoto) {
        mBookPhoto = bookPhoto;
        Bundle args = new Bundle();
        args.putSerializable("extra", bookPhoto);
        setArguments(args);
    }

    /**
     * Reply mode counterpart: only "extra_second" is set, so mBookPhoto reads back as null in
     * onCreateDialog.
     */
    public TakeBookDetailDialogFragment(BookPhtotoReview review) {
        mBookPhtotoReview = review;
        Bundle args = new Bundle();
        args.putSerializable("extra_second", review);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomMatchParentDialog);
        // A recreated dialog is built with the no-argument constructor, so its photo or review
        // comes from the arguments.
        mBookPhoto = (BookPhtoto) getArguments().getSerializable("extra");
        mBookPhtotoReview = (BookPhtotoReview) getArguments().getSerializable("extra_second");
        // Read once per dialog creation and used only for the self-reply check.
        mUid = MyApplicationUtil.getMyFeimangAccount().getToken();
        initDialog(dialog);

        return dialog;
    }

    private void initDialog(Dialog dialog) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popupview_takebookcomment);
        dialog.setCanceledOnTouchOutside(true);
        TextView txtNumsLeft = (TextView) dialog.findViewById(R.id.txtnums_left);
        mEdtComment = (EditText) dialog.findViewById(R.id.editText_takebookComment);
        mSendBtn = (Button) dialog.findViewById(R.id.sendComment);
        mSendBtn.setOnClickListener(this);
        addEditTextChange(mEdtComment, txtNumsLeft, mSendBtn);
        // Bottom gravity plus MATCH_PARENT width makes the dialog a full-width strip above the
        // keyboard.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Prefills the host's saved draft; the cast means a "Comment1" dialog only works on
        // TakeBookDetailActivity.
        if (getTag().equals("Comment1")) {
            mEdtComment.setHint("点评下这个书拍...");
            mEdtComment.setText(((TakeBookDetailActivity) getActivity()).getTemp_Str());
        }

        // Works out whom the reply addresses. On the comment screen the chosen target is used once
        // and then reset on the host; on the detail screen it falls back to the author of the
        // review being answered. A target equal to the current user is dropped, giving the generic
        // hint and a reply sent to the review's author.
        if (getTag().equals("Comment2")) {
            UserStudy userStudy = null;
            if (getActivity() instanceof TakeBookDetailCommentActivity) {
                userStudy = ((TakeBookDetailCommentActivity) getActivity()).getToUserStudy();
                if (userStudy != null && userStudy.getUserID().equals(mUid)) {
                    userStudy = null;
                }
                ((TakeBookDetailCommentActivity) getActivity()).setToUserStudy(null);
            } else if (getActivity() instanceof TakeBookDetailActivity) {
                userStudy = ((TakeBookDetailActivity) getActivity()).getToUserStudy();
                if (userStudy == null) {
                    userStudy = mBookPhtotoReview.getFromuser();
                }
                if (userStudy != null && userStudy.getUserID().equals(mUid)) {
                    userStudy = null;
                }
            }

            if (userStudy != null) {
                mEdtComment.setHint(String.format("回复%s:", userStudy.getNickName()));
                // The tag carries the reply target into put2Comment, and is cleared once the reply
                // is posted.
                mEdtComment.setTag(userStudy);
            } else {
                mEdtComment.setHint("回复下这条评论...");
            }
            // Only the comment screen keeps a reply draft, so a "Comment2" dialog on the detail
            // screen always starts empty.
            if (getActivity() instanceof TakeBookDetailCommentActivity) {
                mEdtComment.setText(((TakeBookDetailCommentActivity) getActivity()).getTemp_Str());
            }
        }

        // Focus and keyboard are requested on show because the view is not yet attached while
        // initDialog runs.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                mEdtComment.requestFocus();
                imm.showSoftInput(mEdtComment, 0);
            }
        });
    }


    /**
     * Runs before initDialog prefills the draft, so the field is still empty here and the counter
     * starts with the full sentence for 140; the later setText goes through the watcher, which
     * replaces it with the bare number.
     */
    private void addEditTextChange(final EditText mEdit_Comment, final TextView mTxt_LeftoverNums, final Button mSendBtn) {
        String str = mEdit_Comment.getText().toString().trim();
        mEdit_Comment.setSelection(str.length());
        mTxt_LeftoverNums.setText(String.format("还可以输入%d个字", charMaxNum - str.length()));

        TextWatcher textWatcher = new TextWatcher() {

            private int selectIndex = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Replacing the first 140 characters at once (for example, pasting a full-length
                // text over everything) leaves the cursor alone; otherwise the cursor goes after
                // the inserted text, clamped to the limit: inserting 5 characters at 139 gives
                // min(144, 140) = 140.
                if (start == 0 && count == charMaxNum) {
                    selectIndex = -1;
                } else {
                    selectIndex = Math.min(start + count, charMaxNum);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text over the limit is cut to its first 140 characters; the watcher is detached
                // around setText so that the call does not re-enter afterTextChanged.
                if (s.length() > charMaxNum) {
                    s = (Editable) s.subSequence(0, charMaxNum);
                    mEdit_Comment.removeTextChangedListener(this);
                    mEdit_Comment.setText(s);
                    mEdit_Comment.addTextChangedListener(this);
                }
                if (selectIndex != -1) {
                    mEdit_Comment.setSelection(selectIndex);
                }
                // Counts characters left, including whitespace, so it can show 140 minus raw
                // length while the send button treats blank text as empty.
                mTxt_LeftoverNums.setText(String.valueOf(charMaxNum - s.length()));
                // Mirrors every edit, including the truncated text, into the host's draft.
                setTempStr(s);
                // The selected state marks the send button as active whenever the text has a
                // non-blank character.
                mSendBtn.setSelected(s.toString().trim().length() > 0 ? true : false);
            }
        };
        mEdit_Comment.addTextChangedListener(textWatcher);
    }

    private void setTempStr(Editable s) {
        // The class must match exactly, so a subclass or any other host keeps no draft, and
        // getTempStr then returns null. On TakeBookDetailActivity only "Comment1" keeps a draft.
        if (getActivity().getClass() == TakeBookDetailActivity.class && getTag().equals("Comment1")) {
            ((TakeBookDetailActivity) getActivity()).setTemp_Str(s);
        }
        if (getActivity().getClass() == TakeBookDetailCommentActivity.class) {
            ((TakeBookDetailCommentActivity) getActivity()).setTemp_Str(s);
        }
    }

    /**
     * Reads back the draft under the same exact-class and tag rules as setTempStr, so both always
     * agree on whether a draft exists.
     */
    private Editable getTempStr() {
        Editable s = null;
        if (getActivity().getClass() == TakeBookDetailActivity.class && getTag().equals("Comment1")) {
            s = ((TakeBookDetailActivity) getActivity()).getTemp_Str();
        }
        if (getActivity().getClass() == TakeBookDetailCommentActivity.class) {
            s = ((TakeBookDetailCommentActivity) getActivity()).getTemp_Str();
        }
        return s;
    }

    @Override
    public void onClick(View v) {
        // Looks up the same view that mEdtComment holds; its untrimmed text is what gets sent.
        EditText editText = (EditText) getDialog().getWindow().findViewById(R.id.editText_takebookComment);
        switch (v.getId()) {
            case R.id.sendComment:
                // Blank input is refused before any network call; the dialog and button stay as
                // they are.
                if (mEdtComment.getText().toString().trim().length() == 0) {
                    Toast.makeText(getActivity(), "评论和回复不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                MyProgressDialogUtil.showProgressDialog(getActivity(), null, "玩命提交中…");
                // Stops a tap outside from dismissing the dialog while the request is pending.
                getDialog().setCanceledOnTouchOutside(false);
                if (getTag().equals("Comment1")) {
                    put1Comment(editText.getText().toString());
                } else if (getTag().equals("Comment2")) {
                    put2Comment(editText.getText().toString());
                }

                // The draft is cleared as soon as the request is sent, before the server replies,
                // so after a failure the text remains only in the field.
                setTempStr(null);

                // Disabled until a response handler re-enables it on failure or dismisses the
                // dialog on success.
                v.setSelected(false);
                v.setClickable(false);
                break;
        }
    }

    /**
     * Builds a top-level review addressed to the photo's owner (toMessageuid), using the photo's
     * ID and book ID and the current account's token as sender.
     */
    private void put1Comment(String commentText) {

        final BookPhtotoReview review = new BookPhtotoReview();
        review.setPhotoID(mBookPhoto.getPhotoID());
        review.setFromuid(MyApplicationUtil.getMyFeimangAccount().getToken());
        review.setToMessageuid(mBookPhoto.getFromuid());
        review.setBookID(mBookPhoto.getBookID());
        review.setRewContent(commentText);

        String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_BookPhotograph/AddBookPhotoReview");
        try {
            StringEntity entity = new StringEntity(new Gson().toJson(review),
                    "UTF-8");
            MyHttpClient.post_json(getActivity(), url, entity, "application/json", getResponseHandler_Comment1(review));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * On code 10000 the handler fills in the fields the server does not return (author, local time
     * to the minute, zero counters, and the new ID from the response) so the detail screen can
     * list the review without reloading. Any other code, or a transport failure, re-enables the
     * send button for another try.
     */
    private MySimpleJsonHttpResponseHandler<BaseJsonWithSimpleInfo> getResponseHandler_Comment1(final BookPhtotoReview review) {
        return new MySimpleJsonHttpResponseHandler<BaseJsonWithSimpleInfo>(getActivity(), BaseJsonWithSimpleInfo.class) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseJsonWithSimpleInfo errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                mSendBtn.setSelected(true);
                mSendBtn.setClickable(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                  BaseJsonWithSimpleInfo baseJson) {
                super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
                MyProgressDialogUtil.dismissDialog();

                switch (Integer.valueOf(baseJson.getCode())) {
                    case 10000:// 返回成功
                        Toast.makeText(getActivity(), "评论成功", Toast.LENGTH_SHORT).show();

                        review.setFromuser(MyApplicationUtil.getMyFeimangAccount().getUserStudyEntity().getUserStudy());
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        review.setCreateTime(df.format(new Date()));
                        review.setLikeCount(0);
                        review.setRewCount(0);
                        review.setPhotoRewID(baseJson.getID());
                        ((TakeBookDetailActivity) getActivity()).add1Review(review);

                        // Shows the daily-task congratulation only when the response awards a
                        // non-zero score.
                        if (baseJson.getScore() != 0) {
                            TaskGuide.getInstance(getActivity()).displayDailyGuide_Congratulation("17", String.valueOf(baseJson.getScore()), false);
                        }

                        dismiss();

                        break;
                    default:
                        Toast.makeText(getActivity(), "提交失败,请检测网络并重新提交", Toast.LENGTH_SHORT).show();
                        mSendBtn.setSelected(true);
                        mSendBtn.setClickable(true);
                        break;
                }
            }
        };
    }

    /**
     * Builds a reply to mBookPhtotoReview. With a target stored in the field's tag, both touid and
     * toMessageuid are that user; without one, only toMessageuid is set, to the review's author,
     * and touid stays unset. The book ID comes from whichever host activity is showing the dialog.
     */
    private void put2Comment(String str_Comment) {
        final SecondReview sReview = new SecondReview();
        sReview.setPhotoRewID(mBookPhtotoReview.getPhotoRewID());
        sReview.setFromuid(MyApplicationUtil.getMyFeimangAccount().getToken());
        if (mEdtComment.getTag() != null) {
            sReview.setTouser((UserStudy) mEdtComment.getTag());
            String touid = sReview.getTouser().getUserID();
            sReview.setTouid(touid);
            sReview.setToMessageuid(touid);
        } else {
            sReview.setToMessageuid(mBookPhtotoReview.getFromuid());
        }
        if (getActivity() instanceof TakeBookDetailCommentActivity) {
            String bookID = ((TakeBookDetailCommentActivity) getActivity()).getBookPhotoReview().getBook().getBookID();
            sReview.setBookID(bookID);
        } else if (getActivity() instanceof TakeBookDetailActivity) {
            String bookID = ((TakeBookDetailActivity) getActivity()).getBookPhoto().getBookID();
            sReview.setBookID(bookID);
        }
        sReview.setRewContent(str_Comment);

        String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_BookPhotograph/AddBookPhotoSecondReview");
        try {
            StringEntity entity = new StringEntity(new Gson().toJson(sReview),
                    "UTF-8");
            MyHttpClient.post_json(getActivity(), url, entity, "application/json", getResponseHandler_Comment2(sReview));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private MySimpleJsonHttpResponseHandler<BaseJsonWithSimpleInfo> getResponseHandler_Comment2(final SecondReview sReview) {
        return new MySimpleJsonHttpResponseHandler<BaseJsonWithSimpleInfo>(getActivity(), BaseJsonWithSimpleInfo.class) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseJsonWithSimpleInfo errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                mSendBtn.setSelected(true);
                mSendBtn.setClickable(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJsonWithSimpleInfo baseJson) {
                super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
                MyProgressDialogUtil.dismissDialog();
                switch (Integer.valueOf(baseJson.getCode())) {
                    case 10000:// 返回成功
                        // Clears the reply target so a later reply from this dialog is not
                        // addressed to the same user.
                        mEdtComment.setTag(null);
                        sReview.setRewSecondID(baseJson.getID());
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
                        sReview.setCreateTime(df.format(new Date()));
                        sReview.setFromuid(MyApplicationUtil.getMyFeimangAccount().getToken());
                        sReview.setFromuser(MyApplicationUtil.getMyFeimangAccount().getUserStudyEntity().getUserStudy());
                        sReview.setRewCount("0");
                        sReview.setLikeCount("0");
                        Toast.makeText(getActivity(), "评论成功", Toast.LENGTH_SHORT).show();

                        // The comment screen appends the reply to its list; the detail screen
                        // updates the parent review and clears its stored target so the next reply
                        // starts untargeted.
                        if (getActivity() instanceof TakeBookDetailCommentActivity) {
                            ((TakeBookDetailCommentActivity) getActivity()).add2Review(sReview);
                        } else if (getActivity() instanceof TakeBookDetailActivity) {
                            ((TakeBookDetailActivity) getActivity()).refresh2Review(mBookPhtotoReview, sReview);
                            ((TakeBookDetailActivity) getActivity()).setToUserStudy(null);
                        }

                        dismiss();

                        break;
                    default:
                        Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();
                        mSendBtn.setSelected(true);
                        mSendBtn.setClickable(true);
                        break;
                }
            }
        };
    }

    /**
     * Analytics page tracking, paired with the calls in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
        MobclickAgent.onPageEnd("MainScreen");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the host's draft each time the dialog resumes; setText runs through the
        // watcher, which writes the same text back as the draft, and a null draft clears the
        // field.
        Editable s = getTempStr();
        EditText editText = (EditText) getDialog().getWindow().findViewById(R.id.editText_takebookComment);
        editText.setText(s);
        if (s != null && s.length() > 0) {
            // Puts the cursor after a non-empty restored draft so typing continues at its end.
            editText.setSelection(s.length());
        }
        MobclickAgent.onResume(getActivity());
        MobclickAgent.onPageStart("MainScreen");
    }
}
