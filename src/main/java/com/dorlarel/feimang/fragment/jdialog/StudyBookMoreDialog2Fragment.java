/*
 * Shows a full-width dialog anchored at the bottom of the screen for one book photo, whose ID
 * comes through the fragment arguments. The dialog offers a report button, a second image button
 * and cancel. As the dialog is created, it requests the photo's report reasons and the caller's
 * report status from the server. The response handler stores both in fields that the click handler
 * reads later. Tapping report opens a JuBaoDialog with the fetched reasons only when the stored
 * status is 0. Otherwise, including before any response arrives, it shows a toast saying the user
 * has already reported.
 */
package com.dorlarel.feimang.fragment.jdialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.UserStudyEntity;
import com.dorlarel.feimang.bean.jbbean.JuBaoBean;
import com.dorlarel.feimang.iosdialog.JuBaoDialog;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.util.List;

import org.apache.http.Header;

public class StudyBookMoreDialog2Fragment extends DialogFragment implements View.OnClickListener {
    private UserStudyEntity mUserEntity; //用户信息
    /**
     * Set in the same onSuccess call as reportStatus, so the report path, which needs status 0,
     * only runs after this has been assigned.
     */
    private List<JuBaoBean.ReportListBean> reportList;//举报原因
    private String mBookPhotoid;
    /**
     * Starts at 1, so reporting stays blocked until a successful response sets the server's value.
     * Only 0 lets the report dialog open, and a failed request leaves this at 1.
     */
    private int reportStatus = 1;

    /**
     * No-argument constructor used when the framework recreates the fragment; the photo ID then
     * comes from the restored arguments rather than the field.
     */
    public StudyBookMoreDialog2Fragment() {
    }

    public StudyBookMoreDialog2Fragment(String mBookPhotoid) {
        this.mBookPhotoid = mBookPhotoid;
        // Stores the ID in the arguments Bundle under "extra" because onCreateDialog reads it from
        // there, which also keeps it across fragment recreation.
        Bundle args = new Bundle();
        args.putString("extra", mBookPhotoid);
        setArguments(args);
        Log.e("mBookPhotoid==", mBookPhotoid);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Re-reads the ID from the arguments so it is set even on an instance built by the
        // no-argument constructor. getArguments() must be non-null, so the fragment has to be
        // created first through the one-argument constructor.
        mBookPhotoid = getArguments().getString("extra");
        // The request is started before the dialog is built and completes asynchronously, so an
        // early tap on report still sees the initial status of 1.
        loadReportReasons();

        return initDialog(new Dialog(getActivity(),
                R.style.BottomMatchParentDialog));
    }

    private Dialog initDialog(Dialog dialog) {
        // Window features must be requested before setContentView, so the title is removed first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.popupview_studybook_more2, null);
        initOnClickListener(view);

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        //设置参数
        Window window = dialog.getWindow();
        // Anchors the window at the bottom and stretches it to the screen width, giving a
        // sheet-style menu.
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;//设置宽度
        window.setAttributes(wlp);

        return dialog;
    }

    private void initOnClickListener(View view) {
        ImageButton btn_jubao = (ImageButton) view.findViewById(R.id.jubao_grey_hollow);
        btn_jubao.setOnClickListener(this);

        ImageButton books_recentlyadded = (ImageButton) view.findViewById(R.id.books_recentlyadded);
        books_recentlyadded.setOnClickListener(this);
        Button btnCancel = (Button) view.findViewById(R.id.cancel);
        btnCancel.setOnClickListener(this);

    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {

            case R.id.cancel:
                this.dismiss();
                break;
            case R.id.jubao_grey_hollow:
                Log.e("asssssssssssss","xxxxxxxxxxxxxxxxxx");
                // Any non-zero status, including the initial 1, blocks opening another report
                // dialog.
                if(reportStatus != 0){
                    Toast.makeText(getActivity(),"您已经举报过了",Toast.LENGTH_SHORT).show();
                }else {
                    JuBaoDialog builder = new JuBaoDialog(getActivity(),reportList,mBookPhotoid).builder();
                    builder.show();
                }

                break;
            // Only logs and then falls into the default case; this button triggers nothing else.
            case R.id.books_recentlyadded:
                Log.e("asssssssssssss","xxxxxxxxxxxxxxxxxx");


            default:
                break;
        }
    }

    private void loadReportReasons() {

        // The template holds the photo ID as %1$s and the account token as %2$s. String.format
        // fills them into the URL returned by getAbsoluteUrlWithSign, so that call sees the
        // template with its placeholders still in it.
        final String url = MyHttpClient.getAbsoluteUrlWithSign(
                "/api/FM_BookPhotograph/GetFm_BookPhotoReportReason?PhotoID=%1$s&Fromuid=%2$s");
        String requestUrl = String.format(url, mBookPhotoid, MyApplicationUtil.getMyFeimangAccount().getToken());
        Log.e("format", "" + url);
        MyHttpClient.get(getActivity(), requestUrl, null, null, getResponseHandler());
    }

    /**
     * 回调
     */
    protected MySimpleJsonHttpResponseHandler_Refresh<JuBaoBean> getResponseHandler() {
        // Parses the reply into JuBaoBean. Only onSuccess changes the fragment's fields; onFailure
        // just logs, leaving the previous list and status in place.
        return new MySimpleJsonHttpResponseHandler_Refresh<JuBaoBean>(JuBaoBean.class) {
            //网络操作错误回调
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, JuBaoBean errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                Log.e("", "statusCode=" + statusCode + "throwable=" + throwable + "rawJsonData=" + rawJsonData + "errorResponse=" + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, JuBaoBean reportInfo) {
                super.onSuccess(statusCode, headers, rawJsonResponse, reportInfo);
                reportList = reportInfo.getReportList();
                reportInfo.getTodayCount();
                reportStatus = reportInfo.getReportStatus();
                Log.e("1111111", "bookInfo=" + reportInfo.getTodayCount() + "bookInfogetReportStatus()=" + reportInfo.getReportStatus() + "reportList" + String.valueOf(reportList));
            }
        };
    }
}
