/*
 * Lets the user write a recommendation of at most 150 characters for the Book passed in the
 * launching intent and posts it to the server as JSON. onCreate reads the book, shows its name,
 * opens the soft keyboard after a short delay and attaches a watcher that cuts input to the limit
 * and shows how many characters remain. A click on the finish view sends the trimmed text through
 * postBookReview. The handler from getResponseHandler reacts to the server's code: on success it
 * flags the home screen for refresh, returns RESULT_OK and closes the screen.
 */
package com.dorlarel.feimang.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.BookReferrers;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.util.MyToast;
import com.dorlarel.feimang.util.RefreshCollection;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;

public class UserRecommendBookActivity extends MyBaseActivity implements View.OnClickListener{
    private EditText mEdit_Comment;
    private Book mBook;
    /**
     * Upper bound for the comment length, used both for cutting input and for the remaining-count
     * label.
     */
    private final int charMaxNum = 150; //限制输入字符
    private TextView mTxt_LeftoverNums;//剩余可输入字数

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userrecommendbook);
        initResources();
        initView();
        openEdit();
        editChange();
    }

    private void initResources() {
        // initView reads mBook, so this must run before it in onCreate.
        mBook = (Book) getIntent().getSerializableExtra("extra");
    }

    private void initView() {
        // mEdit_Comment is assigned here and later used by openEdit's caller order and editChange,
        // so initView must precede editChange.
        mEdit_Comment = (EditText) findViewById(R.id.comment);
        TextView bookName = (TextView)findViewById(R.id.title);
        bookName.setText(mBook.getBookName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.finish: {
                // Trimming makes input of only spaces count as empty, so it shows the toast
                // instead of being posted.
                String commentStr = mEdit_Comment.getText().toString().trim();
                if(!TextUtils.isEmpty(commentStr)){
                    postBookReview(commentStr);
                }else {
                    Toast.makeText(this,"推荐语不能为空",Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                break;
        }
    }

    private void postBookReview(String commentStr) {
        BookReferrers.BookRefer bookRec = new BookReferrers.BookRefer();
        // The sender field is filled with the logged-in account's token.
        bookRec.setFromuid(MyApplicationUtil.getMyFeimangAccount().getToken());
        bookRec.setBookID(mBook.getBookID());
        bookRec.setRecommendcontent(commentStr);
        try {
            Gson gson = new Gson();
            // If the UTF-8 entity cannot be built, the exception is caught before
            // getResponseHandler is evaluated, so no request is sent and no progress dialog
            // appears.
            StringEntity entity = new StringEntity(gson.toJson(bookRec), HTTP.UTF_8);
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            MyHttpClient.post_json(this, MyHttpClient.getAbsoluteUrlWithSign("/api/FM_BookAssess/FM_UserRecommendBooks_Insert"),
                    entity, "application/json", getResponseHandler());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Showing the progress dialog here means it appears at the moment the handler is built, which
     * is just as the request is dispatched.
     */
    protected MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler() {
        MyProgressDialogUtil.showProgressDialog(this, null, null);
        return new MySimpleJsonHttpResponseHandler<BaseJson>(this, BaseJson.class) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJson response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                // The code string is parsed as an integer; only 10000 is treated as success and
                // every other value shows the failure toast.
                switch (Integer.valueOf(response.getCode())) {
                    case 10000:
                        MyToast.show_SHORT(UserRecommendBookActivity.this, "推荐成功");
                        RefreshCollection.setRefreshHomeActivity(true);
                        // Hands the original intent back with RESULT_OK so the caller can tell the
                        // recommendation was saved.
                        setResult(RESULT_OK, getIntent());
                        finish();
                        break;
                    default:
                        MyToast.show_SHORT(UserRecommendBookActivity.this, "操作失败");
                        break;
                }
            }
        };
    }

    private void openEdit() {
        // The task runs once after 200 ms on the timer's own thread and cancels the timer first so
        // that thread ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                timer.cancel();
                //弹出输入法
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard's state, so it opens the keyboard when it is
                // hidden.
                imm.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        },200);
    }

    private void editChange() {
        mTxt_LeftoverNums = (TextView) findViewById(R.id.comment_prompt);
        // Places the cursor at the end of any preset text and shows the initial remaining count,
        // e.g. 150 for an empty field.
        String defaultStr = mEdit_Comment.getText().toString().trim();
        mEdit_Comment.setSelection(defaultStr.length());
        String value = "" + (charMaxNum - defaultStr.length());
        mTxt_LeftoverNums.setText(value);
        final TextWatcher mTextWatcher = new TextWatcher()
        {
            // Cursor position to restore after truncation, held between onTextChanged and
            // afterTextChanged.
            private int selectIndex = 0;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The end of the inserted text, clamped to the limit; pasting 30 characters at
                // position 140 gives 170, which is cut to 150.
                selectIndex = start + count > charMaxNum ? charMaxNum : start + count;
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The watcher detaches itself so its own setText does not call it again, and
                // reattaches at the end.
                mEdit_Comment.removeTextChangedListener(this);
                CharSequence subSequence = s.subSequence(0,
                        s.length() > charMaxNum ? charMaxNum : s.length());
                // The text is replaced only when it is over the limit. setText moves
                // the cursor, hence the setSelection below.
                if (s.length() > charMaxNum) {
                    mEdit_Comment.setText(subSequence);
                    mEdit_Comment.setSelection(selectIndex);
                }
                // Counts from the possibly cut text: 160 typed characters are cut to 150, so the
                // label shows 0.
                mTxt_LeftoverNums.setText("" + (charMaxNum - subSequence.length()));
                mEdit_Comment.addTextChangedListener(this);
            }
        };
        mEdit_Comment.addTextChangedListener(mTextWatcher);
    }
}
