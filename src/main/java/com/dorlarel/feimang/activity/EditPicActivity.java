/*
 * Loads the picture whose path arrives as the "extra" intent string, downsampled to about the
 * screen's pixel count, and lets the user rotate, brighten, smear (blur by touch) or crop it,
 * saving every change as JPEG to a derived "_fmedit" path. mBitmap holds the last committed image
 * and mTempBitmap the working one shown in mIV. A ViewFlipper swaps the main edit bar for a
 * rotate, brightness or smear panel. Each panel's confirm copies mTempBitmap into mBitmap and
 * saves it, and each cancel rebuilds mTempBitmap from mBitmap. Cropping goes to an external crop
 * activity that overwrites the derived file, which is then reloaded. The derived path, or an empty
 * string after delete, is returned as "extra_second".
 */
package com.dorlarel.feimang.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.ViewFlipper;

import com.enrique.stackblur.StackBlurManager;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.iosdialog.AlertDialog;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class EditPicActivity extends MyBaseActivity implements OnClickListener {
	private ViewFlipper mVF;

	/**
	 * Derived output path from getEctypeName. Every save and the crop output go here.
	 */
	private String mPicUrl;
	/**
	 * Source path from the intent. It is only read, and comparing it with mPicUrl decides whether
	 * a separate copy exists to delete.
	 */
	private String mOldPicUrl;
	/**
	 * Last committed image. Cancel restores from it, the brightness bake draws from it, and smear
	 * blurs it.
	 */
	private Bitmap mBitmap;
	/**
	 * Working image: the one displayed, transformed and written by saveBitMapToFile.
	 */
	private Bitmap mTempBitmap;
	private ImageView mIV;
	/**
	 * Set true on load and cleared by any button click or smear touch. If it is still true when
	 * leaving from the main edit bar, the derived file is deleted.
	 */
	private boolean isNeedDelePic;
	public static final int RequestCode = 456135;
	/**
	 * Request code for the crop intent, matched in onActivityResult.
	 */
	private static final int RequestCode_Crop = 15312;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {

			// The crop activity was given mPicUrl as its "output" extra, so the result is re-read
			// from that file rather than from data. Unlike initBitmap, no downsampling is applied
			// here.
			case RequestCode_Crop:// 图片裁剪
				Log.e("图片裁剪之后", "mPicUrl是什么" + mPicUrl + "data.getDataString()是什么" + (data == null ? null : data.getDataString()));
				mBitmap = BitmapFactory.decodeFile(mPicUrl);
				mTempBitmap = mBitmap.copy(mBitmap.getConfig(), true);
				mIV.setImageBitmap(mTempBitmap);
				// Message 1 is the handler's resize check. The delay leaves time for mIV to be
				// laid out with the new bitmap before its size is compared.
				mHandler.sendEmptyMessageDelayed(1, 1000);
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Order matters: initBitmap puts the decoded bitmap into mIV, which initView looks up.
		initView();// 初始化控件到逻辑代码
		initBitmap();// 初始化新Bitmap进内存
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		// Matches the what value 1 sent from every sendEmptyMessage call in this class.
		final int resizeIV = 1;

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == resizeIV) {
				int mIV_W = mIV.getWidth();
				int mIV_H = mIV.getHeight();
				ViewGroup mIVP = (ViewGroup) mIV.getParent();
				int mIVP_W = mIVP.getWidth();
				int mIVP_H = mIVP.getHeight();
				// Only enlarges a view smaller than its parent in both axes. For example, a
				// 400x300 view in a 1080x900 parent gets scale min(2.7, 3) = 2.7.
				if (mIV_W < mIVP_W && mIV_H < mIVP_H) {
					reSizeFit(mIV);
				}
			}
		}
	};

	private void initView() {
		setContentView(R.layout.activity_editpic);
		mIV = (ImageView) findViewById(R.id.image);

		mVF = (ViewFlipper) findViewById(R.id.bottom);

		// 在垂直方向上相对父布局移动
		TranslateAnimation inAnim, outAnim;
		// Panels slide in from one parent height below and slide out downward, each over 250 ms.
		inAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0F, Animation.RELATIVE_TO_PARENT, 0F, Animation.RELATIVE_TO_PARENT, 1F, Animation.RELATIVE_TO_PARENT, 0F);
		inAnim.setDuration(250);
		outAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0F, Animation.RELATIVE_TO_PARENT, 0F, Animation.RELATIVE_TO_PARENT, 0F, Animation.RELATIVE_TO_PARENT, 1F);
		outAnim.setDuration(250);

		mVF.setInAnimation(inAnim);
		mVF.setOutAnimation(outAnim);
		SeekBar sb = (SeekBar) findViewById(R.id.lumi);
		sb.setOnSeekBarChangeListener(getOnSeekChange());
	}

	private void initBitmap() {
		isNeedDelePic = true;
		mOldPicUrl = getIntent().getStringExtra("extra");
		mPicUrl = getEctypeName(mOldPicUrl);

		Log.e("EditPicActivity", "mOldPicUrl:" + mOldPicUrl + "\n   mPicUrl:" + mPicUrl);
		mBitmap = BitmapFactory.decodeFile(mOldPicUrl);
		// 压缩(如果图片太大的话)
		int bW = mBitmap.getWidth();
		int bH = mBitmap.getHeight();
		int sW = MyApplicationUtil.getScreenWidth();
		int sH = MyApplicationUtil.getScreenHeight();
		// Downsamples when the pixel count exceeds the screen's. For 4000x3000 on 1080x1920, the
		// ratio is 12e6/2073600 ≈ 5.79 and sqrt ≈ 2.41, so inSampleSize is 2. The first full
		// decode is what supplies these dimensions.
		if (bW * bH > sW * sH) {
			Options opts = new BitmapFactory.Options();
			opts.inSampleSize = (int) Math.sqrt(bW * bH * 1.0 / (sW * sH));
			mBitmap = BitmapFactory.decodeFile(mOldPicUrl, opts);
		}
		// A mutable copy is edited so that mBitmap stays as the committed reference.
		mTempBitmap = mBitmap.copy(mBitmap.getConfig(), true);
		mIV.setImageBitmap(mTempBitmap);
		// Writes the initial copy so the derived file exists before any crop, which reads mPicUrl.
		if (!mOldPicUrl.equals(mPicUrl)) {
			saveBitMapToFile();
		}
		mHandler.sendEmptyMessageDelayed(1, 1000);
	}

	/**
	 * 获取经编辑后的文件名(文件名后加上或递增"_fmedit"版本号)
	 * */
	private String getEctypeName(String path) {
		// "/a/img.jpg" becomes "/a/img_fmedit1.jpg". For "/a/img_fmedit3.jpg", endEditVer points
		// at "3", which is parsed, removed and replaced by 4. A path with no "." after its last
		// "/", or non-digits between "_fmedit" and the extension, makes substring or
		// Integer.valueOf throw.
		int start = path.lastIndexOf("/");
		int end = path.lastIndexOf(".");
		String picName = path.substring(start + 1, end);
		StringBuilder sb = new StringBuilder(path);
		if (!picName.contains("_fmedit")) {
			sb.insert(end, "_fmedit1");
		} else {
			int endEditVer = path.lastIndexOf("_fmedit") + 7;
			int count;
			count = Integer.valueOf(path.substring(endEditVer, end));
			sb.delete(endEditVer, end);
			count++;
			sb.insert(endEditVer, count);
		}
		return sb.toString();
	}

	/**
	 * 将mTempBitmap以JPEG格式保存到mPicUrl
	 * */
	private void saveBitMapToFile() {
		// Replaces any existing file and writes JPEG at quality 100. Exceptions are only printed,
		// so callers cannot tell that a save failed.
		File f = new File(mPicUrl);
		if (f.exists()) {
			f.delete();
		}

		try {
			FileOutputStream out = new FileOutputStream(f);
			try {
				mTempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private OnSeekBarChangeListener getOnSeekChange() {
		return new OnSeekBarChangeListener() {

			// Shared by all three callbacks. Each RGB channel is scaled by progress/128 and alpha
			// is kept at 1, so progress 64 halves the channels and 192 multiplies them by 1.5.
			ColorMatrix lMatrix = new ColorMatrix();

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// On release, the preview is baked into a new bitmap drawn from mBitmap, not from
				// mTempBitmap, so repeated drags do not compound. The result is shown only after
				// ensure_lumi.
				final Bitmap bmp = Bitmap.createBitmap(mTempBitmap.getWidth(), mTempBitmap.getHeight(), mTempBitmap.getConfig());
				float mLightnessValue = seekBar.getProgress() / 128f;
				lMatrix.setScale(mLightnessValue, mLightnessValue, mLightnessValue, 1F);
				Paint paint = new Paint();
				paint.setColorFilter(new ColorMatrixColorFilter(lMatrix));
				Canvas canvas = new Canvas(bmp);
				canvas.drawBitmap(mBitmap, 0, 0, paint);
				mTempBitmap = bmp;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Starts each drag from the identity matrix.
				lMatrix.reset();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// 128为原始图片数值,128以下图片会变暗,以上会变亮
				float mLightnessValue = seekBar.getProgress() / 128f;
				lMatrix.setScale(mLightnessValue, mLightnessValue, mLightnessValue, 1F);
				// Live preview is only a view color filter. Pixel data changes in
				// onStopTrackingTouch.
				mIV.setColorFilter(new ColorMatrixColorFilter(lMatrix));

			}
		};
	}

	@Override
	public void onClick(View v) {
		// Any click clears the delete flag, including the back button, so only a system back press
		// with no prior click or smear touch deletes the derived file.
		isNeedDelePic = false;
		switch (v.getId()) {

		case R.id.rotate:// 点击旋转
		case R.id.luminance:// 点击亮度
		case R.id.smear:// 点击涂抹
			switchToMode(v.getId());
			break;
		case R.id.back:// 点击返回
			onBackPressed();
			break;
		case R.id.compete:// 点击完成
			Intent i = getIntent();
			Log.e("点击完成之后的mPicUrl", "mPicUrl==" + mPicUrl);
			// The result reuses the launching intent and carries the derived path.
			i.putExtra("extra_second", mPicUrl);
			setResult(Activity.RESULT_OK, i);
			onBackPressed();
			break;
		case R.id.clip:// 点击裁剪
			// Passing false leaves the flipper alone: this branch only launches the crop intent.
			switchToMode(v.getId(), false);
			break;
		case R.id.dele:
			// Confirming deletes only the derived copy, never the source, and reports an empty
			// path.
			new AlertDialog(this).builder().setCancelable(true).setTitle("提示").setMsg("确定要删除该图片?\n").setNegativeButton("取消", null).setPositiveButton("确定", new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = EditPicActivity.this.getIntent();
					if (!mOldPicUrl.equals(mPicUrl)) {
						new File(mPicUrl).delete();
					}
					intent.putExtra("extra_second", "");
					EditPicActivity.this.setResult(Activity.RESULT_OK, intent);
					EditPicActivity.this.finish();
				}
			}).show();
			break;
		case R.id.cancel_lumi:
		case R.id.cancel_rotate:
		case R.id.cancel_smear:
			cancel(v);
			break;
		case R.id.ensure_lumi:
		case R.id.ensure_rotate:
		case R.id.ensure_smear:
			ensure(v);
			break;
		case R.id.rotate_left:
			// Rotates only the view. The pixels change on ensure_rotate.
			rotateImageViewBy(-90);
			break;
		case R.id.rotate_right:
			rotateImageViewBy(90);
			break;
		default:
			break;
		}
	}

	/**
	 * Set while a rotation animation runs and cleared in onAnimationEnd. It blocks new rotations
	 * and ensure_rotate until the animation finishes.
	 */
	private boolean flag_rotating = false;

	/**
	 * 以一定的角度旋转图片
	 * 
	 * @param degree
	 *            ：需要旋转的角度
	 */
	private void rotateImageViewBy(final int degree) {
		if (flag_rotating)
			return;
		flag_rotating = true;
		ViewPropertyAnimator vpa = mIV.animate();
		// byRotate asks getFitScale for the fit after this extra 90° turn. The scale is absolute
		// to the view's laid-out size, so it replaces any earlier scale.
		float scale = getFitScale(mIV, true);
		// A zero scale is skipped so the view is not shrunk to nothing.
		if (Float.compare(scale, 0) != 0)
			vpa.scaleX(scale).scaleY(scale);
		vpa.rotationBy(degree).setDuration(250).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mIV.clearAnimation();
				flag_rotating = false;
			}
		}).start();
	}

	/**
	 * 将imageView的大小适应到他的parentLayout当中
	 * 
	 * @param iv
	 */
	private void reSizeFit(ImageView iv) {
		final float scale = getFitScale(iv, false);

		if (Float.compare(scale, 0) != 0)
			iv.animate().scaleX(scale).scaleY(scale).setDuration(300).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					mIV.clearAnimation();
				}
			}).start();
	}

	/**
	 * 获取imageView的自适应Scale
	 * 
	 * @param iv
	 * @param byRotate
	 *            ：是否是转动
	 * @return
	 */
	private float getFitScale(ImageView iv, boolean byRotate) {
		ViewGroup vg = (ViewGroup) iv.getParent();
		iv.clearAnimation();
		// 统一获取几个参数
		int parentWidth = vg.getWidth();
		int parentHeight = vg.getHeight();
		int ivWidth = iv.getWidth();
		int ivHeight = iv.getHeight();
		float scale;
		// Width is fitted against width when the view is upright and not turning, or when it is
		// sideways and turning back upright; otherwise the axes swap. For example, in a 1080x1200
		// parent, an upright 1000x600 view being rotated gets min(1080/600, 1200/1000) = 1.2.
		if ((iv.getRotation() % 180 == 0) ^ byRotate) {
			// true ^ false ：不适用旋转的情况或者rotate值为180的倍数
			// false ^ true ：适用旋转的情况或者rotate值为非180的倍数
			scale = Math.min(parentWidth * 1F / ivWidth, parentHeight * 1F / ivHeight);
		} else {
			scale = Math.min(parentWidth * 1F / ivHeight, parentHeight * 1F / ivWidth);
		}
		return scale;
	}

	/**
	 * 点击取消
	 * */
	private void cancel(View v) {
		// Every cancel discards unconfirmed pixels, such as a smear or a baked brightness, by
		// copying mBitmap again.
		mTempBitmap = mBitmap.copy(mBitmap.getConfig(), true);
		mIV.setImageBitmap(mTempBitmap);
		switch (v.getId()) {
		case R.id.cancel_lumi:
			SeekBar sb = (SeekBar) findViewById(R.id.lumi);
			// Resets to the midpoint, which is scale 1 only when the maximum is 256. If the
			// progress changes, onProgressChanged recomputes the preview filter.
			sb.setProgress(sb.getMax() / 2);
			break;
		case R.id.cancel_rotate:
			mIV.setRotation(0);
			// Refits the view now that its rotation is back to 0.
			mHandler.sendEmptyMessage(1);
			break;
		default:
			break;
		}

		switchToMode(R.id.edit_layout);
	}

	/**
	 * 点击确认
	 * */
	private void ensure(View v) {
		switch (v.getId()) {
		case R.id.ensure_lumi:
			// Drops the preview filter and shows the bitmap baked in onStopTrackingTouch.
			mIV.setColorFilter(null);
			mIV.setImageBitmap(mTempBitmap);
			break;
		case R.id.ensure_rotate:
			if (flag_rotating)
				return;
			Matrix m = new Matrix();
			// Bakes the view rotation into the pixels, truncated to whole degrees. A ±90 turn
			// swaps width and height, and the view rotation is then reset so it is not applied
			// twice.
			m.setRotate((int) mIV.getRotation());
			mTempBitmap = Bitmap.createBitmap(mTempBitmap, 0, 0, mTempBitmap.getWidth(), mTempBitmap.getHeight(), m, true);
			mIV.setRotation(0F);
			mIV.setColorFilter(null);
			mIV.setImageBitmap(mTempBitmap);
			break;
		default:
			break;
		}

		// Commit step for every confirm. Smear reaches it through default, committing whatever the
		// touch listener wrote into mTempBitmap.
		mBitmap = mTempBitmap.copy(mTempBitmap.getConfig(), true);
		saveBitMapToFile();
		switchToMode(R.id.edit_layout);
		if (v.getId() == R.id.ensure_rotate) {
			// The rotated bitmap may have swapped dimensions, so the view is refitted.
			mHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onBackPressed() {
		// On the main bar, back leaves the screen, first deleting the derived file if nothing was
		// edited. On a panel, it clicks that panel's cancel button, which passes through onClick
		// and clears the delete flag.
		if (mVF.getDisplayedChild() == mVF.indexOfChild(mVF.findViewById(R.id.edit_layout))) {
			if (isNeedDelePic && !mOldPicUrl.equals(mPicUrl)) {
				File f = new File(mPicUrl);
				if (f.exists()) {
					f.delete();
				}
			}
			super.onBackPressed();
		} else if (mVF.getDisplayedChild() == mVF.indexOfChild(mVF.findViewById(R.id.rotate_layout))) {
			mVF.findViewById(R.id.cancel_rotate).performClick();
		} else if (mVF.getDisplayedChild() == mVF.indexOfChild(mVF.findViewById(R.id.lumi_layout))) {
			mVF.findViewById(R.id.cancel_lumi).performClick();
		} else if (mVF.getDisplayedChild() == mVF.indexOfChild(mVF.findViewById(R.id.smear_layout))) {
			mVF.findViewById(R.id.cancel_smear).performClick();
		}
	}

	/**
	 * 切换到mode(参数是按钮ID)
	 * */
	private void switchToMode(int id) {
		switchToMode(id, true);
	}

	/**
	 * 切换到mode(参数是按钮ID)
	 * 
	 * @param needHidenNav
	 *            :是否隐藏编辑栏(有一项是需要隐藏隐藏编辑栏的)
	 * 
	 * */
	private void switchToMode(int id, boolean needHidenNav) {
		// Stays 0 for clip and unknown ids. Clip passes needHidenNav false, so the 0 is never used
		// there.
		int index = 0;
		switch (id) {
		case R.id.rotate:// 点击旋转
			index = mVF.indexOfChild(mVF.findViewById(R.id.rotate_layout));
			break;
		case R.id.edit_layout:
			index = mVF.indexOfChild(mVF.findViewById(R.id.edit_layout));
			// Returning to the main bar detaches the smear listener so touches stop painting.
			mIV.setOnTouchListener(null);
			break;
		case R.id.clip:// 点击裁剪
			// Input and output are both mPicUrl, so the crop overwrites the derived file, and
			// onActivityResult reloads it.
			Intent intent = new Intent("com.android.camera.action.CROP");
			Uri uri = Uri.fromFile(new File(mPicUrl));
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			// 设置裁剪输出比例为原比例
			intent.putExtra("scale", true);
			// 设置裁剪结果保存路径
			intent.putExtra("output", uri);
			// 设置不返回数据
			intent.putExtra("return-data", false);
			// 设置输出格式
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			// 关闭人脸检测
			intent.putExtra("noFaceDetection", true);
			startActivityForResult(intent, RequestCode_Crop);
			break;
		case R.id.luminance:// 点击亮度
			index = mVF.indexOfChild(mVF.findViewById(R.id.lumi_layout));
			break;
		case R.id.smear:// 点击涂抹
			index = mVF.indexOfChild(mVF.findViewById(R.id.smear_layout));
			// A new listener, with a fresh blur and record, is built from the current mBitmap on
			// each entry into smear mode.
			mIV.setOnTouchListener(getImageOnTouchListener());
			break;
		default:
			break;
		}

		// translationYBy is relative, so the bar only returns to place if hide and show calls
		// alternate.
		if (needHidenNav) {
			LinearLayout navigation = (LinearLayout) findViewById(R.id.navigation);
			if (index != mVF.indexOfChild(mVF.findViewById(R.id.edit_layout))) {
				navigation.animate().translationYBy(-navigation.getHeight()).setDuration(250).start();
			} else {
				navigation.animate().translationYBy(navigation.getHeight()).setDuration(250).start();
			}
			mVF.setDisplayedChild(index);
		}
	}

	/**
	 * 获取涂抹mode的OnTouchListener
	 * */
	private OnTouchListener getImageOnTouchListener() {
		// 模糊处理
		StackBlurManager sbm = new StackBlurManager(mBitmap);
		sbm.process(32);
		Bitmap blurBitmap = sbm.returnBlurredImage();
		Point bitmapRB = new Point(mBitmap.getWidth(), mBitmap.getHeight());
		// One row-major flag per pixel (index x + y*width), so each pixel is copied at most once
		// per listener.
		final boolean[] blured_record = new boolean[bitmapRB.x * bitmapRB.y];
		int[] pixels = new int[bitmapRB.x * bitmapRB.y];
		mBitmap.getPixels(pixels, 0, bitmapRB.x, 0, 0, bitmapRB.x, bitmapRB.y);
		final int[] pixels_blured = new int[bitmapRB.x * bitmapRB.y];
		blurBitmap.getPixels(pixels_blured, 0, bitmapRB.x, 0, 0, bitmapRB.x, bitmapRB.y);

		// 要考虑IV和bitmap的resize问题
		float scaleRatio = (float) ((mBitmap.getWidth() * 1.0 / mIV.getWidth() + mBitmap.getHeight() * 1.0 / mIV.getHeight()) / 2.0);

		OnTouchListener listener = new OnTouchListener() {
			// Brush radius in bitmap pixels. oldP is the previous stroke point, null between
			// strokes.
			int scope = 20;
			Point oldP;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isNeedDelePic = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (scaleRatio == 0.0F) {
						scope = (int) (scope * scaleRatio);
					}
					if (oldP == null) {
						int x = (int) (event.getX() * scaleRatio);
						int y = (int) (event.getY() * scaleRatio);
						oldP = new Point(x, y);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					int xPoint = (int) (event.getX() * scaleRatio);
					int yPoint = (int) (event.getY() * scaleRatio);
					Point p = new Point(xPoint, yPoint);
					try {
						// Out-of-bitmap moves return before oldP is updated, so the stroke resumes
						// from the last point inside.
						if (p.x > bitmapRB.x - 1 || p.x < 0 || p.y < 0 || p.y > bitmapRB.y - 1) {
							return true;
						}

						// 连接上一点和当前点
						bluredRectangle(oldP, p, scope, blured_record, pixels, pixels_blured);
						// 画圆
						bluredCircle(p, scope, blured_record, pixels, pixels_blured);
						// Rebuilds and shows the working bitmap on each move. mBitmap is untouched
						// until ensure.
						mTempBitmap = Bitmap.createBitmap(pixels, bitmapRB.x, bitmapRB.y, mTempBitmap.getConfig());
						mIV.setImageBitmap(mTempBitmap);
					} catch (StackOverflowError e) {
						e.printStackTrace();
						System.gc();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						System.gc();
					} finally {
						System.gc();
					}

					oldP = p;
					break;
				case MotionEvent.ACTION_UP:
					// Ends the stroke so the next ACTION_DOWN starts a new one.
					oldP = null;
					System.gc();
					break;

				default:
					break;
				}
				return true;
			}

			/**
			 * 沿上一点到p点的连线涂抹
			 * */
			private void bluredRectangle(Point oldP, Point p, int scope, boolean[] blured_record, int[] pixels, int[] pixels_blured) {
				if (oldP.x > bitmapRB.x - 1 || oldP.x < 0 || oldP.y < 0 || oldP.y > bitmapRB.y - 1 || p.x > bitmapRB.x - 1 || p.x < 0 || p.y < 0 || p.y > bitmapRB.y - 1) {
					return;
				}

				// 被触点和之前的点中间画
				int dist = (int) Math.hypot(p.x - oldP.x, p.y - oldP.y);
				if (dist < scope / 2) {
					return;
				}

				int interval = dist * 2 / scope;
				for (int i = 0, end = interval; i < end; i++) {
					int x = (p.x * i + oldP.x * (interval - i)) / interval;
					int y = (p.y * i + oldP.y * (interval - i)) / interval;

					Point newP = new Point(x, y);
					bluredCircle(newP, scope, blured_record, pixels, pixels_blured);
				}
			}

			/**
			 * 一个圆
			 * */
			private void bluredCircle(Point p, int scope, boolean[] blured_record, int[] pixels, int[] pixels_blured) {
				// Scans the box from p-scope to p+scope-1 in each axis and keeps the points whose
				// truncated distance is below scope.
				for (int x = p.x - scope, maxX = p.x + scope; x < maxX; x++) {
					for (int y = p.y - scope, maxY = p.y + scope; y < maxY; y++) {
						int dist = (int) Math.hypot(x - p.x, y - p.y);
						if (dist < scope) {// 在scope内
							blured(new Point(x, y), pixels, pixels_blured, blured_record);
						}
					}
				}
			}

			/**
			 * 模糊一个像素点
			 * */
			private void blured(Point p, int[] pixels, int[] pixels_blured, boolean[] blured_record) {
				int index = p.x + p.y * bitmapRB.x;
				// The record lookup comes last so it runs only after the coordinate checks pass,
				// which keeps index inside the array.
				if (p.x > bitmapRB.x - 1 || p.x < 0 || p.y < 0 || p.y > bitmapRB.y - 1 || blured_record[index]) {
					return;
				}
				pixels[index] = pixels_blured[index];
				blured_record[index] = true;
			}

		};
		return listener;
	}
}
