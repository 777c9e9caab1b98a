/*
 * Lets the user edit their profile (avatar, nickname, study name, sex, region and signature) and
 * links to the phone-binding, address and password screens. onCreate reads the cached account
 * entity into userStudyEntity and userStudy and fills the form from them. An avatar comes from the
 * camera or the gallery, goes through a system crop, and is compressed into a private file whose
 * path is kept in imgPath. Tapping finish runs checkNickNameExist, then updateUserStudy(): if
 * imgPath is set, the avatar is uploaded first and the returned image URL is saved with the
 * profile; otherwise the profile is sent straight away. The region picker loads a JSON asset into
 * three chained wheels (province, then city, then district), and onChanged keeps them in sync.
 */
package com.dorlarel.feimang.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.City;
import com.dorlarel.feimang.bean.ImgUpload;
import com.dorlarel.feimang.bean.IntegrationAction;
import com.dorlarel.feimang.bean.Province;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.bean.UserStudyEntity;
import com.dorlarel.feimang.iosdialog.ActionSheetDialog;
import com.dorlarel.feimang.iosdialog.AlertDialog;
import com.dorlarel.feimang.listener.MaxLengthWatcher;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.util.TaskGuide;
import com.dorlarel.feimang.view.CleanableEditText;
import com.dorlarel.feimang.view.RoundImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

/**
 * One instance serves as the listener for both the area wheels (onChanged) and every view click
 * (onClick); each callback tells its source apart by reference or by view id.
 */
