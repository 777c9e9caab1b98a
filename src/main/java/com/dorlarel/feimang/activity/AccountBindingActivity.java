/*
 * Lets the signed-in user link or unlink Douban, WeChat, Weibo and QQ accounts, identified by the
 * type codes "1" to "4", each shown in its own row layout. On create, the server's list of linked
 * accounts is fetched, and each matching row switches from its bind control to its unbind control,
 * with the ThirdUser kept as that control's tag. A bind tap runs the Umeng OAuth flow, reads the
 * platform profile into a UserStudy and posts it as JSON. An unbind tap builds an UnbindThirdUser
 * from the row's tag and sends it as a JSON DELETE. Which control is visible in a row decides
 * whether a tap binds or unbinds.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.ThirdUser;
import com.dorlarel.feimang.bean.UnbindThirdUser;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.bean.UserStudyEntity;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.util.MyToast;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class AccountBindingActivity extends MyBaseActivity implements View.OnClickListener {

    /**
     * Umeng social controller keyed by "com.umeng.login". It holds the SSO handlers registered
     * during binding, and onBackPressed clears its OAuth grants.
     */
    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");

    /**
     * SSO authorization results come back through this activity. Passing each result to the
     * handler registered for its request code lets that handler finish the flow started by
     * doOauthVerify. Request codes with no registered handler are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);

        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountbinding);

        // Click listeners are attached first; getThirdUser then fills in the rows asynchronously
        // once the server replies.
        initContentView();

        getThirdUser();
    }

    private void getThirdUser() {
        // The sign is computed on the URL template while the %1$s placeholder is still in it. The
        // account token is substituted only afterwards.
        final String urlFormat = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_ThirdUser/GetThirdUser?token=%1$s");
        final String url = String.format(urlFormat, MyApplicationUtil.getMyFeimangAccount().getToken());

        MyHttpClient.get(this, url, null, null, getResponseHandler());
    }

    /**
     * The progress dialog is shown when this handler is created, which is just before the request
     * is issued, not inside a request callback.
     */
    protected MySimpleJsonHttpResponseHandler<ArrayList<ThirdUser>> getResponseHandler() {

        MyProgressDialogUtil.showProgressDialog(this, null, null);

        return new MySimpleJsonHttpResponseHandler<ArrayList<ThirdUser>>(
                this, new TypeToken<ArrayList<ThirdUser>>() {
        }.getType()) {

            //请求成功的回调
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                  ArrayList<ThirdUser> response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                // An empty list leaves every row in the bind state it has from the layout.
                if (!response.isEmpty()) {
                    setThirdUserView(response);
                }
            }

        };
    }

    /**
     * Maps each ThirdUser's account type to its row: "1" Douban, "2" WeChat, "3" Weibo, "4" QQ.
     * Any other number is skipped by continue. A non-numeric type makes Integer.valueOf throw
     * NumberFormatException; the catch prints it and the loop moves on to the next user.
     */
    private void setThirdUserView(ArrayList<ThirdUser> response) {

        for (ThirdUser user : response) {

            String type = user.getAccountType();
            try {
                View layout = null;
                if (Integer.valueOf(type) == 1) {
                    layout = findViewById(R.id.douban);
                } else if (Integer.valueOf(type) == 2) {
                    layout = findViewById(R.id.weixin);
                } else if (Integer.valueOf(type) == 3) {
                    layout = findViewById(R.id.weibo);
                } else if (Integer.valueOf(type) == 4) {
                    layout = findViewById(R.id.QQ);
                } else {
                    continue;
                }
                ((TextView) layout.findViewById(R.id.Nickname)).setText(user.getNickName());
                // Hiding the bind control and showing the unbind control is what later routes a
                // tap on this row to unbinding in bindingOrUnbind.
                layout.findViewById(R.id.BindingThirdUser).setVisibility(View.GONE);
                layout.findViewById(R.id.DeleteBindingThirdUser).setVisibility(View.VISIBLE);
                // The tag carries the ThirdUser whose ThirdUserID and UnionID the unbind request
                // reads.
                layout.findViewById(R.id.DeleteBindingThirdUser).setTag(user);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The four *Binding views are the tappable areas. Their ids differ from the row layouts
     * (douban, weixin, weibo, QQ) that the other methods look up.
     */
    private void initContentView() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.doubanBinding).setOnClickListener(this);
        findViewById(R.id.weixinBinding).setOnClickListener(this);
        findViewById(R.id.weiboBinding).setOnClickListener(this);
        findViewById(R.id.qqBinding).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Each platform button passes its type code as a string; for example, weiboBinding gives
        // "3".
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.doubanBinding:
                bindingOrUnbind("1");
                break;
            case R.id.weixinBinding:
                bindingOrUnbind("2");
                break;
            case R.id.weiboBinding:
                bindingOrUnbind("3");
                break;
            case R.id.qqBinding:
                bindingOrUnbind("4");
                break;
        }
    }

    /**
     * After the screen is left, the Umeng OAuth grant for each of the four platforms is deleted,
     * with no listener for the result.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        mController.deleteOauth(this, SHARE_MEDIA.DOUBAN, null);
        mController.deleteOauth(this, SHARE_MEDIA.WEIXIN, null);
        mController.deleteOauth(this, SHARE_MEDIA.SINA, null);
        mController.deleteOauth(this, SHARE_MEDIA.QQ, null);
    }

    /**
     * Chooses bind or unbind by which control in the row is currently shown. Type "2" also sets
     * the WeChat flag, which selects separate endpoints and adds the UnionID. If neither control
     * is shown, nothing happens.
     */
    private void bindingOrUnbind(String type) {

        View layout = null;
        boolean isUnbindWeixin = false;
        if (Integer.valueOf(type) == 1) {
            layout = findViewById(R.id.douban);
        } else if (Integer.valueOf(type) == 2) {
            layout = findViewById(R.id.weixin);
            isUnbindWeixin = true;
        } else if (Integer.valueOf(type) == 3) {
            layout = findViewById(R.id.weibo);
        } else if (Integer.valueOf(type) == 4) {
            layout = findViewById(R.id.QQ);
        } else {
            return;
        }

        try {
            // isShown is true only if the view and all of its ancestors are visible, so a hidden
            // row counts as neither state.
            if (layout.findViewById(R.id.BindingThirdUser).isShown()) {

                bindingThirdUser(type, layout);

            } else if (layout.findViewById(R.id.DeleteBindingThirdUser).isShown()) {

                // The platform the user logged in with cannot be unlinked. When the type equals
                // the account's AccountType, a toast says so and no request is sent.
                if (!type.equals(MyApplicationUtil.getMyFeimangAccount().getAccountType())) {

                    ThirdUser user = (ThirdUser) layout.findViewById(R.id.DeleteBindingThirdUser).getTag();
                    UnbindThirdUser unbindThirdUser = new UnbindThirdUser();

                    unbindThirdUser.setUserStudy(new UserStudy());
                    // Both UserID and the request token are filled with the same account token.
                    unbindThirdUser.getUserStudy().setUserID(MyApplicationUtil.getMyFeimangAccount().getToken());
                    unbindThirdUser.getUserStudy().setThirdUserID(user.getThirdUserID());
                    unbindThirdUser.setToken(MyApplicationUtil.getMyFeimangAccount().getToken());
                    // Only WeChat unbinding sends the UnionID, and it goes to the WeChat-specific
                    // endpoint.
                    if (isUnbindWeixin) {
                        unbindThirdUser.getUserStudy().setUnionID(user.getUnionID());
                    }

                    deleteBindingThirdUser(unbindThirdUser, isUnbindWeixin, type);
                } else {
                    MyToast.show_SHORT(this, "默认登录账号不能取消绑定");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts authorization for the chosen platform. Every branch that calls doOauthVerify passes a
     * listener bound to the row, so that row can be updated once the server accepts the bind. An
     * unknown type does nothing.
     */
    private void bindingThirdUser(String type, final View layout) {
        if (Integer.valueOf(type) == 1) {
            mController.doOauthVerify(this, SHARE_MEDIA.DOUBAN, getUMAuthListener(layout));
        } else if (Integer.valueOf(type) == 2) {

            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);

            api.registerApp("YOUR_WEIXIN_APP_ID");

            // WeChat authorization is only attempted when the client is installed and supports the
            // API; otherwise a toast asks the user to check the client.
            if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
                //添加微信平台
                String appId = "YOUR_WEIXIN_APP_ID";
                String appSecret = "YOUR_WEIXIN_APP_SECRET";
                UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
                wxHandler.addToSocialSDK();

                mController.doOauthVerify(this, SHARE_MEDIA.WEIXIN, getUMAuthListener(layout));

            } else {
                Toast.makeText(this, "微信客户端未安装，请确认", Toast.LENGTH_SHORT).show();
            }

        } else if (Integer.valueOf(type) == 3) {
            // The Weibo SSO handler is set on the controller config before verification, which is
            // where onActivityResult later looks handlers up by request code.
            mController.getConfig().setSsoHandler(new SinaSsoHandler());
            mController.doOauthVerify(this, SHARE_MEDIA.SINA, getUMAuthListener(layout));
        } else if (Integer.valueOf(type) == 4) {
            String APP_ID = "YOUR_QQ_APP_ID";
            String APP_KEY = "YOUR_QQ_APP_KEY";
            UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, APP_ID, APP_KEY);
            qqSsoHandler.addToSocialSDK();

            mController.doOauthVerify(this, SHARE_MEDIA.QQ, getUMAuthListener(layout));
        }
    }

    /**
     * onError shows the bind-failed toast. onCancel only logs, so a cancelled authorization leaves
     * the row unchanged and shows no message.
     */
    private SocializeListeners.UMAuthListener getUMAuthListener(final View layout) {
        return new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                Log.v("UMAuthListener", "onStart");
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA share_media) {
                Log.v("UMAuthListener", "errorMassage = " + e.getMessage());

                MyToast.show_SHORT(AccountBindingActivity.this, "绑定失败");
            }

            @Override
            public void onComplete(Bundle bundle, SHARE_MEDIA share_media) {
                Log.v("UMAuthListener", "onComplete");
                onOAuthComplete(bundle, share_media, layout);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                Log.v("UMAuthListener", "onCancel");
            }
        };
    }

    /**
     * If the "uid" key is missing, getString returns null and trim throws. That case, any other
     * exception, and an empty uid all fall through to the failure toast. Only a non-empty uid
     * returns early, after the platform profile is requested.
     */
    private void onOAuthComplete(Bundle bundle, final SHARE_MEDIA media, final View layout) {

        try {
            final String uid = bundle.getString("uid").trim();
            if (!TextUtils.isEmpty(uid)) {
                mController.getPlatformInfo(this, media, getUMDataListener(media, uid, layout));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyToast.show_SHORT(AccountBindingActivity.this, "绑定失败");
    }

    /**
     * The dialog shown in onStart is dismissed first in onComplete, whatever the outcome. Only
     * status 200 with a non-empty ThirdUserID leads to the bind request; every other path ends in
     * the failure toast.
     */
    private SocializeListeners.UMDataListener getUMDataListener(final SHARE_MEDIA media, final String uid, final View layout) {
        return new SocializeListeners.UMDataListener() {
            @Override
            public void onStart() {
                Log.v("UMDataListener", "onStart");
                MyProgressDialogUtil.showProgressDialog(AccountBindingActivity.this, null, null);
            }

            @Override
            public void onComplete(int status, Map<String, Object> info) {

                try {
                    MyProgressDialogUtil.dismissDialog();
                    Log.v("UMDataListener", "onComplete");

                    if (status == 200) {

                        UserStudy userStudy = getUserStudyFormMap(media, uid, info);

                        if (!TextUtils.isEmpty(userStudy.getThirdUserID())) {
                            UserStudyEntity userStudyEntity = new UserStudyEntity();
                            userStudyEntity.setToken(MyApplicationUtil.getMyFeimangAccount().getToken());
                            userStudyEntity.setUserStudy(userStudy);
                            bindingThirdUser(userStudyEntity, media, layout);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MyToast.show_SHORT(AccountBindingActivity.this, "绑定失败");
            }
        };
    }

    /**
     * WeChat binds post to BindingWXThirdUser and all other platforms to BindingThirdUser. The
     * body is the UserStudyEntity serialized by Gson as UTF-8 JSON. An exception while building
     * the request is only printed, so no toast follows.
     */
    public void bindingThirdUser(UserStudyEntity userStudyEntity, final SHARE_MEDIA media, final View layout) {

        try {
            Gson gson = new Gson();
            StringEntity sendData = new StringEntity(gson.toJson(userStudyEntity), "UTF-8");
            sendData.setContentType(new BasicHeader("Content-Type", "application/json"));

            String url;
            if (media == SHARE_MEDIA.WEIXIN) {
                url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_ThirdUser/BindingWXThirdUser");
            } else {
                url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_ThirdUser/BindingThirdUser");
            }

            MyHttpClient.post_json(this, url, sendData, "application/json", getResponseHandler_BindingThirdUser(userStudyEntity, layout));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code "10000" means the account is bound, and setBinding updates the row. Code "100011" shows
     * the already-bound message. Any other code, or a null code that throws in equals, falls
     * through to the failure toast.
     */
    protected MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_BindingThirdUser(final UserStudyEntity userStudyEntity, final View layout) {

        MyProgressDialogUtil.showProgressDialog(this, null, null);

        return new MySimpleJsonHttpResponseHandler<BaseJson>(
                this, BaseJson.class) {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  String rawJsonData, BaseJson errorResponse) {

                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);

                MyToast.show_SHORT(AccountBindingActivity.this, "绑定失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJson response) {

                super.onSuccess(statusCode, headers, rawJsonResponse, response);

                try {
                    if (response.getCode().equals("10000")) {
                        MyToast.show_SHORT(AccountBindingActivity.this, "绑定成功");
                        setBinding(userStudyEntity, layout);
                        return;
                    } else if (response.getCode().equals("100011")) {
                        MyToast.show_SHORT(AccountBindingActivity.this, "已绑定过其他账号");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MyToast.show_SHORT(AccountBindingActivity.this, "绑定失败");
            }
        };
    }

    /**
     * The SDK map is cast to HashMap. If it is another Map type, the cast throws, the catch prints
     * it, and an empty UserStudy is returned. Its unset ThirdUserID then stops the bind in the
     * data listener.
     */
    private UserStudy getUserStudyFormMap(SHARE_MEDIA media, String uid, Map<String, Object> map) {
        UserStudy user = new UserStudy();

        try {
            HashMap<String, Object> mapInfo = (HashMap<String, Object>) map;

            if (media == SHARE_MEDIA.DOUBAN) {
                // setDoubanInfo reads the third-party id from the map's "uid" key, so the OAuth
                // uid is stored there first. QQ receives it as a parameter, while WeChat and Weibo
                // read their ids from the profile map itself.
                mapInfo.put("uid", uid);
                setDoubanInfo(user, mapInfo);

            } else if (media == SHARE_MEDIA.WEIXIN) {

                setWeixinInfo(user, mapInfo);

            } else if (media == SHARE_MEDIA.SINA) {

                setSinaInfo(user, mapInfo);

            } else if (media == SHARE_MEDIA.QQ) {

                setQQInfo(user, uid, mapInfo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Each field is read in its own try block, so a missing or non-string value leaves only that
     * field unset. For Douban, sex is always set to "1".
     */
    private void setDoubanInfo(UserStudy user, HashMap<String, Object> mapInfo) {

        //头像
        try {
            String userHead = (String) mapInfo.get("profile_image_url");
            // Spaces are removed from anywhere in the avatar URL, not only trimmed from its ends.
            user.setUserHead(userHead.trim().replace(" ", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //第三方账号类型
        user.setAccountType("1");

        user.setUserID(MyApplicationUtil.getMyFeimangAccount().getToken());

        //thirdUserID
        try {
            user.setThirdUserID(((String) mapInfo.get("uid")).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        user.setSex("1");

        //用户昵称
        try {
            user.setNickName(((String) mapInfo.get("screen_name")).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For WeChat, the third-party id is the openid. The unionid is stored as well; setBinding
     * copies it onto the row's tag, and a later WeChat unbind sends it.
     */
    private void setWeixinInfo(UserStudy user, HashMap<String, Object> mapInfo) {

        //头像
        try {
            String userHead = (String) mapInfo.get("headimgurl");
            user.setUserHead(userHead.trim().replace(" ", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //第三方账号类型
        user.setAccountType("2");

        user.setUserID(MyApplicationUtil.getMyFeimangAccount().getToken());

        //thirdUserID
        try {
            user.setThirdUserID(((String) mapInfo.get("openid")).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //UnionID
        try {
            user.setUnionID(((String) mapInfo.get("unionid")).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //性别
        try {
            // String.valueOf turns a missing sex into the text "null", which getSex maps to "3".
            user.setSex(getSex(String.valueOf(mapInfo.get("sex")))); //2表示女性
        } catch (Exception e) {
            e.printStackTrace();
        }

        //国家
        try {
            user.setCountry(((String) mapInfo.get("country")).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //省份
        try {
            user.setProvinces(((String) mapInfo.get("province")).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //城市
        try {
            user.setArea(((String) mapInfo.get("city")).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //用户昵称
        try {
            user.setNickName(((String) mapInfo.get("nickname")).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSinaInfo(UserStudy user, HashMap<String, Object> mapInfo) {

        //头像
        try {
            String userHead = (String) mapInfo.get("profile_image_url");
            user.setUserHead(userHead.trim().replace(" ", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //第三方账号类型
        user.setAccountType("3");

        user.setUserID(MyApplicationUtil.getMyFeimangAccount().getToken());

        //thirdUserID
        try {
            // The uid goes through String.valueOf rather than a cast, so a numeric uid is accepted
            // as text.
            user.setThirdUserID(String.valueOf(mapInfo.get("uid")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //性别
        try {
            user.setSex(getSex(String.valueOf(mapInfo.get("gender"))));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //用户昵称
        try {
            user.setNickName(((String) mapInfo.get("screen_name")).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * QQ takes its third-party id from the OAuth uid parameter, not from the profile map.
     */
    private void setQQInfo(UserStudy user, String uid, HashMap<String, Object> mapInfo) {
        //头像
        try {
            String userHead = (String) mapInfo.get("profile_image_url");
            user.setUserHead(userHead.trim().replace(" ", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //第三方账号类型
        user.setAccountType("4");

        user.setUserID(MyApplicationUtil.getMyFeimangAccount().getToken());

        //thirdUserID
        try {
            user.setThirdUserID(uid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //性别
        try {
            // QQ reports gender as text: "男" maps to "1", "女" to "2", and anything else to "3". A
            // missing value throws on trim and leaves sex unset.
            String gender = ((String) mapInfo.get("gender")).trim();
            if (gender.equals("男")) {
                user.setSex("1");
            } else if (gender.equals("女")) {
                user.setSex("2");
            } else {
                user.setSex("3");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //用户昵称
        try {
            user.setNickName(((String) mapInfo.get("screen_name")).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Normalizes a gender code after trimming: " 2 " gives "2", "1" stays "1", and "0" gives "3".
     * A null argument throws on trim and also yields "3".
     */
    private String getSex(String object) {

        String sex;
        try {
            String temp = object.trim();
            if (temp.equals("1")) {
                sex = "1";
            } else if (temp.equals("2")) {
                sex = "2";
            } else {
                sex = "3";
            }
        } catch (Exception e) {
            sex = "3";
            e.printStackTrace();
        }
        return sex;
    }

    /**
     * WeChat unbinds go to DeleteWXBindThirdUser and others to DeleteBindingThirdUser, as a DELETE
     * with a JSON body. The type is passed on so the response handler can find the row to reset.
     */
    private void deleteBindingThirdUser(UnbindThirdUser unbindThirdUser, boolean isUnbindWeixin, final String type) {

        try {
            Gson gson = new Gson();
            StringEntity sendData = new StringEntity(gson.toJson(unbindThirdUser), "UTF-8");
            sendData.setContentType(new BasicHeader("Content-Type", "application/json"));

            String url;
            if (isUnbindWeixin) {
                url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_ThirdUser/DeleteWXBindThirdUser");
            } else {
                url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_ThirdUser/DeleteBindingThirdUser");
            }

            MyHttpClient.delete_json(this, url, sendData, "application/json", getResponseHandler_DeleteBindingThirdUser(type));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only code 10000 resets the row: the nickname is cleared, the unbind control hidden and the
     * bind control shown again, so the next tap binds. Any other numeric code shows the
     * unbind-failed toast.
     */
    private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_DeleteBindingThirdUser(final String type) {
        MyProgressDialogUtil.showProgressDialog(this, null, null);

        return new MySimpleJsonHttpResponseHandler<BaseJson>(this, BaseJson.class) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJson response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);

                int code = Integer.valueOf(response.getCode());

                if (code == 10000) {

                    MyToast.show_SHORT(AccountBindingActivity.this, "解除绑定成功");

                    View layout = null;
                    if (Integer.valueOf(type) == 1) {
                        layout = findViewById(R.id.douban);
                    } else if (Integer.valueOf(type) == 2) {
                        layout = findViewById(R.id.weixin);
                    } else if (Integer.valueOf(type) == 3) {
                        layout = findViewById(R.id.weibo);
                    } else if (Integer.valueOf(type) == 4) {
                        layout = findViewById(R.id.QQ);
                    } else {
                        return;
                    }
                    ((TextView) layout.findViewById(R.id.Nickname)).setText("");
                    layout.findViewById(R.id.DeleteBindingThirdUser).setVisibility(View.GONE);
                    layout.findViewById(R.id.BindingThirdUser).setVisibility(View.VISIBLE);

                } else {
                    MyToast.show_SHORT(AccountBindingActivity.this, "解除绑定失败");
                }
            }
        };
    }

    /**
     * The row's tag is built from the submitted data, not from the server reply. It copies the
     * nickname, ThirdUserID and UnionID, which covers what a later unbind reads.
     */
    private void setBinding(UserStudyEntity userStudyEntity, View layout) {
        ThirdUser user = new ThirdUser();

        user.setNickName(userStudyEntity.getUserStudy().getNickName());
        user.setThirdUserID(userStudyEntity.getUserStudy().getThirdUserID());
        user.setUnionID(userStudyEntity.getUserStudy().getUnionID());

        ((TextView) layout.findViewById(R.id.Nickname)).setText(user.getNickName());
        layout.findViewById(R.id.BindingThirdUser).setVisibility(View.GONE);
        layout.findViewById(R.id.DeleteBindingThirdUser).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.DeleteBindingThirdUser).setTag(user);
    }
}
