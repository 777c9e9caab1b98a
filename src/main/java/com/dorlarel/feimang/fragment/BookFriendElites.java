/*
 * Finds the device location with the AMap client, uses the first good fix to ask the server for
 * one suggested reader, and shows that reader's profile as a card in a flipper. Control runs
 * onActivityCreated, then amapLocate, then onLocationChanged, which stores the coordinates as
 * strings and calls getUser. A successful response stores userStudy and calls setData, which
 * builds a fresh card and swaps it in, then uploads the coordinates. The shared click listener
 * reads userStudy and the stored coordinates, so the card buttons act on whichever user was loaded
 * last. A fixed grid of tags opens a recommendation screen, and the follow button toggles through
 * changeAttenStatus.
 */
package com.dorlarel.feimang.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseFragment;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.EMChatActivity;
import com.dorlarel.feimang.activity.FamiliarActivity;
import com.dorlarel.feimang.activity.NearbyActivity;
import com.dorlarel.feimang.activity.RecommendationStudyActivity;
import com.dorlarel.feimang.activity.SimilarActivity;
import com.dorlarel.feimang.adapter.Tab_BookFriend_Adpater;
import com.dorlarel.feimang.bean.Attention;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.ConfigRecStudy;
import com.dorlarel.feimang.bean.HXUser;
import com.dorlarel.feimang.bean.IntegrationAction;
import com.dorlarel.feimang.bean.StudyBook;
import com.dorlarel.feimang.bean.Tag;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyBitMapUtil;
import com.dorlarel.feimang.util.TaskGuide;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

/**
 * Registers itself as the location listener, so fixes arrive in onLocationChanged on this fragment
 * rather than in a separate callback object.
 */
public class BookFriendElites extends MyBaseFragment implements AMapLocationListener {

    private LinearLayout screenxy;
    private ScrollView mScrollView;
    private GridView mBookFriend;
    /**
     * Holds the profile card being shown. setData adds a new card and then removes index 0, so
     * after each swap it is back to one child.
     */
    private ViewFlipper vfUserInfo;
    private TextView mDis;
    private TextView mSame;
    private TextView mFriend;
    private TextView mBookCount;

    private ImageView mUserSex;
    private TextView mNickName;
    private ImageView mCover;
    private TextView mArea;
    private TextView mSignare;
    private Tab_BookFriend_Adpater mTagAdapter;

    private ArrayList<Tag> mList;
    /**
     * Null until the first successful getUser response. The card buttons that read it are only
     * wired on cards built in setData, which runs after it is assigned.
     */
    private UserStudy userStudy;
    private TaskGuide mTaskGuide;

    private ImageLoader mImageLoader;

    //定位类
    private AMapLocationClient locationClient = null;
    //定位参数类
    private AMapLocationClientOption locationOption = null;
    //纬度
    private String mLatitude;
    //经度
    private String mLongitude;
    private boolean bUserStatus = false;

