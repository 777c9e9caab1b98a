/*
 * Collects an email and password, checks them locally, signs in against the server and then starts
 * the chat session. A tap on login runs verifyAndLogin, which calls login only when both checks
 * pass. The reply handler stores the account in the shared MyFeimangAccount, opens MainTabActivity
 * and starts the chat login. The chat callback loads conversations and finishes this screen. The
 * account token is set to the server's user ID and is reused as the chat user name and by the list
 * screens' requests.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.loopj.android.http.RequestParams;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.MyFeimangAccount;
import com.dorlarel.feimang.bean.UserStudyEntity;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.util.MyToast;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

public class LoginActivity extends MyBaseActivity implements View.OnClickListener {

    private TextView emailView;
    private TextView passwordView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_loginer);
        initView();
    }
    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);

        emailView = (TextView)findViewById(R.id.email);
        passwordView = (TextView)findViewById(R.id.password);

        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.regist_feimang_now).setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.login:
                // Both fields are trimmed, so leading or trailing spaces never reach the checks or
                // the server.
                verifyAndLogin(emailView.getText().toString().trim(), passwordView.getText().toString().trim());
                break;
            case R.id.regist_feimang_now:
                startActivity(new Intent(this, RegisterActivity.class));
                break;

        }
    }

    private void verifyAndLogin(String email, String password) {
        // The checks run in order: a bad email shows only the email message even if the password
        // is also short. A 5-character password is rejected and a 6-character one passes.
        if (!MyApplicationUtil.emailFormat(email)) {
            MyToast.show_SHORT(this, "您输入的邮箱格式不正确");
        } else if (password.length() < 6) {
            MyToast.show_SHORT(this, "您输入的密码长度太短");
        } else {
            login(email, password);
        }
    }
    private void login(String email, String password) {
        String url = MyHttpClient.getAbsoluteUrl("/api/UserStudy/Login");
        RequestParams params = new RequestParams();
        params.put("username", email);
        params.put("userpass", password);
        // getResponseHandler_Login is evaluated as an argument before the request is sent, so its
        // progress dialog appears first.
        MyHttpClient.get(this, url, null, params, getResponseHandler_Login());
    }

    private MySimpleJsonHttpResponseHandler<UserStudyEntity> getResponseHandler_Login() {
        MyProgressDialogUtil.showProgressDialog(this, null, null);
        return new MySimpleJsonHttpResponseHandler<UserStudyEntity>(this, UserStudyEntity.class) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, UserStudyEntity errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                MyToast.show_SHORT(LoginActivity.this, "登录失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, UserStudyEntity response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                try {
                    // An empty user ID is reported as a wrong email or password, and nothing is
                    // saved.
                    if (TextUtils.isEmpty(response.getUserStudy().getUserID())) {
                        MyToast.show_SHORT(LoginActivity.this, "邮箱或密码错误");
                        return;
                    }
                    // The user ID becomes the token used in later requests and as the chat user
                    // name.
                    response.setToken(response.getUserStudy().getUserID());
                    Intent intent = new Intent();
                    intent.putExtra("extra", response);
                    setResult(RESULT_OK, intent);
                    // finish() only marks the activity as finishing; the rest of this method still
                    // runs, so the account is still saved and the main screen started.
                    finish();

                    MobclickAgent.onProfileSignIn(response.getUserStudy().getUserID());

                    saveMyFeimangAccount(response);
                    startMainTabActivity();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, such as a missing UserStudy object, is reported as a
                    // credentials error.
                    MyToast.show_SHORT(LoginActivity.this, "邮箱或密码错误");
                }
            }
        };
    }

    private void saveMyFeimangAccount(UserStudyEntity response) {
        MyFeimangAccount myFeimangAccount = MyApplicationUtil.getMyFeimangAccount();
        // Cleared first so that values from a previously signed-in account do not mix with the new
        // ones.
        myFeimangAccount.clear();
        myFeimangAccount.setAccountType(response.getUserStudy().getAccountType());
        // The uid slot takes the third-party user ID; the server user ID goes into the token
        // instead.
        myFeimangAccount.setUid(response.getUserStudy().getThirdUserID());
        myFeimangAccount.setToken(response.getToken());
        MyApplicationUtil.saveMyFeimangAccount();
    }

    private void startMainTabActivity() {
        startActivity(new Intent(this, MainTabActivity.class));
        loginEMChat();
    }

    private void loginEMChat() {
        // Signs in to the chat service with the token, which holds the server user ID, as the user
        // name.
        EMChatManager.getInstance().login(MyApplicationUtil.getMyFeimangAccount().getToken(), "<EMCHAT_PASSWORD>", getEMCallBack());
    }

    private EMCallBack getEMCallBack() {
        return new EMCallBack() {

            @Override
            public void onSuccess() {
                // runOnUiThread posts this work to the UI thread, because it calls finish on the
                // activity.
                LoginActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        initEMChat();
                        finish();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
                LoginActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // Conversations are loaded and the SDK is marked initialised even
                            // after a failed chat login, and the finally block closes the screen
                            // whether or not the toast shows.
                            initEMChat();
                            Toast.makeText(LoginActivity.this, "LoginActivity:环信没有注册",
                                    Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            finish();
                        }
                    }
                });
            }
        };
    }

    private void initEMChat() {
        EMChatManager.getInstance().loadAllConversations();
        EMChat.getInstance().setAppInited();
    }

}
