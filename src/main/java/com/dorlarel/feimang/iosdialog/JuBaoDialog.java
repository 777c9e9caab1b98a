/*
 * Builds and runs a centred report dialog for one book photo, with three toggleable reason images,
 * a free-text remark, and confirm and cancel buttons. Callers construct it with a context, the
 * reason list and the photo ID. They must then call builder() before show(), setCancelable() or
 * dismiss(), because builder() creates the Dialog those methods use. Confirming collects the
 * selected reasons as a comma-separated string drawn from 1 to 3 and posts it with the remark,
 * photo ID and account token. The dialog closes without waiting for the reply, and the result is
 * reported by toast.
 */
package com.dorlarel.feimang.iosdialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.jbbean.JuBaoBean;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class JuBaoDialog implements  View.OnClickListener {

    private Context context;
    private Dialog dialog;
    private LinearLayout lLayout_bg;
    private TextView jubao_tet1,jubao_tet2,jubao_tet3;
    private EditText jubao_et;
    private ImageView jubao_im1,jubao_im2,jubao_im3;
    private Display display;
    private Button btn_neg,btn_pos;
    private List<JuBaoBean.ReportListBean> reportList;

    private String mBookPhotoid;//图书id
    /**
     * Trimmed remark text, captured each time a report is sent.
     */
    private String remark;//备注

    public JuBaoDialog(Context context, List<JuBaoBean.ReportListBean> reportList, String  mBookPhotoid) {
        this.reportList = reportList;
        this.mBookPhotoid =mBookPhotoid;
        this.context = context;
        // Reads the first reason, so reportList must be non-null and non-empty here or
        // construction throws.
        Log.e("reportList","reportList="+reportList.get(0).getResonContent()+mBookPhotoid);
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // The default display's width is later used in builder() to size the dialog background.
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Inflates the layout, wires the three reason images and both buttons to this listener, and
     * creates the Dialog. It returns this so calls can chain as new
     * JuBaoDialog(...).builder().show(), and it must run before any method that touches dialog.
     */
    public JuBaoDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.view_jubaodialog, null);
        //        Token
        Log.e("str","Formuid"+ MyApplicationUtil.getMyFeimangAccount().getToken());

        // 获取自定义Dialog布局中的控件
        lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        jubao_im1 = (ImageView) view.findViewById(R.id.jubao_im1);
        jubao_im1.setOnClickListener(this);
        // The first reason starts selected, so confirming without any taps sends "1".
        jubao_im1.setSelected(true);
        jubao_im2 = (ImageView) view.findViewById(R.id.jubao_im2);
        jubao_im2.setOnClickListener(this);
        jubao_im3 = (ImageView) view.findViewById(R.id.jubao_im3);
        jubao_im3.setOnClickListener(this);
        jubao_tet1 = (TextView) view.findViewById(R.id.jubao_tet1);
        jubao_tet2 = (TextView) view.findViewById(R.id.jubao_tet2);
        jubao_tet3 = (TextView) view.findViewById(R.id.jubao_tet3);
        btn_neg = (Button) view.findViewById(R.id.btn_neg);
        btn_pos = (Button) view.findViewById(R.id.btn_pos);
        btn_neg.setOnClickListener(this);
        btn_pos.setOnClickListener(this);
        jubao_et = (EditText) view.findViewById(R.id.jubao_et);
        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // The view is attached first, then its background is resized to 85% of the display width,
        // with height wrapping the content. For example, a 1080 px wide display gives a width of
        // 918 px.
        dialog.setContentView(view);
        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each reason image flips its selected state; the selection is read only when the
            // confirm button is pressed.
            case R.id.jubao_im1:
                if (jubao_im1.isSelected()) {
                    jubao_im1.setSelected(false);
                } else {
                    jubao_im1.setSelected(true);
                }

                break;
            case R.id.jubao_im2:

                if (jubao_im2.isSelected()) {
                    jubao_im2.setSelected(false);
                } else {
                    jubao_im2.setSelected(true);
                }
                break;
            case R.id.jubao_im3:
                if (jubao_im3.isSelected()) {
                    jubao_im3.setSelected(false);
                } else {
                    jubao_im3.setSelected(true);
                }
                break;
            case R.id.btn_neg:
                dialog.dismiss();
                break;
            case R.id.btn_pos:
                setaddJubaoim(v);
                // Dismisses right after starting the asynchronous post, so the outcome toast
                // appears after the dialog is gone, shown through the stored context.
                dialog.dismiss();
                break;
            default:
                break;
        }
    }
    /**
     * Turns the selected images into reason numbers in the fixed order 1, 2, 3, whatever the tap
     * order. With images 1 and 3 selected the result is "1,3"; with none selected it is an empty
     * string, which is still sent.
     */
    private void setaddJubaoim(View v) {
        ArrayList<String> list = new ArrayList<String>();
        if (jubao_im1.isSelected()) {
            list.add("1");

        }
        if (jubao_im2.isSelected()) {
            list.add("2");
        }
        if (jubao_im3.isSelected()) {
            list.add("3");
        }

        for( int i = 0; i < list.size(); i++) {
            Log.e("list","=="+list.get(i));
        }
       String listToString  = listToString(list, ',');

        Log.e("listToString","=="+listToString);
        changeJubaoStatus(v,listToString);



    }

    /**
     * Puts the separator only between items: ["1","2"] gives "1,2", a single item gives just that
     * item, and an empty list gives "". Elements are appended through their string form.
     */
    public String listToString(List list, char separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                sb.append(list.get(i));
            } else {
                sb.append(list.get(i));
                sb.append(separator);
            }
        }
        return sb.toString();
    }


    /**
     *举报接口
     * @param v
     */
    private void changeJubaoStatus(final View v,String str) {
        // The remark is taken from the text box at send time and trimmed, so an empty or blank box
        // sends an empty ReportContent.
        remark = jubao_et.getText().toString().trim();


        final String url = MyHttpClient.getAbsoluteUrlWithSign(
                "/api/FM_BookPhotograph/Fm_BookPhotoReport_Insert");

        RequestParams params = new RequestParams();
        params.put("PhotoID", mBookPhotoid);
        // Fromuid carries the account token, the same value used as Fromuid when the reasons were
        // loaded.
        params.put("Fromuid", MyApplicationUtil.getMyFeimangAccount().getToken());
        params.put("ReportContent", remark);//备注
        params.put("ReportReason", ""+str);

        Log.e("str", str + "Formuid" + MyApplicationUtil.getMyFeimangAccount().getToken());
        MyHttpClient.post(context, url, null, params, new MySimpleJsonHttpResponseHandler<BaseJson>(BaseJson.class) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseJson errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                Log.e("response", "response=" + errorResponse + "rawJsonResponse" + rawJsonData);
                // A transport or parse failure gets its own toast text, separate from the toast
                // for a non-10000 code.
                Toast.makeText(context,"操作失败onFailure",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJson response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                Log.e("response", "response=" + response + "rawJsonResponse" + rawJsonResponse);
                // The reply's code is parsed as an integer, so it must be numeric. A code of 10000
                // shows the success toast, and every other value shows the failure toast.
                switch (Integer.valueOf(response.getCode())) {
                    case 10000:
                        Toast.makeText(context,"举报成功",Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        Toast.makeText(context,"操作失败",Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * Returns this for chaining; like show(), it needs builder() to have run first.
     */
    public JuBaoDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * Runs setLayout, whose body is empty, and then shows the Dialog created by builder().
     */
    public void show() {
        setLayout();
        dialog.show();
    }
    public void dismiss() {
        dialog.dismiss();
    }

    private void setLayout() {
    }
}