    /***
     * 填充布局并初始化控件
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = null;
        if (mView == null && inflater != null) {
            mView = inflater.inflate(R.layout.fragment_bookfriendelites, null);
            findView(mView);
        }
        return mView;
    }

    /***
     * 开始定位
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Location starts only once the host activity exists, and its first usable answer triggers
        // the first user request.
        amapLocate();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Taken at attach time so it is ready before setData calls displayImage.
        mImageLoader = ImageLoader.getInstance();
    }
    @Override
    public void onResume() {
        super.onResume();
         /*
        新手指南显示
         */
        if (mTaskGuide == null) {
            mTaskGuide = TaskGuide.getInstance(mActivity);
            if (mTaskGuide.isTaskDoing("12")) {
                //关注同好
                mTaskGuide.displayGuide_AttenBookFriend();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Destroys the client together with the view, so a recreated view starts a new client in
        // amapLocate.
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
        super.onDestroyView();
    }

    private void findView(View v) {
        screenxy = (LinearLayout) v.findViewById(R.id.screenxy);
        // The panel height is screen height minus 110 dp. If dp2px(110) returned 330, a 1920-pixel
        // screen would get 1590 pixels.
        ViewGroup.LayoutParams lp = screenxy.getLayoutParams();
        lp.height = MyApplicationUtil.getScreenHeight() - MyApplicationUtil.dp2px(110.0F);
        screenxy.setLayoutParams(lp);
        screenxy = (LinearLayout) v.findViewById(R.id.screenxy);
        mBookFriend = (GridView) v.findViewById(R.id.bookFriend);
        mScrollView = (ScrollView) v.findViewById(R.id.scrollView);
        vfUserInfo = (ViewFlipper) v.findViewById(R.id.vfUserInfo);
        // Placeholder card with no data and no listeners, shown until the first response replaces
        // it in setData.
        View v1 = View.inflate(mActivity, R.layout.getview_bookfriend_userinfo, null);
        vfUserInfo.addView(v1);
        // These animations play when setData calls showNext to bring in the new card.
        vfUserInfo.setInAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.push_left_in));
        vfUserInfo.setOutAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.push_left_out));
        v.findViewById(R.id.btn_next).setOnClickListener(click);
        v.findViewById(R.id.txtButton).setOnClickListener(click);
        mTagAdapter = new Tab_BookFriend_Adpater(mActivity);
        mBookFriend.setAdapter(mTagAdapter);
        mBookFriend.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag comes from the adapter's list filled in initArray, where every ID is a
                // decimal string, so parseInt succeeds for these entries.
                Tag tag = mTagAdapter.getItem(position);
                Log.i("tag", tag.getTagName());
                ConfigRecStudy crs = new ConfigRecStudy();
                crs.setSTNID(Integer.parseInt(tag.getTagID()));
                crs.setTagName(tag.getTagName());
                Intent intent = new Intent(mActivity, RecommendationStudyActivity.class);
                intent.putExtra("extra", crs);
                startActivity(intent);
            }
        });
        initArray();
    }

    private void initArray() {
        // Parallel arrays where index i pairs TagId[i] with TagName[i]. The loop bound of 9
        // matches both lengths, so adding a tag means changing both arrays and the bound.
        int[] TagId = {14, 7, 8, 4, 5, 9, 6, 12, 10};
        String[] TagName = {"遇见飞书", "童书达人", "生活达人", "文艺达人", "社科达人", "旧典达人", "经管达人", "读书会", "出版机构"};
        mList = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            Tag tag = new Tag();
            tag.setTagID(Integer.toString(TagId[i]));
            tag.setTagName(TagName[i]);
            mList.add(tag);
        }
        // The adapter was created just before this call in findView, so its list starts empty and
        // these nine tags are its only entries.
        mTagAdapter.getArrayList().addAll(mList);
        //使数据生效
        mTagAdapter.notifyDataSetChanged();
    }

    //请求用户信息
    private void getUser() {
        // Positional placeholders: 1 is the account token sent as userid, 2 is latitude and 3 is
        // longitude. With coordinates "30.5" and "114.3" the query ends in let=30.5&lon=114.3.
        String url = "/api/FM_Local/SearchBookFriends?userid=%1$s&let=%2$s&lon=%3$s";
        url = String.format(url, MyApplicationUtil.getMyFeimangAccount().getToken(), mLatitude, mLongitude);
        // The signing helper is applied to the path after all values are filled in.
        url = MyHttpClient.getAbsoluteUrlWithSign(url);
        MyHttpClient.get(mActivity, url, null, null, new MySimpleJsonHttpResponseHandler_Refresh<UserStudy>(UserStudy.class) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, UserStudy errorResponse) {
                // A failure only reaches the base handler, so the card already shown stays in
                // place.
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, UserStudy userStudyR) {
                super.onSuccess(statusCode, headers, rawJsonResponse, userStudyR);
                // Each success replaces the stored user, so every click handler afterwards acts on
                // the newest card's user.
                userStudy = userStudyR;
                setData();
            }
        });
    }

    private void setData() {
        // Every response inflates a new card, and its buttons get the shared listener here. The
        // placeholder from findView never gets these listeners.
        View v = View.inflate(mActivity, R.layout.getview_bookfriend_userinfo, null);
        vfUserInfo.addView(v);
        v.findViewById(R.id.familiar_logo).setOnClickListener(click);
        v.findViewById(R.id.similar_logo).setOnClickListener(click);
        v.findViewById(R.id.nearby_logo).setOnClickListener(click);
        // Order matters here. With children [old, new], showNext moves the display to the new card
        // at index 1, and removing index 0 then drops the old card. The next call starts again
        // from one child.
        vfUserInfo.showNext();
        vfUserInfo.removeViewAt(0);
        mDis = (TextView) v.findViewById(R.id.txtDis);
        mSame = (TextView) v.findViewById(R.id.txtSame);
        mFriend = (TextView) v.findViewById(R.id.txtFriend);
        mNickName = (TextView) v.findViewById(R.id.txtNickName);
        mSignare = (TextView) v.findViewById(R.id.txtSignare);
        mCover = (ImageView) v.findViewById(R.id.roundHeadImage);
        mArea = (TextView) v.findViewById(R.id.txtArea);
        mBookCount = (TextView) v.findViewById(R.id.txtBookCount);
        mUserSex = (ImageView) v.findViewById(R.id.SexMark);
        v.findViewById(R.id.btnMessage).setOnClickListener(click);
        v.findViewById(R.id.btnAtten).setOnClickListener(click);
        mCover.setOnClickListener(click);
        // Any null field or bad value aborts the rest of this block silently. Later fields keep
        // their layout defaults.
        try {
            // Selected means "not followed": isAtten 0 selects the button and shows "关注".
            // changeAttenStatus reads this state to pick add or cancel, so both handlers must keep
            // it in step with the label. Set first, so a bad later field cannot skip it.
            v.findViewById(R.id.btnAtten).setSelected(userStudy.getIsAtten() == 0);
            ((Button) v.findViewById(R.id.btnAtten)).setText((userStudy.getIsAtten() != 0 ? "取消关注" : "关注"));
            mDis.setText(userStudy.getDis());
            mSame.setText(userStudy.getSameStr());
            mFriend.setText(userStudy.getFriendsCount());
            mNickName.setText(userStudy.getNickName());
            // An empty or null signature is replaced by a fixed fallback text.
            mSignare.setText(TextUtils.isEmpty(userStudy.getSignature()) ? "用户很懒，没有签名！" : userStudy.getSignature());
            mArea.setText(userStudy.getUserDomicile());
            mBookCount.setText(userStudy.getBookCount());
            mImageLoader.displayImage(userStudy.getUserHead(), mCover, MyApplicationUtil.getUserImageOptionsBySex(userStudy.getSex()));
            // Sex is compared as a string: "1" and "2" each show a mark image, and any other value
            // hides the mark. A null value throws here and ends the try block.
            if (userStudy.getSex().equals("1")) {
                mUserSex.setImageBitmap(MyBitMapUtil.readBitmap(R.drawable.sexmark_man));
                mUserSex.setVisibility(View.VISIBLE);
            } else if (userStudy.getSex().equals("2")) {
                mUserSex.setImageBitmap(MyBitMapUtil.readBitmap(R.drawable.sexmark_women));
                mUserSex.setVisibility(View.VISIBLE);
            } else {
                mUserSex.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs outside the try, so the upload happens even if a card field failed. When the
        // location callback had no location, the strings are "0.0", and 0.0, 0.0 is uploaded.
        AddCoordinate(Double.parseDouble(mLatitude), Double.parseDouble(mLongitude));
    }

    //高德定位
    private void amapLocate() {
        //初始化定位
        locationClient = new AMapLocationClient(mActivity.getApplicationContext());
        //初始化定位参数
        locationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //持续定位
        locationOption.setOnceLocation(false);

        //设置定位参数
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
        //定位结果回调，重写onLocationChanged()方法
        locationClient.setLocationListener(this);
    }

    //高德定位
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null && amapLocation.getErrorCode() != 0) {
            // A failed fix carries no usable coordinates; wait for the next callback.
            return;
        }
        // A null location falls back to "0.0" coordinates instead of returning, so the page still
        // makes one request.
        if (amapLocation != null) {
            // Stopping here means later presses of btn_next reuse this first fix rather than a
            // fresh one.
            locationClient.stopLocation();
            mLatitude = Double.toString(amapLocation.getLatitude());
            mLongitude = Double.toString(amapLocation.getLongitude());
        } else {
            mLatitude = "0.0";
            mLongitude = "0.0";
        }
        // Runs on every callback except a failed fix, including the fallback case, so the page
        // gets a request once location answers.
        getUser();
    }

    //上传坐标
    private void AddCoordinate(double lat, double lon) {
        // Builds a body shaped like {"userid": token, "Location": {"lat": lat, "lon": lon}},
        // serialized with Gson.
        HashMap<String, Object> map = new HashMap<String, Object>();
        HashMap<String, Object> MapAmap = new HashMap<String, Object>();
        MapAmap.put("lat", lat);
        MapAmap.put("lon", lon);
        map.put("userid", MyApplicationUtil.getMyFeimangAccount().getToken());
        map.put("Location", MapAmap);
        try {
            StringEntity entity = new StringEntity(new Gson().toJson(map), "UTF-8");
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            // The handler adds nothing, so the response only gets the base handler's treatment.
            MyHttpClient.post_json(mActivity, MyHttpClient.getAbsoluteUrlWithSign("/api/FM_Local/AddCoordinate"), entity, "application/json", new MySimpleJsonHttpResponseHandler_Refresh<BaseJson>(BaseJson.class) {
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    //更改关注状态
    private void changeAttenStatus(final Button v) {
        // The same body, made of the account token and the card user's ID, goes to either
        // endpoint. Only the HTTP method and path differ.
        Attention attention = new Attention(MyApplicationUtil.getMyFeimangAccount().getToken(), userStudy.getUserID());
        try {
            StringEntity entity = new StringEntity(new Gson().toJson(attention), "UTF-8");
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            // Not selected means the user is already followed, so this branch cancels with a PUT;
            // selected means not followed, so the else branch adds with a POST. On code 10000 each
            // branch flips both the selection and the label to the other state. Any other code
            // leaves the button as it was.
            if (!v.isSelected()) {
                MyHttpClient.put_json(mActivity, MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserFriend/NewCanelAttention"), entity, "application/json", new MySimpleJsonHttpResponseHandler<BaseJson>(BaseJson.class) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJson baseJson) {
                        super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
                        // The code arrives as a string and is parsed before the switch. A
                        // non-numeric code throws here.
                        switch (Integer.valueOf(baseJson.getCode())) {
                            case 10000:
                                Toast.makeText(mActivity, "关注已取消", Toast.LENGTH_SHORT).show();
                                v.setSelected(true);
                                v.setText("关注");
                                break;
                            default:
                                Toast.makeText(mActivity, "操作失败", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
            } else {
                MyHttpClient.post_json(mActivity, MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserFriend/NewAddAttention"), entity, "application/json", new MySimpleJsonHttpResponseHandler<BaseJson>(BaseJson.class) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJson baseJson) {
                        super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
                        switch (Integer.valueOf(baseJson.getCode())) {
                            case 10000:
                                Toast.makeText(mActivity, "关注成功", Toast.LENGTH_SHORT).show();
                                v.setSelected(false);
                                v.setText("取消关注");
                                // Only on a successful add while task "12" is in progress: the
                                // task's completion value is set to "0.8" and the congratulation
                                // guide is shown. mTaskGuide is null until the first onResume.
                                if (mTaskGuide != null) {
                                    if (mTaskGuide.isTaskDoing("12")) {
                                        IntegrationAction task = mTaskGuide.getTaskById("12");
                                        if (task != null) {
                                            task.setIsComplete("0.8");
                                            //恭喜！你完成了关注功能
                                            mTaskGuide.displayUserNewGuide_Congratulation("12");
                                        }
                                    }
                                }
                                break;

                            default:
                                Toast.makeText(mActivity, "操作失败", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * One listener serves the fixed buttons from findView and the per-card buttons from setData,
     * and it dispatches on the view ID.
     */
    View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_next:
                    // Before any location callback has stored coordinates, pressing next sends no
                    // request.
                    if (mLatitude != null) {
                        getUser();
                    }
                    bUserStatus = true;
                    break;
                case R.id.txtButton:
                    // Jumps the scroll view to its bottom.
                    mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    break;
                case R.id.roundHeadImage:
                    if (userStudy != null) {
                        MyApplicationUtil.startStudyBookActivityBasedOnLimit(mActivity, userStudy);
                    } else {
                        Toast.makeText(mActivity, "请重新获取数据", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.btnMessage:
                    try {
                        HXUser mHXUser = new HXUser();
                        // The chat screen receives the shown user's ID, nickname and head image,
                        // wrapped in an HXUser.
                        mHXUser.setUserID(userStudy.getUserID());
                        mHXUser.setNickName(userStudy.getNickName());
                        mHXUser.setUserHead(userStudy.getUserHead());
                        Intent intent = new Intent();
                        intent.setClass(mActivity, EMChatActivity.class);
                        intent.putExtra("extra", mHXUser);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.btnAtten:
                    changeAttenStatus((Button) v);
                    break;
                case R.id.nearby_logo:
                    // The nearby and similar buttons build the same StudyBook from the current
                    // card and differ only in the activity they open.
                    StudyBook studyBookfujin = setstudybookyidi();
                    Intent intent2 = new Intent();
                    intent2.setClass(mActivity, NearbyActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putSerializable("studyBook", studyBookfujin);
                    intent2.putExtras(bundle2);
                    startActivity(intent2);
                    break;
                case R.id.similar_logo:
                    StudyBook studyBookxiangshi = setstudybookyidi();
                    Intent intent = new Intent();
                    intent.setClass(mActivity, SimilarActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("studyBook", studyBookxiangshi);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.familiar_logo:
                    Intent intent1 = new Intent(mActivity, FamiliarActivity.class);
                    // The familiar screen gets only the user ID, as a plain extra rather than a
                    // serialized bean.
                    intent1.putExtra("UserID", userStudy.getUserID());
                    startActivity(intent1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Copies the current card's user into a StudyBook, with the ISdiyitiaoMu flag always set to
     * true. It is reached only from card buttons wired in setData, so userStudy is set by then.
     */
    private StudyBook setstudybookyidi() {
        Log.e("BookFriend", "userStudy=" + userStudy);
        StudyBook studyBook = new StudyBook();
        studyBook.setSame(userStudy.getSame());
        studyBook.setDis(userStudy.getDis());
        studyBook.setISdiyitiaoMu(true);
        studyBook.setUserID(userStudy.getUserID());
        studyBook.setFansCount(userStudy.getFansCount());
        studyBook.setTagCount(userStudy.getTagCount());
        studyBook.setBookCount(userStudy.getBookCount());
        studyBook.setUserHead(userStudy.getUserHead());
        studyBook.setNickName(userStudy.getNickName());
        studyBook.setSignature(userStudy.getSignature());
        studyBook.setAttentionState(userStudy.getAttentionState());
        return studyBook;
    }
}
