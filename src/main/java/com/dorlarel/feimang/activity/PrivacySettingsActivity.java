/*
 * Privacy settings screen with five mutually exclusive visibility options, an EMChat on/off switch
 * and a link to the blocked-people list. The five option views are kept in privateTypeViews in the
 * order 0 to 4, which matches the type strings sent to the server and the "PrivateType" int saved
 * in preferences. On start, the saved index selects one view. Tapping an unselected option sends a
 * JSON PUT, and only a response code of "10000" moves the selection and updates the saved value.
 * The switch saves "enable_EMChat" and registers or unregisters the EMChat receiver immediately.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kyleduo.switchbutton.SwitchButton;
import com.dorlarel.feimang.Baseclass.ActivityDestroyActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.SetPrivateType;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class PrivacySettingsActivity extends ActivityDestroyActivity implements View.OnClickListener {
    /**
     * The list index of each option must equal its type code, because the saved "PrivateType" int
     * is used directly as an index into this list.
     */
    private ArrayList<View> privateTypeViews = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacysettings);
        initContentView();
    }

    private void initContentView() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.all).setOnClickListener(this);
        // The add order here (all, concern, fans, fansEachother, hideCompletely) fixes indices 0
        // to 4.
        privateTypeViews.add(findViewById(R.id.all));
        findViewById(R.id.concern).setOnClickListener(this);
        privateTypeViews.add(findViewById(R.id.concern));
        findViewById(R.id.fans).setOnClickListener(this);
        privateTypeViews.add(findViewById(R.id.fans));
        findViewById(R.id.fansEachother).setOnClickListener(this);
        privateTypeViews.add(findViewById(R.id.fansEachother));
        findViewById(R.id.hideCompletely).setOnClickListener(this);
        privateTypeViews.add(findViewById(R.id.hideCompletely));
        // blockedPeople is not added to privateTypeViews, so it never takes part in the selection.
        findViewById(R.id.blockedPeople).setOnClickListener(this);
        SwitchButton emchatSwitch = (SwitchButton) findViewById(R.id.EMChatSwitch);
        // The initial state is set before the listener is attached, so restoring it does not
        // re-register or unregister the receiver.
        emchatSwitch.setChecked(MyApplicationUtil.isEMChatEnable());
        emchatSwitch.setOnCheckedChangeListener(getOnCheckedChangeListener());

        // With nothing saved, index 0 (the "all" option) is shown as selected.
        int privateType = MyApplicationUtil.getMySharedPreferences().getInt("PrivateType", 0);
        privateTypeViews.get(privateType).setSelected(true);

    }

    private CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener() {
        return new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch state is written to preferences before the receiver is changed.
                MyApplicationUtil.getMyEditor().putBoolean("enable_EMChat", isChecked).commit();
                if (isChecked)
                    MyApplicationUtil.getMyApplication().registerEMChatReceiver();
                else
                    MyApplicationUtil.getMyApplication().unregisterEMChatReceiver();
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;

            case R.id.all:
                // The type strings "0" to "4" match the list indices, so after a successful
                // response the parsed value selects the same view on the next start.
                setPrivateType(v, "0");
                break;

            case R.id.concern:
                setPrivateType(v, "1");
                break;

            case R.id.fans:
                setPrivateType(v, "2");
                break;

            case R.id.fansEachother:
                setPrivateType(v, "3");
                break;

            case R.id.hideCompletely:
                setPrivateType(v, "4");
                break;

            case R.id.blockedPeople:
                startActivity(new Intent(this, BlockedPeopleActivity.class));
                break;
            default:
                break;
        }

    }

    /**
     * 设置私密状态
     */
    private void setPrivateType(View v, String type) {
        try {
            // Tapping the option that is already selected sends nothing.
            if (!v.isSelected()) {
                SetPrivateType setPrivateType = new SetPrivateType();
                // Both the UserID and the token fields are filled with the account token.
                setPrivateType.getUserStudy().setPrivateType(type);
                setPrivateType.getUserStudy().setUserID(MyApplicationUtil.getToken());
                setPrivateType.setToken(MyApplicationUtil.getToken());
                // The request body is the Gson JSON of SetPrivateType, encoded as UTF-8 and marked
                // as application/json.
                StringEntity se = new StringEntity(new Gson().toJson(setPrivateType), "UTF-8");
                se.setContentType(new BasicHeader("Content-Type", "application/json"));

                String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserStudy/SetPrivateType");
                MyHttpClient.put_json(this, url, se, "application/json",
                        getResponseHandler_SetPrivateType(v, type));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_SetPrivateType(
            final View v, final String type) {
        // The dialog is shown when the handler is built, which happens only when a request is
        // actually sent.
        MyProgressDialogUtil.showProgressDialog(this, null, null);
        return new MySimpleJsonHttpResponseHandler<BaseJson>(this, BaseJson.class) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  String rawJsonData, BaseJson errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                try {
                    Toast.makeText(PrivacySettingsActivity.this, R.string.network_unavailable,
                            Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                  BaseJson response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                try {// 成功返回data
                    // Only code "10000" counts as success. Any other code, or an exception here,
                    // falls through to the "请求失败" toast below.
                    if (response.getCode().equals("10000")) {
                        updatePrivateType(v);
                        setPrivateType(type);
                        // The return skips the failure toast after a successful update.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Toast.makeText(PrivacySettingsActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Every option is cleared first, so exactly one view stays selected.
     */
    private void updatePrivateType(View v) {
        for (View view : privateTypeViews) {
            view.setSelected(false);
        }
        v.setSelected(true);
    }

    /**
     * Unlike setPrivateType(View, String), this overload only saves the type locally, parsing "0"
     * to "4" into the int stored under "PrivateType".
     */
    private void setPrivateType(String type) {
        try {
            MyApplicationUtil.getMyEditor().putInt("PrivateType", Integer.valueOf(type)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