public class ModifyPersonalInfoActivity extends Activity implements
        OnWheelChangedListener, OnClickListener {

    public static final int RequestCode = 12514; // 请求码

    /**
     * The four request codes must stay distinct, because onActivityResult picks its branch only by
     * the code a result comes back with.
     */
    private static final int REQUEST_TAKE_PHOTO = 7777; // 拍照
    private static final int REQUEST_PICK_IMAGE = 8888; // 相冊
    private static final int REQUEST_CROP_PHOTO = 9999; // 拍照截图
    private static final int REQUEST_CROP_PICKED = 6666; // 相冊截图

    /**
     * Shared file handle for the avatar pipeline. It is reset to the external temp.jpg before each
     * capture or crop, and points at the picked file only for the moment it takes to build that
     * file's content URI.
     */
    private File photographimguri = new File(Environment.getExternalStorageDirectory(), "temp.jpg"); // 相机拍摄的照片
    /**
     * Path of the compressed avatar. It is set only after compressAndSetImage writes the file.
     * While it is non-empty, updateUserStudy() uploads the file and
     * updateUserStudy(UserStudyEntity) uses the head-image endpoint.
     */
    private String imgPath;

    /**
     * Edits are written into userStudy, and the enclosing entity is what is serialized for the
     * plain profile update.
     */
    private UserStudyEntity userStudyEntity; // 帐号实体
    private UserStudy userStudy; // 用户

    /**
     * Created lazily in onResume, so it stays null until the activity has resumed at least once;
     * the save handler checks for null before using it.
     */
    private TaskGuide mTaskGuide; // 任务引导

    /**
     * Assigned in initContentView; compressAndSetImage later replaces its bitmap with the new
     * avatar preview.
     */
    private RoundImageView roundImageView;

    /**
     * Runs once for each returning activity; each step starts the next activity and passes on its
     * own request code, so the method sees two calls for each avatar chosen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, gallery or crop screen gives a non-OK result, and that leaves every
        // field as it was.
        if (resultCode != RESULT_OK)
            return;

        // Two-step pipeline. Camera capture returns as REQUEST_TAKE_PHOTO and is cropped with
        // request code REQUEST_CROP_PHOTO. A gallery pick returns as REQUEST_PICK_IMAGE and is
        // cropped with request code REQUEST_CROP_PICKED. Both crop results then go through
        // compressAndSetImage using photographimguri, which must point at the external temp.jpg
        // that the crop writes to.
        switch (requestCode) {
            case REQUEST_PICK_IMAGE: // 相冊
            {
                // Resolves the picked content URI to a file path by reading the DATA column. If no
                // cursor comes back, it falls back to the URI's own path.
                Cursor cursor = null;
                String[] proj = { MediaStore.Images.Media.DATA };
                CursorLoader loader = new CursorLoader(this, data.getData(),
                        proj, null, null, null);
                // loadInBackground is called directly here, so the query runs synchronously on the
                // calling thread instead of through the loader framework.
                cursor = loader.loadInBackground();
                String imagePath = null;
                if (cursor != null) {
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // Only the first row is read; a single-item pick URI yields one row.
                    cursor.moveToFirst();
                    imagePath = cursor.getString(column_index);
                    cursor.close();
                } else {
                    imagePath = data.getData().getPath();
                }
                // Without a readable path the flow stops here with a toast, and no crop is
                // started.
                if (imagePath == null) {
                    Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
                    break;
                }

                // getImageContentUri takes a File. The field is used briefly for the picked file
                // and then reset, so the later crop-result branch reads the crop output rather
                // than the source image.
                photographimguri = new File(imagePath);
                Uri imageUri = getImageContentUri(this, photographimguri);
                photographimguri = new File(Environment
                        .getExternalStorageDirectory(), "temp.jpg");

                // Requests a square 640 by 640 crop; the result comes back under
                // REQUEST_CROP_PICKED.
                cropImageUri(imageUri, 640, 640, REQUEST_CROP_PICKED);

                break;
            }
            case REQUEST_TAKE_PHOTO: // 拍照
                // Rebuilds the same external path that the capture intent was told to write to, so
                // the crop reads the new photo.
                photographimguri = new File(Environment
                        .getExternalStorageDirectory(), "temp.jpg");
                cropImageUri(Uri.fromFile(photographimguri), 640, 640,
                        REQUEST_CROP_PHOTO);
                break;

            case REQUEST_CROP_PHOTO: // 拍照截圖
                Log.i("TAKE_BIG_PICTURE", "拍照裁剪: data = "
                        + photographimguri.getPath());
                // The crop wrote to the external temp.jpg, which is the path this field holds at
                // this point.
                compressAndSetImage(photographimguri.getPath());
                break;

            case REQUEST_CROP_PICKED: // 相冊截圖
                Log.i("TAKE_BIG_PICTURE", "相册裁剪: data = "
                        + photographimguri.getPath());
                compressAndSetImage(photographimguri.getPath());
                break;
        }

    }

    /**
     * Turns a file path into a MediaStore image content URI. It first looks up an existing row
     * whose DATA equals the path. If there is none and the file exists, it inserts a new row and
     * returns that row's URI. If the file does not exist, it returns null.
     */
    private static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                return Uri.withAppendedPath(baseUri, "" + id);
            } else if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * 压缩图片并显示选择的图片
     * 
     * @param pathName
     */
    private void compressAndSetImage(String pathName) {
        // Downscales the cropped image to fit 640 by 640, re-encodes it as JPEG at quality 50 into
        // the app-private temp.jpg, and then shows a smaller decode of that file in the round
        // avatar view.
        Log.i("compressAndSetImage", pathName);
        Bitmap bitmap = MyApplicationUtil.optimizeBitmap(pathName, 640, 640);
        FileOutputStream outStream = null;
        try {
            // getFileStreamPath resolves inside the app's internal files directory, so this
            // temp.jpg is a different file from the external temp.jpg the crop wrote.
            outStream = new FileOutputStream(
                    getFileStreamPath("temp.jpg"));
            // Quality 50 on the JPEG 0 to 100 scale trades detail for a smaller upload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStream); // 压缩为50%后保存
            outStream.flush();
            outStream.close();

            File file = getFileStreamPath("temp.jpg");
            // imgPath is assigned only after the write succeeded. If compress or flush throws,
            // imgPath keeps whatever value it had before.
            imgPath = file.getPath();

            Log.i("imgPath", imgPath);

            // The preview is decoded again at a 68dp box, so it does not depend on the 640px
            // bitmap recycled below.
            roundImageView.setImageBitmap(MyApplicationUtil.optimizeBitmap(
                    imgPath, MyApplicationUtil.dp2px(68),
                    MyApplicationUtil.dp2px(68)));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The 640px bitmap is recycled once it has been written; only the separately decoded
            // preview stays in the view.
            if (bitmap != null)
                bitmap.recycle();
            // This close covers the path where compress or flush throws before the close in the
            // try block; closing an already-closed FileOutputStream has no effect.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifypersonalinfo);

        // getData must run before initContentView, because every binding block there reads
        // userStudy.
        getData();
        initContentView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check limits the guide lookup and display to the first resume of this instance.
        if (mTaskGuide == null) {
            mTaskGuide = TaskGuide.getInstance(this);
            // The profile-update guide appears only while the task with id "11" is in progress.
            if (mTaskGuide.isTaskDoing("11"))
                mTaskGuide.displayGuide_UpdateUserData();
        }
        // userStudy is re-read from the cached account on every resume; userStudyEntity is not
        // reassigned here.
        userStudy = MyApplicationUtil.getMyFeimangAccount().getUserStudyEntity()
                .getUserStudy();
    }

    /**
     * On any exception, such as no cached account, the trace is printed and the fields stay null,
     * which makes the later binding blocks fall into their own catch handlers.
     */
    private void getData() {
        try {
            userStudyEntity = MyApplicationUtil.getMyFeimangAccount().getUserStudyEntity();
            userStudy = userStudyEntity.getUserStudy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each binding sits in its own try block, so one failure (for example a null userStudy) leaves
     * only that field unbound instead of stopping the rest of the form.
     */
    private void initContentView() {

        // 完成
        TextView mFinish = (TextView) findViewById(R.id.compete);
        mFinish.setOnClickListener(this);

        // 个性签名最多32字
        EditText Signature = (EditText) findViewById(R.id.Signature);
        // Caps the signature at 32 characters, as the comment above states.
        MaxLengthWatcher maxLengthWatcher_Signature = new MaxLengthWatcher(32,
                Signature, true);
        Signature.addTextChangedListener(maxLengthWatcher_Signature);

        // 绑定头像图标
        try {
            roundImageView = (RoundImageView) findViewById(R.id.roundHeadImage);
            // The display options depend on the user's sex value, so the placeholder image matches
            // it while the head URL loads.
            ImageLoader.getInstance().displayImage(userStudy.getUserHead(),
                    roundImageView,
                    MyApplicationUtil.getUserImageOptionsBySex(userStudy.getSex()));
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        View cameraView = findViewById(R.id.camera);
        cameraView.setOnClickListener(this);

        // 绑定昵称
        try {
            // The view is cast to CleanableEditText but held as an EditText, since only EditText
            // methods are used.
            EditText CEdit_Nickname = (CleanableEditText) findViewById(R.id.nickName);

            // 昵称最多10位
            MaxLengthWatcher mLW_Nickname = new MaxLengthWatcher(
                    10, CEdit_Nickname, true);
            CEdit_Nickname.addTextChangedListener(mLW_Nickname);

            // The watcher is attached before the text is set, so the initial nickname also passes
            // through the length check.
            CEdit_Nickname.setText(userStudy.getNickName());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // 绑定书房名称
        try {
            CleanableEditText CEdit_StudyName = (CleanableEditText) findViewById(R.id.StudyName);

            // 书房名字最多13位
            MaxLengthWatcher mLW_StudyName = new MaxLengthWatcher(
                    13, CEdit_StudyName, true);
            CEdit_StudyName.addTextChangedListener(mLW_StudyName);

            CEdit_StudyName.setText(userStudy.getStudyName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 选择性别
        try {
            // 显示用户的性别
            if (userStudy.getSex().equals("1")) // 男
            {
                ((RadioGroup) findViewById(R.id.rdgrp_sexchoose))
                        .check(R.id.man);
            } else if (userStudy.getSex().equals("2")) // 女
            {
                ((RadioGroup) findViewById(R.id.rdgrp_sexchoose))
                        .check(R.id.woman);
            } else // 默认
            {
                ((RadioGroup) findViewById(R.id.rdgrp_sexchoose))
                        .check(R.id.other);
            }
        } catch (Exception e) {
            ((RadioGroup) findViewById(R.id.rdgrp_sexchoose)).check(R.id.other);
        }

        // 地区
        try {
            // Tapping the location label opens the area picker via onClick.
            findViewById(R.id.UserLocation).setOnClickListener(this);
            setUserLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 个性签名
        try {
            ((CleanableEditText) findViewById(R.id.Signature))
                    .setText(userStudy.getSignature());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 绑定手机
        if (!TextUtils.isEmpty(userStudy.getPhone())) {
            try {
                // Masks the middle four digits of an 11-digit number; for example, 13812345678
                // becomes 138****5678. Shorter strings that do not match the pattern are shown
                // unchanged.
                String phoneNumber = userStudy.getPhone().replaceAll(
                        "(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                TextView phoneTextView = (TextView) findViewById(R.id.phoneNumber);
                phoneTextView.setText(phoneNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 检查昵称是否已经存在
     */
    private void checkNickNameExist(final String nickname) {

        // Reads the study name from the form, because the reserved-word check covers both it and
        // the nickname.
        String StudyName = ((EditText) findViewById(R.id.StudyName)).getText()
                .toString();

        // If either field contains the reserved two-character word, a dialog explains why and no
        // request is sent; the user has to edit and tap finish again.
        if (nickname.contains("飞芒") || StudyName.contains("飞芒"))
        // 检查昵称中带有“飞芒”字
        {
            new AlertDialog(ModifyPersonalInfoActivity.this)
                    .builder()
                    .setMsg("\n飞芒两字不能出现在昵称和书房名当中~\n")
                    .setCancelable(false)
                    .setPositiveButton("知道了", new OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            MyProgressDialogUtil.dismissDialog();
                        }
                    }).show();

        } else
        {
            // The nickname is appended as the last path segment of a signed URL.
            String url = MyHttpClient
                    .getAbsoluteUrlWithSign("/api/FM_UserStudy/IsNickNameExist/"
                            + nickname);

            MyHttpClient
                    .get(this, url, null, null,
                            new MySimpleJsonHttpResponseHandler<BaseJson>(this,
                                    BaseJson.class)
                            {

                                @Override
                                public void onSuccess(int statusCode,
                                        Header[] headers,
                                        String rawJsonResponse,
                                        BaseJson response)
                                {
                                    super.onSuccess(statusCode, headers,
                                            rawJsonResponse, response);

                                    // Code "10001" with a nickname different from the saved one
                                    // means the name is taken. If the name is the user's own
                                    // current nickname, it is not treated as a conflict; for
                                    // example, an unchanged name "abc" still goes on to save.
                                    if (response.getCode().equals("10001")
                                            && !userStudyEntity.getUserStudy()
                                            .getNickName().equals(nickname))
                                    // 如果昵称已存在，并且新旧昵称不一样
                                    {
                                        Toast.makeText(ModifyPersonalInfoActivity.this,
                                                "该昵称已被占用！", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Writes the accepted nickname into the cached entity; the
                                        // other form fields are copied later, in
                                        // updateUserStudy(String).
                                        userStudyEntity.getUserStudy()
                                        .setNickName(nickname);

                                        updateUserStudy();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode,
                                        Header[] headers, Throwable throwable,
                                        String rawJsonData, BaseJson response)
                                {
                                    super.onFailure(statusCode, headers,
                                            throwable, rawJsonData, response);

                                }

                            });
        }

    }

    /**
     * Fills the location label. A province value equal to the reserved marker, or an empty country
     * or province, shows the unknown-location text. Otherwise the three parts are formatted with
     * the UserLocation string, an empty area becomes "", and the result is trimmed.
     */
    private void setUserLocation() {
        String country = userStudy.getCountry();
        String provinces = userStudy.getProvinces();
        String area = userStudy.getArea();

        TextView UserLocation = (TextView) findViewById(R.id.UserLocation);
        try {
            // The try catches the exception a null provinces value throws here; control then
            // reaches the emptiness check below, which handles null.
            if (provinces.equals("保密")) {
                UserLocation.setText("未知位置");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (TextUtils.isEmpty(country) || TextUtils.isEmpty(provinces)) {
                UserLocation.setText("未知位置");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        UserLocation
        .setText(String.format(getString(R.string.UserLocation), TextUtils.isEmpty(country) ? "" : country,
                TextUtils.isEmpty(provinces) ? "" : provinces,
                        TextUtils.isEmpty(area) ? "" : area).trim());
    }

    /**
     * 地区选择View
     */
    private WheelView mViewProvince;
    private WheelView mViewCity;
    private WheelView mViewDistrict;

    /**
     * 地区名称数据集
     */
    private ArrayList<Province> mAreas;

    /**
     * 当前省名称
     */
    protected Province mCurrentProvice;

    /**
     * 当前市名称
     */
    protected City mCurrentCity;

    /**
     * 当前区名称
     */
    protected String mCurrentDistrict;

    /**
     * 地区选择
     */
    private void onAreaPickerClicked() {

        // The layout and the area data are rebuilt on each tap, so every opening of the picker
        // starts again from the first province.
        View view = getLayoutInflater().inflate(R.layout.areapicker_dialog, null);
        // The asset is read and parsed again each time the picker opens.
        initAreaData();

        mViewProvince = (WheelView) view.findViewById(R.id.province);
        mViewProvince.addChangingListener(this);
        // Seven rows show at once on each of the three wheels.
        mViewProvince.setVisibleItems(7);

        mViewCity = (WheelView) view.findViewById(R.id.city);
        mViewCity.addChangingListener(this);
        mViewCity.setVisibleItems(7);

        mViewDistrict = (WheelView) view.findViewById(R.id.area);
        mViewDistrict.addChangingListener(this);
        mViewDistrict.setVisibleItems(7);

        // Must run after the three wheels are assigned, because it sets their adapters and starts
        // the province-to-city-to-district cascade.
        initAreaPickerView();
        showAreaPickerDialog(view);

    }

    /**
     * Reads assets/area.txt line by line and joins the lines without separators, which keeps valid
     * JSON intact, then Gson parses it into the province list. On any exception mAreas keeps its
     * previous value.
     */
    private void initAreaData() {
        String jsonStr;
        StringBuilder buf = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    getAssets().open("area.txt"), "UTF-8"));
            while ((jsonStr = reader.readLine()) != null) {
                buf.append(jsonStr);
            }
            Type type = new TypeToken<ArrayList<Province>>() {
            }.getType();
            mAreas = new Gson().fromJson(buf.toString(), type);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The reader is closed in finally whether or not parsing succeeded.
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    private void showAreaPickerDialog(View view) {
        // The fully qualified name is needed because the simple name AlertDialog refers to the
        // imported custom dialog class.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("选择地区");
        builder.setView(view);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The picker's province goes into country, its city into provinces and its
                // district into area. Only the local object and the label change; the server sees
                // them when finish is tapped.
                userStudy.setCountry(mCurrentProvice.getState());
                userStudy.setProvinces(mCurrentCity.getCity());
                userStudy.setArea(mCurrentDistrict);

                setUserLocation();
            }
        });
        builder.show();
    }

    /**
     * 初始化地区选择内容
     */
    private void initAreaPickerView() {
        // Fills the province wheel and selects item 0, so the cascade starts from the first
        // province, its first city and that city's first district.
        try {
            mViewProvince
            .setViewAdapter(new ArrayWheelAdapter<Province>(this,
                    mAreas));
            mViewProvince.setCurrentItem(0);
            mCurrentProvice = mAreas.get(mViewProvince.getCurrentItem());
            updateCities();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 更新城市消息
     */
    private void updateCities() {

        // Replaces the city list with the current province's cities and resets it to the first
        // one, then rebuilds the districts so all three wheels stay consistent.
        mViewCity.setViewAdapter(new ArrayWheelAdapter<City>(this,
                mCurrentProvice.getCities()));
        mViewCity.setCurrentItem(0);
        mCurrentCity = mCurrentProvice.getCities().get(
                mViewCity.getCurrentItem());
        updateDistrict();
    }

    /**
     * 更新地区信息
     */
    private void updateDistrict() {
        // Any exception here, such as from a null or empty area list, is printed, and
        // mCurrentDistrict keeps its earlier value.
        try {
            mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this,
                    mCurrentCity.getAreas()));
            mViewDistrict.setCurrentItem(0);
            mCurrentDistrict = mCurrentCity.getAreas().get(
                    mViewDistrict.getCurrentItem());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A province change resets both the city and district wheels; a city change resets only the
     * districts; a district change just records the value.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mViewProvince) {
            mCurrentProvice = mAreas.get(mViewProvince.getCurrentItem());
            updateCities();
        } else if (wheel == mViewCity) {
            mCurrentCity = mCurrentProvice.getCities().get(
                    mViewCity.getCurrentItem());
            updateDistrict();
        } else if (wheel == mViewDistrict) {
            mCurrentDistrict = mCurrentCity.getAreas().get(
                    mViewDistrict.getCurrentItem());
        }
    }

    @Override
    public void onClick(View v) {
        // Routes every click this listener receives by view id.
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.compete:
                // Starts the save chain: nickname check, then optional avatar upload, then the
                // profile update.
                checkNickNameExist(((EditText) findViewById(R.id.nickName))
                        .getText().toString());
                break;
            case R.id.camera:
                showActionSheetDialog();
                break;

            case R.id.UserLocation:
                onAreaPickerClicked();
                break;

            case R.id.bindMobile: {
                // With no user name, RegisterActivity is opened in binding mode; otherwise
                // User_bindmobile receives the current userStudy.
                if (TextUtils.isEmpty(userStudy.getUserName())) { // 未知帐号
                    // 跳转到绑定手机号页
                    RegisterActivity.Type = 2;
                    Intent intent = new Intent(ModifyPersonalInfoActivity.this,
                            RegisterActivity.class);
                    intent.putExtra(
                            "extra",
                            MyApplicationUtil.getMyFeimangAccount()
                            .getUserStudyEntity());
                    intent.putExtra("extra_second", 1);
                    startActivity(intent);
                } else // 用户帐号
                {
                    Intent i = new Intent(ModifyPersonalInfoActivity.this,
                            User_bindmobile.class);
                    i.putExtra("extra", userStudy);
                    startActivity(i);
                }
            }
            break;
            case R.id.address: {
                Intent intent = new Intent(ModifyPersonalInfoActivity.this,
                        User_Address.class);
                startActivity(intent);
            }
            break;
            case R.id.modifypwd:

                // Changing the password requires a bound phone; without one, a toast is shown and
                // nothing is started.
                if (TextUtils.isEmpty(userStudy.getPhone())) {
                    Toast.makeText(this, "请先绑定手机", Toast.LENGTH_SHORT)
                    .show();
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(ModifyPersonalInfoActivity.this,
                        user_forgetpwd.class);
                intent.putExtra("extra", 1);
                startActivity(intent);
                break;
        }
    }

    /**
     * If a new avatar was prepared, the file is uploaded and the save continues in the upload
     * handler. Otherwise the save goes ahead with the existing head URL.
     */
    private void updateUserStudy() {
        if (imgPath != null && imgPath.length() > 0) {
            File PhotoFile = new File(imgPath);
            try {
                RequestParams params = new RequestParams();
                // The file is sent as a multipart part named "file" with a generic binary content
                // type.
                params.put("file", PhotoFile, "application/octet-stream");
                // A repeatable entity lets the client send the same body again if the request is
                // retried.
                params.setHttpEntityIsRepeatable(true);
                // Turns off JSON streaming, so the params are sent as multipart form data.
                params.setUseJsonStreamer(false);

                // 上传
                MyHttpClient.post(this, MyHttpClient.getAbsoluteUrlWithSign("/api/FM_Comm/UserHeadImgUpload"), null, params,
                        getResponseHandler());

            } catch (FileNotFoundException e) {
                // If the file is gone, the trace is printed and neither the upload nor the profile
                // save happens.
                e.printStackTrace();
            }
        } else {
            updateUserStudy(userStudy.getUserHead());
        }
    }

    /**
     * 图片上传
     * 
     */
    private MySimpleJsonHttpResponseHandler<ImgUpload> getResponseHandler() {
        // Building the handler shows the upload progress dialog as a side effect, so it must be
        // called only when the request is actually sent.
        MyProgressDialogUtil.showProgressDialog(this, null, "上传头像中...");
        return new MySimpleJsonHttpResponseHandler<ImgUpload>(this, ImgUpload.class) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ImgUpload errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                // 上传失败
                Toast.makeText(ModifyPersonalInfoActivity.this, "失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ImgUpload imgUpload) {
                super.onSuccess(statusCode, headers, rawJsonResponse, imgUpload);
                try {
                    // Success requires an error field that parses to 0 and a non-empty image URL,
                    // which then becomes the new head. A non-numeric error value is caught below
                    // and nothing is shown.
                    if (Integer.valueOf(imgUpload.getError()) == 0 && !TextUtils.isEmpty(imgUpload.getImage())) {
                        // 上传成功
                        updateUserStudy(imgUpload.getImage());
                    } else {
                        Toast.makeText(ModifyPersonalInfoActivity.this, "失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Copies the form into userStudy: the head URL passed in, the trimmed study name, the sex code
     * and the trimmed signature. The nickname was set earlier, in checkNickNameExist.
     */
    protected void updateUserStudy(String image) {
        userStudy.setUserHead(image);
        userStudy
                .setStudyName(((TextView) findViewById(R.id.StudyName)).getText()
                        .toString().trim());

        // The man button maps to "1" and the woman button to "2". The other button, or no
        // selection at all (-1), maps to "3".
        switch (((RadioGroup) findViewById(R.id.rdgrp_sexchoose))
                .getCheckedRadioButtonId()) {
            case R.id.man:
                userStudy.setSex("1");
                break;

            case R.id.woman:
                userStudy.setSex("2");
                break;

            default:
                userStudy.setSex("3");
                break;
        }

        userStudy
        .setSignature(((TextView) findViewById(R.id.Signature)).getText()
                .toString().trim());

        // ActionFlg 1 is set before the entity is handed to the overload that serializes it.
        userStudyEntity.setActionFlg(1);
        updateUserStudy(userStudyEntity);
    }

    /**
     * 更改用户信息
     * 
     * 
     * @param userStudyEntity
     */
    private void updateUserStudy(UserStudyEntity userStudyEntity) {
        // Updates the local account cache first, then sends one of two PUT requests, chosen by
        // whether imgPath is set. The cache is updated whether or not the server call later
        // succeeds.
        try {
            // 更新本地缓存。
            MyApplicationUtil.updateToMyFeimangAccount(userStudyEntity);
            StringEntity entity;
            if (imgPath != null && imgPath.length() > 0) {
                // The head-image endpoint gets a map body containing ActionFlg 1, the user id as
                // Token, type 1 and the UserStudy object.
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("ActionFlg", 1);
                map.put("Token", userStudyEntity.getUserStudy().getUserID());
                map.put("type", 1);
                map.put("UserStudy", userStudyEntity.getUserStudy());

                // These entity changes come after the map was filled, so they do not affect this
                // request body, which is serialized from the map alone.
                userStudyEntity
                .setActionFlg(0);
                userStudyEntity.setToken(userStudyEntity.getUserStudy()
                        .getUserID());
                // Gson serializes the map, including the nested UserStudy, to UTF-8 JSON.
                entity = new StringEntity(new Gson().toJson(map), "UTF-8");

                entity.setContentType(new BasicHeader("Content-Type",
                        "application/json"));
                // The flag true tells the response handler that the avatar changed.
                MyHttpClient.put_json(
                        this,
                        MyHttpClient
                        .getAbsoluteUrlWithSign("/api/FM_UserStudy/UpdateStudyUserHead"),
                        entity, "application/json",
                        getResponseHandler_UpdateUserStudy(true));
            } else {
                // Without a new avatar, the whole entity is serialized, with Type 1 and the
                // ActionFlg of 1 set by the caller.
                userStudyEntity.setType(1);
                entity = new StringEntity(new Gson().toJson(userStudyEntity), "UTF-8");

                entity.setContentType(new BasicHeader("Content-Type",
                        "application/json"));

                // The flag false means the home screen is not asked to refresh the avatar.
                MyHttpClient.put_json(
                        this,
                        MyHttpClient
                        .getAbsoluteUrlWithSign("/api/FM_UserStudy/UpdateUserStudy"),
                        entity, "application/json",
                        getResponseHandler_UpdateUserStudy(false));
            }

        } catch (UnsupportedEncodingException e) {
            // Only the StringEntity constructor throws this; UTF-8 is always available on the
            // platform.
            e.printStackTrace();
        }
    }

    /**
     * Builds the handler for both update endpoints and shows the update progress dialog as a side
     * effect. Code "10000" counts as success; any other code shows a failure toast and leaves the
     * activity open.
     */
    private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_UpdateUserStudy(
            final boolean hasChangeImg) {
        MyProgressDialogUtil.showProgressDialog(this, null, "更新用户信息中...");
        return new MySimpleJsonHttpResponseHandler<BaseJson>(this, BaseJson.class) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                    BaseJson errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJson baseJson) {
                super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
                if ("10000".equals(baseJson.getCode())) {
                    Toast.makeText(ModifyPersonalInfoActivity.this, "成功", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);

                    if (hasChangeImg) {
                        // A static flag on HomeActivity_v2 asks that screen to reload the user's
                        // head image.
                        HomeActivity_v2.needFreshUserHead = true;
                    }

                    if (mTaskGuide != null && mTaskGuide.isTaskDoing("11")) {
                        IntegrationAction task = mTaskGuide.getTaskById("11");
                        if (task != null) {
                            // Sets the task's completion value to "0.8" and shows the
                            // congratulation guide. In this branch the activity stays open instead
                            // of finishing.
                            task.setIsComplete("0.8");
                            mTaskGuide.displayUserNewGuide_Congratulation("11");
                        }

                    } else {
                        finish();
                    }

                } else {
                    Toast.makeText(ModifyPersonalInfoActivity.this, "失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * 弹窗(照片上传)
     */
    private void showActionSheetDialog() {
        // The sheet offers two items: the camera and the gallery. Cancelling it, or touching
        // outside it, starts nothing.
        new ActionSheetDialog(ModifyPersonalInfoActivity.this).builder()
                .setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener()
                {
                    @Override
                    public void onClick(int which)
                    {
                        try {
                            // The camera writes the full image to this external file.
                            // onActivityResult rebuilds the same path for the
                            // REQUEST_TAKE_PHOTO case.
                            photographimguri = new File(
                                    Environment.getExternalStorageDirectory(),
                                    "temp.jpg");
                            // EXTRA_OUTPUT makes the camera write the full image to the file,
                            // which is why the REQUEST_TAKE_PHOTO branch ignores the returned
                            // intent data.
                            Intent camera = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            camera.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(photographimguri));
                            startActivityForResult(camera, REQUEST_TAKE_PHOTO);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        try {
                            // The picked image's URI comes back as data.getData() in the
                            // REQUEST_PICK_IMAGE branch.
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            startActivityForResult(intent, REQUEST_PICK_IMAGE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).show();
    }

    // 裁剪对话框
    private void cropImageUri(Uri uri, int outputX, int outputY,
            int requestCode) {
        // Sends the crop request to the system crop action. The caller's request code decides
        // which result branch runs next.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // An aspect of 2 by 2 is a 1:1 ratio, which matches the square 640 by 640 output the
        // callers pass.
        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 2);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        // Lets the cropper scale the selection to the requested output size.
        intent.putExtra("scale", true);
        // The cropper writes its result to the external temp.jpg, so each crop result case reads
        // that file. Return-data is false, so the result Intent carries no bitmap
        // and those cases never read data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                Environment.getExternalStorageDirectory(), "temp.jpg")));
        intent.putExtra("return-data", false);
        // Asks for JPEG output, the format compressAndSetImage decodes and re-encodes.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        // The result returns to onActivityResult under the given request code, which tells the
        // camera and gallery crops apart.
        startActivityForResult(intent, requestCode);
    }
}
