/*
 * Builds up OCR text in an editable field by repeatedly picking an image from the camera or the
 * gallery, then scaling and rotating it. Each image is handed to ConfirmOCRImgActivity through its
 * static sBitmap. Every text that comes back under request code R.id.continueOcr is appended to
 * the field, and the finish button returns the whole field in the "extra" string with RESULT_OK.
 * An int "extra" in the starting intent can open the gallery or camera straight away. The static
 * isMulujin flag makes continued scans start on a new line, and onDestroy resets it.
 */
package com.dorlarel.feimang.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.iosdialog.ActionSheetDialog;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.io.File;

public class ConfirmOCRResultActivity extends MyBaseActivity implements View.OnClickListener  {

	/**
	 * These two codes are request codes, and they are also the values a caller may put in the int
	 * "extra" so that continueStart opens that source directly.
	 */
	public static final int CameraIMG_RequestCode = 6666;
	public static final int MediaIMG_RequestCode = 5555;
	private static final int Photogallery = 2582;
	private static final int photograph = 3498;
	/**
	 * The camera's output file; it is saved in onSaveInstanceState because the camera result case
	 * reads it after this activity may have been recreated.
	 */
	private Uri imageUri;
	
	private File photographimguri;
	private String pic_ImgUpload_temp = "ImgUplocrTemp.jpg";
	/**
	 * Static and shared: ConfirmOCRImgActivity reads it to put a newline after each recognized
	 * word.
	 */
	public static Boolean isMulujin= false;//是否是目录扫描进来的
	/**
	 * Set by the continue button while isMulujin is on, and cleared by the next non-empty result,
	 * which gets a leading newline.
	 */
	private Boolean isMuludierci = false;
	
