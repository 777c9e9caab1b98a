/*
 * Receives the result of a Tencent SDK user-info request and finishes a QQ registration on the
 * Handler's thread. Each IUiListener callback only wraps its payload in a Message and posts it, so
 * all UI work happens later in handleMessage. On completion the JSON response is parsed with Gson
 * into TencentUserDetailInfo; a non-empty result is mapped into a UserStudy and passed with the
 * login entity to AdvertisingActivity.registerUserStudy, otherwise a toast is shown. Every branch,
 * including error and cancel, dismisses the shared progress dialog.
 */
package com.dorlarel.feimang.listener;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.dorlarel.feimang.activity.AdvertisingActivity;
import com.dorlarel.feimang.bean.TencentLoginEntity;
import com.dorlarel.feimang.bean.TencentUserDetailInfo;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.bean.UserStudyEntity;
import com.dorlarel.feimang.util.MyConstants;
import com.dorlarel.feimang.util.MyLog;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.util.MyToast;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class TencentUserInfoUiListener implements IUiListener {
    private static final String TAG = TencentUserInfoUiListener.class
            .getName();
    private AdvertisingActivity mContext;
    /**
     * Supplies the openid stored as the third-party user id, so it must come from the QQ login
     * that preceded this request.
     */
    private final TencentLoginEntity loginEntity;
    private static final int ON_COMPLETE = 0;
    private static final int ON_ERROR = 1;
    private static final int ON_CANCEL = 2;
    public TencentUserInfoUiListener(AdvertisingActivity mContext, TencentLoginEntity loginEntity) {
        this.mContext = mContext;
        this.loginEntity = loginEntity;
    }
    /**
     * A no-argument Handler binds to the Looper of the thread constructing this listener and
     * throws if that thread has none, so the listener must be built on a Looper thread such as the
     * main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case ON_COMPLETE:
                    // The cast assumes the SDK passed a JSONObject; any other type throws
                    // ClassCastException here. The object is converted to text and parsed again
                    // with Gson.
                    JSONObject response = (JSONObject) msg.obj;
                    TencentUserDetailInfo detailInfo = new Gson().fromJson(response.toString(), TencentUserDetailInfo.class);
                    MyLog.d(TAG, new Gson().toJson(detailInfo));
                    // When the parsed info reports itself empty, no registration is attempted and
                    // only a failure toast appears.
                    if (!detailInfo.isEmpty()) {
                        packageTencentRegisterData(detailInfo);
                    } else {
                        MyToast.show_SHORT(mContext, "注册失败");
                    }
                    // The dialog is dismissed only after registerUserStudy has been called, so it
                    // stays up while the data is packaged.
                    MyProgressDialogUtil.dismissDialog();
                    break;
                case ON_ERROR:
                    MyProgressDialogUtil.dismissDialog();
                    UiError e = (UiError) msg.obj;
                    // Shows the SDK's own error text to the user.
                    MyToast.show_SHORT(mContext, e.errorMessage);
                    break;
                case ON_CANCEL:
                    MyProgressDialogUtil.dismissDialog();
                    MyToast.show_SHORT(mContext, "取消注册");
                    break;
            }
        }

        // Maps profile fields onto a new UserStudy: nickname, avatar from figureurl_qq_2,
        // province, city and sex, with the country fixed to a literal and the account type set to
        // QQ. The QQ type is passed again as an argument to registerUserStudy.
        private void packageTencentRegisterData(TencentUserDetailInfo detailInfo) {
            UserStudy userStudy = new UserStudy();
            userStudy.setNickName(detailInfo.getNickname());
            userStudy.setUserHead(detailInfo.getFigureurl_qq_2());
            userStudy.setAccountType(MyConstants.AccountType_QQ);
            userStudy.setThirdUserID(loginEntity.getOpenid());
            userStudy.setCountry("中国");
            userStudy.setProvinces(detailInfo.getProvince());
            userStudy.setArea(detailInfo.getCity());
            userStudy.setSex(detailInfo.getSex());
            UserStudyEntity studyEntity = new UserStudyEntity();
            studyEntity.setUserStudy(userStudy);
            mContext.registerUserStudy(studyEntity, loginEntity, MyConstants.AccountType_QQ);
        }
    };
    @Override
    public void onComplete(Object response) {
        // obtainMessage reuses a pooled Message, and sendMessage only queues it, so the callback
        // returns before handling runs.
        Message msg = mHandler.obtainMessage();
        msg.what = ON_COMPLETE;
        msg.obj = response;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onError(UiError e) {
        Message msg = mHandler.obtainMessage();
        msg.what = ON_ERROR;
        msg.obj = e;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onCancel() {
        Message msg = mHandler.obtainMessage();
        msg.what = ON_CANCEL;
        // Cancel carries no payload, so msg.obj stays unset.
        mHandler.sendMessage(msg);
    }
}
