/*
 * Shows six push-notification switches for the signed-in account and writes their states back. On
 * creation it takes the account's study entity from MyApplicationUtil, sets each switch from a 0/1
 * flag on its UserStudy, and attaches a listener that stores every toggle back into that UserStudy
 * as 0 or 1. Nothing leaves the device while the switches are toggled. Only the back control calls
 * savePushSetStatus, which saves the account locally, rebinds the push alias and tags, and posts
 * the entity as JSON. The handler built by getResponseHandler checks the server's reply code.
 */
package com.dorlarel.feimang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kyleduo.switchbutton.SwitchButton;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.MyApplication;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.bean.UserStudyEntity;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.umeng.socialize.utils.Log;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class PushSetActivity extends AppUpdateActivity_Settings implements View.OnClickListener {
    private SwitchButton mAtUserFlg;
    private SwitchButton mAttenBookFlgSwitch;
    private SwitchButton mPrivateFlgSwitch;
    private SwitchButton mReviewFlgSwitch;
    private SwitchButton mScoreFlgSwitch;
    private SwitchButton mSystemFlgSwitch;
    private UserStudy mUserStudy;
    /**
     * Account entity that is saved and serialized as the request body; mUserStudy is read from it
     * once in initContentView.
     */
    private UserStudyEntity mUserStudyEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pushset);
        // initContentView must run first: it fills mUserStudy and the switch fields that
        // initAndSetData reads.
        this.initContentView();
        this.initAndSetData();
    }

    /**
     * Each flag goes through is1, so any stored value other than 1 shows as off.
     */
    private void initAndSetData() {
        mReviewFlgSwitch.setChecked(this.is1(mUserStudy.getReviewFlg()));
        mPrivateFlgSwitch.setChecked(this.is1(mUserStudy.getPrivateFlg()));
        mSystemFlgSwitch.setChecked(this.is1(mUserStudy.getSystemFlg()));
        mScoreFlgSwitch.setChecked(this.is1(mUserStudy.getScoreFlg()));
        mAttenBookFlgSwitch.setChecked(this.is1(mUserStudy.getAttenBookFlg()));
        mAtUserFlg.setChecked(this.is1(mUserStudy.getAtUserFlg()));
    }

    /**
     * Each switch gets its own listener instance, but every instance dispatches on the view id, so
     * one class serves all six switches.
     */
    private void initContentView() {
        mUserStudyEntity = MyApplicationUtil.getMyFeimangAccount().userStudyEntity;
        mUserStudy = mUserStudyEntity.getUserStudy();
        mReviewFlgSwitch = (SwitchButton) this.findViewById(R.id.ReviewFlgSwitch);
        mReviewFlgSwitch.setOnCheckedChangeListener(new myOnCheckedChangeListener());
        mPrivateFlgSwitch = (SwitchButton) this.findViewById(R.id.PrivateFlgSwitch);
        mPrivateFlgSwitch.setOnCheckedChangeListener(new myOnCheckedChangeListener());
        mSystemFlgSwitch = (SwitchButton) this.findViewById(R.id.SystemFlgSwitch);
        mSystemFlgSwitch.setOnCheckedChangeListener(new myOnCheckedChangeListener());
        mScoreFlgSwitch = (SwitchButton) this.findViewById(R.id.ScoreFlgSwitch);
        mScoreFlgSwitch.setOnCheckedChangeListener(new myOnCheckedChangeListener());
        mAttenBookFlgSwitch = (SwitchButton) this.findViewById(R.id.AttenBookFlgSwitch);
        mAttenBookFlgSwitch.setOnCheckedChangeListener(new myOnCheckedChangeListener());
        mAtUserFlg = (SwitchButton) this.findViewById(R.id.AtUserFlgSwitch);
        mAtUserFlg.setOnCheckedChangeListener(new myOnCheckedChangeListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // The save runs here, before the screen closes, because the switch listeners only
                // change the in-memory flags.
                this.savePushSetStatus();
                this.onBackPressed();
                break;
            default:
                break;
        }
    }

    private void savePushSetStatus() {
        Log.i("userStudyEnty", mUserStudyEntity.toString());
        // The local save and the alias/tag rebinding happen before the request is built, so they
        // take effect even if encoding fails or the server rejects the post.
        MyApplicationUtil.saveMyFeimangAccount();
        MyApplication.mApplication.bindAliasAndTag(mUserStudy);
        try {
            // The whole entity goes out as a UTF-8 JSON body; if the encoding is unsupported, the
            // catch only prints the trace and no request is sent.
            StringEntity stringEntity = new StringEntity(new Gson().toJson(mUserStudyEntity), "UTF-8");
            stringEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
            // The user ID and the current time in milliseconds are passed as String.format
            // arguments to the signed URL.
            String url = String.format(MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserStudy/UpdateFm_UserStudyForMap"), mUserStudy.getUserID(), System.currentTimeMillis());
            MyHttpClient.post_json(this, url, stringEntity, "application/json", this.getResponseHandler());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler() {
        // The progress dialog is shown while the handler is being built, which is just before
        // post_json sends the request.
        MyProgressDialogUtil.showProgressDialog(this, null, null);
        return new MySimpleJsonHttpResponseHandler<BaseJson>(this, BaseJson.class) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJson baseJson) {
                super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
                // The code arrives as a string and is parsed with Integer.valueOf, so a
                // non-numeric code throws NumberFormatException here. 10000 is the only value
                // treated as success. Any other code is shown in a toast, so 10001 shows the
                // failure text followed by 10001.
                switch (Integer.valueOf(baseJson.getCode())) {
                    case 10000:
                        Log.i("franer", "已修改推送设置");
                        break;
                    default:
                        Toast.makeText(PushSetActivity.this, "修改推送设置失败" + baseJson.getCode(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }

    /**
     * 把1和0转为true、false
     *
     * @param i
     * @return boolean
     */
    private boolean is1(int i) {
        // Values outside 0 and 1 fall through the switch and keep this default, so 2 or -1 map to
        // false.
        boolean value = false;
        switch (i) {
            case 0:
                value = false;
                break;
            case 1:
                value = true;
                break;
        }
        return value;
    }

    /**
     * boolean转int
     *
     * @param b
     * @return int
     */
    private int isTrue(boolean b) {
        // Inverse of is1 for its two valid inputs: true gives 1 and false gives 0.
        return (b == true) ? 1 : 0;
    }

    /**
     * Changes only mUserStudy in memory; a view id not listed here leaves it untouched.
     */
    class myOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.ReviewFlgSwitch:
                    mUserStudy.setReviewFlg(isTrue(isChecked));
                    break;
                case R.id.PrivateFlgSwitch:
                    mUserStudy.setPrivateFlg(isTrue(isChecked));
                    break;
                case R.id.SystemFlgSwitch:
                    mUserStudy.setSystemFlg(isTrue(isChecked));
                    break;
                case R.id.ScoreFlgSwitch:
                    mUserStudy.setScoreFlg(isTrue(isChecked));
                    break;
                case R.id.AttenBookFlgSwitch:
                    mUserStudy.setAttenBookFlg(isTrue(isChecked));
                    break;
                case R.id.AtUserFlgSwitch:
                    mUserStudy.setAtUserFlg(isTrue(isChecked));
                    break;
            }
        }
    }

}