	private EditText mET_ScanResult;
	
	
	public static void main(String[] args) {
		System.out.println(Math.sqrt(9));
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			
			switch(requestCode){
			case CameraIMG_RequestCode:

				Log.e("拍照qqqqqqqqqq", "11111111111111="+imageUri.getPath());

				// Relies on imageUri having been set when the camera was launched, or restored in
				// onCreate.
				String pathStr = imageUri.getPath();
				Intent intentC = new Intent(this, ConfirmOCRImgActivity.class);
				
				
				Bitmap bm = BitmapFactory.decodeFile(pathStr);
				//缩放
				com.umeng.socialize.utils.Log.i("franer", "拍摄出来的Bitmap大小:"+bm.getByteCount());
				int w = bm.getWidth();
				int h = bm.getHeight();
				// The integer division floors the size in units of 2000 KiB before the square
				// root. For a 4000x3000 ARGB_8888 image, 48,000,000 bytes / 2000 / 1024 = 23, sqrt
				// gives about 4.80, and the inverted factor of about 0.21 brings it to roughly
				// 834x626, about 2 MB. Anything under 2,048,000 bytes gives 0, so its scale is
				// clamped to 1.
				float scaleH = (float) Math.sqrt(bm.getByteCount()/2000/1024);
				//小图不放大，避免除以0
				if (scaleH < 1) {
					scaleH = 1;
				}
				// Inverted so that it becomes a shrink factor of at most 1.
				scaleH = 1/scaleH;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleH,scaleH); //长和宽放大缩小的比例
				//文件旋转
				matrix.postRotate(MyApplicationUtil.getBitmapDegree(pathStr));
				Log.e("MyApplicationUtil.getBitma旋转角度", "11111111111111="+MyApplicationUtil.getBitmapDegree(pathStr));
				// The rotation is applied after the scaling, using the degree read from the file
				// by getBitmapDegree.
				bm = Bitmap.createBitmap(bm,0,0,w,h,matrix,true);
				com.umeng.socialize.utils.Log.i("franer", "传递的大小:"+bm.getByteCount()+"缩放比例"+scaleH);
				
				
				ConfirmOCRImgActivity.sBitmap = bm;
				// R.id.continueOcr doubles as the request code, so the recognized text arrives in
				// that case below.
				startActivityForResult(intentC, R.id.continueOcr);
				
				break;
				
			case MediaIMG_RequestCode:
				
				// The gallery URI is resolved to a file path through the DATA column; if no cursor
				// is returned, the URI's own path is used.
				Cursor cursor = managedQuery(data.getData(), new String[] { MediaStore.Images.Media.DATA }, null,
						null, null);
				String path;
				if (cursor != null) {
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					path = cursor.getString(columnIndex);
				} else
					path = data.getData().getPath();
				int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
				int screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
				Intent intentM = new Intent(this, ConfirmOCRImgActivity.class);
				//间接传值
				Bitmap bm1 = BitmapFactory.decodeFile(path);
				if (bm1 == null) {
					Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
					break;
				}
				int width1 = bm1.getWidth();
				int height1 = bm1.getHeight();
				// The image is fitted inside the screen and may be enlarged. For example, a
				// 1080x1920 screen with a 3000x4000 image gives min(0.36, 0.48) = 0.36, while a
				// 540-pixel-wide image would get 2.0 from the width.
				float scaleX = (float) screenWidth/width1;
				float scaleY = (float) screenHeight/height1;
				float baseScale = Math.min(scaleX, scaleY);
				Log.e("baseScale缩放比例", "baseScale"+baseScale+"scaleX"+scaleX+"scaleY"+scaleY);
				Matrix matrix1 = new Matrix();
				matrix1.postScale(baseScale,baseScale); //长和宽放大缩小的比例
				matrix1.postRotate(MyApplicationUtil.getBitmapDegree(path));
				ConfirmOCRImgActivity.sBitmap = Bitmap.createBitmap(bm1,0,0,width1,height1,matrix1,true);
				startActivityForResult(intentM, R.id.continueOcr);
				
				
				break;
				
			case R.id.continueOcr:
				//追加识别结果
				String append = data.getStringExtra("extra");
				// An empty or missing result appends nothing and only shows a toast.
				if (!TextUtils.isEmpty(append)) {
					// In the isMulujin mode each continued scan gets exactly one leading newline,
					// because the flag is cleared straight after the append and set again by the
					// next continue click.
					if (isMulujin && isMuludierci) {
						mET_ScanResult.append("\n"+append);
						Log.e("继续扫描的结果mulu", "mET_ScanResult"+mET_ScanResult+isMuludierci);
						isMuludierci = false;
					}else {
						mET_ScanResult.append(append);
						Log.e("继续扫描的结果", "mET_ScanResult"+mET_ScanResult.getText()+"aaaaaaaaaaaaa"+append);
					}
					// Moves the cursor to the end so the newly appended text is visible.
					mET_ScanResult.setSelection(mET_ScanResult.getText().length());

				}else {
					Toast.makeText(this, "识别结果为空", Toast.LENGTH_SHORT).show();
				}
				
				break;

			}
			}
			
	}
	
	/**
	 * Returns null after logging if the content resolver throws for any reason.
	 */
	private Bitmap getBitmapFromUri(Uri uri)  
    {  
        try  
        {  
            return MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri); 
        }  
        catch (Exception e)  
        {  
            com.umeng.socialize.utils.Log.e("[android]", e+"");  
            com.umeng.socialize.utils.Log.e("[Android]", "目录为："+uri);  
            e.printStackTrace();  
            return null;  
        }  
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_ocr_result);
		if (savedInstanceState != null) {
			// Restoring here puts the camera URI back before onActivityResult runs on the
			// recreated activity.
			imageUri = savedInstanceState.getParcelable("imageUri");
		}
		continueStart();
		initView();
	}
	@Override
	protected void onDestroy() {
		// Resets the shared static, so the next opening stays out of that mode unless a caller
		// sets it again.
		isMulujin = false;
		super.onDestroy();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageUri", imageUri);
	}
	private ActionSheetDialog.OnSheetItemClickListener oicl = new ActionSheetDialog.OnSheetItemClickListener() {
		@Override
		public void onClick(int which) {
			switch (which) {
			case 1:
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				Log.e("拍照123456789","11111111111111="+new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ocrTempImg.jpg"));
				imageUri = Uri.fromFile(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ocrTempImg.jpg"));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, CameraIMG_RequestCode);
				break;
			case 2:
				Intent i= new Intent(Intent.ACTION_PICK);  
		        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		        startActivityForResult(i,MediaIMG_RequestCode);
		        break;
			}
		}
	};
	

	
	
	
	/**
	 * 这个是直接进入扫描模式进入界面
	 */
	private void continueStart(){
		Intent i = getIntent();
		// The default of 0 matches neither code, so no picker opens.
		int channel = i.getIntExtra("extra", 0);
		switch (channel) {
		case MediaIMG_RequestCode:
			/**
			 * 直接相册
			 */
			oicl.onClick(2);

			break;
		case CameraIMG_RequestCode:
			oicl.onClick(1);
			break;
		}
		// Clears the channel on this intent, so the same intent does not trigger the picker again.
		i.putExtra("extra", 0);
	}
	
	private void initView(){
		mET_ScanResult = (EditText) findViewById(R.id.scanResult);
		//屏蔽长按事件
		mET_ScanResult.setLongClickable(false);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;

		case R.id.finish:
			//将最后编辑的内容传到来源的编辑框
			Intent intent = getIntent();
			// Returns the field as it stands, including any manual edits, in the activity's own
			// intent.
			intent.putExtra("extra",mET_ScanResult.getText().toString());
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
			/**
			 * 继续扫描
			 */
		case R.id.continueOcr:
			// In the isMulujin mode the next appended result starts on a new line.
			if (isMulujin) {
				isMuludierci = true;
				Log.e("继续扫描", "isMuludierci"+isMuludierci);
			};
			displayActionSheetDialog_Img();
			break;
		}
	}
	//添加照片
		public void displayActionSheetDialog_Img() {
			new ActionSheetDialog(ConfirmOCRResultActivity.this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
					.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, oicl)
					.addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue, oicl).show();
		}	

}
