/*
 * Lets the user crop an image, sends the crop to the OCR SDK's general recognition, and returns
 * the recognized text to the caller. The bitmap arrives through the static sBitmap, which initView
 * shows and then clears. The start button writes the cropped area to a temporary file and calls
 * recognizeGeneral asynchronously. On success the joined words go into the "extra" string of this
 * activity's own intent, and the activity finishes with RESULT_OK. A handler message can also
 * animate an image that is smaller than its parent so that it fits.
 */
package com.dorlarel.feimang.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.Word;
import com.edmodo.cropper.CropImageView;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.util.MyProgressDialogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ConfirmOCRImgActivity extends MyBaseActivity implements View.OnClickListener {

	private CropImageView mImageView;
	/**
	 * Static hand-off slot: the caller assigns it before starting this activity, and initView
	 * nulls it after use so the bitmap is shown only once.
	 */
	static Bitmap sBitmap;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		// For message 1 the view is resized only when it is smaller than its parent in both width
		// and height; otherwise nothing changes.
		final int resizeIV = 1;
		public void handleMessage(Message msg) {
			if(msg.what == resizeIV){
				int mIV_W = mImageView.getWidth();
				int mIV_H = mImageView.getHeight();
				ViewGroup mIVP = (ViewGroup)mImageView.getParent();
				int mIVP_W = mIVP.getWidth();//父控件的利用
				int mIVP_H = mIVP.getHeight();
				
				if(mIV_W<mIVP_W && mIV_H<mIVP_H){//图片小于父控件
					reSizeFit(mImageView);
				}
			}
		}
	};
	/**
	 * 利用动画缩放以自适应
	 * @param iv
	 */
	private void reSizeFit(ImageView iv){
		float scale = getFitScale(iv, false);
		// getFitScale yields 0 when the parent has zero width or height, for example before
		// layout, and that case is skipped instead of scaling the view to nothing.
		if(Float.compare(scale,0)!=0){
			iv.animate().scaleX(scale).scaleY(scale).setDuration(300)
			.setListener(new AnimatorListenerAdapter() {
				public void onAnimationEnd(Animator animation) {
					mImageView.clearAnimation();
				};
			}).start();//从中间
		}
	}
	private float getFitScale(ImageView iv,boolean byRotate){
		ViewGroup vg = ((ViewGroup)iv.getParent());
		iv.clearAnimation();
			int parentWidth = vg.getWidth();
			int parentHeight = vg.getHeight();
			int ivWidth = iv.getWidth();
			int ivHeight = iv.getHeight();
			float scale;
			// When the rotation is a multiple of 180 and byRotate is false, or the rotation is not
			// a multiple of 180 and byRotate is true, sides are compared directly; otherwise width
			// and height are swapped. For example, with a 1000x800 parent and a 500x200 view, the
			// scale is min(2.0, 4.0) = 2.0 unrotated and min(5.0, 1.6) = 1.6 at 90 degrees.
			if(iv.getRotation()%180.0f==0^byRotate){
				scale = Math.min(parentWidth*1.0f/ivWidth,parentHeight*1.0f/ivHeight);
			}else{
				scale = Math.min(parentWidth*1.0f/ivHeight,parentHeight*1.0f/ivWidth);
			}
			return scale;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_ocr_img);
		initView();
	}
	/**
	 * 剪裁框的初始化
	 */
	private void initView(){
		mImageView = (CropImageView) findViewById(R.id.imagetoclip);
		// Without a handed-over bitmap the crop view stays empty and only a toast is shown.
		if(sBitmap != null){
			mImageView.setImageBitmap(sBitmap);
			sBitmap = null;
		}else {
			Toast.makeText(this, "图片传递错误,请重试，或者联系后台人员。", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.start:
			postImg();
			break;
		}
	}
	
	/**
	 * 提交图片 ocr识别
	 */
	private void postImg(){
		MyProgressDialogUtil.showProgressDialog(this, null, "提交中，请稍后...");
		
		GeneralParams param = new GeneralParams();
		File imageFile = null;
		try {
			Log.e("ocr这地方有问题", "imageFile");
			
			// Only the area inside the crop frame is saved and sent for recognition.
			imageFile = getFileFromBitmap(mImageView.getCroppedImage());
			Log.e("sBitmap", "sBitmap"+sBitmap);
			Log.i("franer", "上传图片大小kb:"+imageFile.length()/1024);
						
			param.setImageFile(imageFile);
			// Both callbacks delete the temporary file through this final copy once recognition
			// has ended, whether it succeeded or failed.
			final File tempFile = imageFile;
			OCR.getInstance().recognizeGeneral(param, new OnResultListener<GeneralResult>() {
				@Override
				public void onResult(GeneralResult result) {
					Log.e("result", "resultresultresult"+result);
					MyProgressDialogUtil.dismissDialog();
					tempFile.delete();
					
					// The intent this activity was started with is reused as the result data.
					Intent intent = getIntent();
			    	StringBuffer sb = new StringBuffer();
					Log.e("result", "word.getWordList()"+result.getWordList());
			    	for(Word word:result.getWordList()){
			    		String fragStr = word.getWords();
			    		// When isMulujin is set, each word is followed by a newline; otherwise the
			    		// words are joined with no separator.
			    		if(ConfirmOCRResultActivity.isMulujin){
			    			sb.append(fragStr+"\n");
			    		}else {
							sb.append(fragStr);
						}
			    		
			    	}
			    	
					intent.putExtra("extra", sb.toString());
					// The caller reads the text from "extra".
					setResult(RESULT_OK, intent);
					finish();
				}
				@Override
				public void onError(OCRError err) {
					// On error the activity stays open with the crop intact, so the user can press
					// start again.
					MyProgressDialogUtil.dismissDialog();
					tempFile.delete();
					Toast.makeText(ConfirmOCRImgActivity.this, err.toString(), Toast.LENGTH_SHORT).show();
				}
				
			});
		} catch (IOException e) {
			// If writing the file fails, the dialog is dismissed and any file already created is
			// removed, and no OCR call is made.
			Log.e("ocr这地方有问题IOException e", "imageFile"+e);
			e.printStackTrace();
			MyProgressDialogUtil.dismissDialog();
			if(imageFile!=null){
				imageFile.delete();
			}
		}
		
	}
	/**
	 * bitmap转化为file. (为了ocr传值)
	 * @param bm
	 * @return
	 * @throws IOException
	 */
	private File getFileFromBitmap(Bitmap bm) throws IOException{
		File sdCard = Environment.getExternalStorageDirectory();
		Log.e("ocr这地方有问题", "imageFile"+sdCard);
		
		// A fixed folder and file name are used, and any earlier temp.jpg is deleted first, so
		// each call overwrites the previous upload file.
		File dir = new File(sdCard.getAbsolutePath() + "/DCIM/Camera/"); 
		if (!dir.exists())  
            dir.mkdirs();  
        File f = new File(dir, "temp.jpg");
        if(f.exists())
        	f.delete();
        FileOutputStream out = new FileOutputStream(f);  
        // PNG is lossless, so the quality argument 90 has no effect.
        bm.compress(Bitmap.CompressFormat.PNG, 90, out);  
        out.flush();  
        out.close();  
        return f; 
	}
	
	
}
