/*
 * Lets the user pick photos from the device's media store in a grid and returns the chosen file
 * paths to the caller. onCreate reads the selection limit, builds the adapter with it, then
 * queries every external image ordered by DATE_ADDED and loads them newest first. Each image is a
 * one-entry map from its path to false. The complete button returns the selected paths under
 * "extra_second" with RESULT_OK, or shows a dialog when none are selected.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_MultiImagePick;
import com.dorlarel.feimang.iosdialog.AlertDialog;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class MultiImgPickActivity extends MyBaseActivity implements View.OnClickListener {
    public static final String ACTION_MULTI_IMG_PICK = "ACTION_MULTI_IMG_PICK";
    public static final int requestCode = 456464763;

    private GridView mGridView;
    private BaseAdapter_MultiImagePick adapter;
    private int mMax_Selection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiimgpick);
        // initNum must run before initView, because the adapter is built with mMax_Selection.
        // getPhotoMap runs last because it fills that adapter.
        initNum();
        initView();
        getPhotoMap();
    }

    private void initNum() {
        // The limit defaults to 3 when the caller passes no "extra".
        mMax_Selection = getIntent().getIntExtra("extra", 3);
        Log.i("franer", "MultiImgPickActivity.能选几张图片:" + mMax_Selection);
    }

    private void initView() {
        // 标题
        ((TextView)findViewById(R.id.nav_lyt).findViewById(R.id.title)).setText("照片");

        mGridView = (GridView)findViewById(R.id.photo_gridview);
        adapter = new BaseAdapter_MultiImagePick(this, mMax_Selection);
        mGridView.setAdapter(adapter);
    }

    private void getPhotoMap() {
        ArrayList<HashMap<String, Boolean>> result = new ArrayList<>();
        try {
            // 文件路径
            String[] platProjection = new String[]{
                    MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};

            // MediaColumns.DATA->照片的绝对路径
            Cursor imagecursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, platProjection, null,
                    null,
                    MediaStore.Images.Media.DATE_ADDED);
            // A null or empty cursor leaves result empty, so the grid shows no photos.
            if (imagecursor != null && imagecursor.getCount() > 0) {
                while (imagecursor.moveToNext()) {
                    int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    HashMap<String, Boolean> photoHashMap = new HashMap<>();
                    String string = imagecursor.getString(dataColumnIndex);
                    Log.e("相册获得本机的图片" + string);
                    // The map has a single entry keyed by the image's absolute file path; the
                    // value false is the unselected state.
                    photoHashMap.put(imagecursor.getString(dataColumnIndex), false);
                    result.add(photoHashMap);
                }
            }
        } catch (Exception e) {
            // Exceptions are only printed, and any rows read before the failure are still shown.
            e.printStackTrace();
        }
        // 反向add元素
        int lenth = result.size();
        for (int i = 0; i < lenth; i++) {
            adapter.getArrayList().add(result.get(lenth - i - 1));
        }
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.complete:
                // Reuses the launching intent as the result data, so the caller's own extras come
                // back together with the selection.
                Intent data = getIntent();
                ArrayList<String> result = adapter.getSelectPhoto();
                if (!result.isEmpty()) {
                    data.putStringArrayListExtra("extra_second", result);
                    setResult(RESULT_OK, data);
                    // setResult runs before onBackPressed, so the result is in place when the
                    // activity closes.
                    onBackPressed();
                } else {
                    // 没有数据返回
                    AlertDialog emptyDialog = new AlertDialog(this);
                    // "重选" just dismisses the dialog so the user can keep picking. "返回" leaves
                    // without calling setResult, so the caller receives the default
                    // RESULT_CANCELED.
                    emptyDialog.builder().setTitle("提示").setMsg("您为选中任何图片!")
                            .setNegativeButton("重选", null).setPositiveButton("返回", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onBackPressed();
                        }
                    }).show();
                }
                break;
            default:
                break;
        }

    }
}
