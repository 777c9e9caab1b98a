/*
 * Collects the images and text of a new 书拍 and publishes them in two stages. Images come from the
 * starting intent and from later camera, album and edit results. They are all kept in mImagePaths,
 * and showImages redraws them after every change. Release uploads the paths one at a time: each
 * success handler appends the returned address to mImageUrls and starts the next index, so the
 * addresses stay in path order. Once the index passes the end, postTakeBook sends a single JSON
 * body built from the book, the account token, the text, the @ users and those addresses.
 */
package com.dorlarel.feimang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.Baseclass.PrepareTakeBookTaken;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.BaseJsonWithSimpleInfo;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.ImgUpload;
import com.dorlarel.feimang.bean.PublishTakeBook;
import com.dorlarel.feimang.bean.StudyBook;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.util.MyToast;
import com.dorlarel.feimang.util.RefreshCollection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

/**
 * 发布书拍: 预览拍照或相册选出的图片("extra_second"), 写下文字, @关注的人, 然后为 "extra" 中的图书
 * 发布。图片先逐张上传, 再提交书拍; 成功后返回 RESULT_OK。
 */
public class TakeBookPreviewReleaseActivity extends PrepareTakeBookTaken implements View.OnClickListener {

	/** 一条书拍最多的图片数, 与 PrepareTakeBookTaken 的默认值相同 */
	private static final int MAX_PHOTOS = 3;

	/**
	 * The book from the "extra" extra. initView and getPublishTakeBook read it without a null
	 * check, so the starting intent must carry it.
	 */
	private Book mBook;
	/**
	 * The account token, sent both as the photo's Fromuid and as the UserID of every image record.
	 */
	private String mUid;
	/**
	 * Local file paths in display and upload order. initData makes sure this list is never null.
	 */
	private ArrayList<String> mImagePaths;
	/**
	 * Server addresses of the uploaded images, filled in path order. Once every upload succeeds it
	 * matches mImagePaths one to one.
	 */
	private ArrayList<String> mImageUrls = new ArrayList<String>();
	/**
	 * Users picked on the @ screen. Each result replaces the whole list, and a null result becomes
	 * an empty list.
	 */
	private ArrayList<StudyBook> mAtUsers = new ArrayList<StudyBook>();
	private EditText mEdtContent;
	private LinearLayout mLLayoutImages;
	private View mAddPic;
	private TextView mTxtAtUsers;

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or editor returns without data, so the current images and users stay
		// as they are.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		// 再拍一张或从相册再选几张(showActionSheetDialog_TakeBook 的两个请求码)
		case CameraActivity2.requestCode:
		case MultiImgPickActivity.requestCode:
			ArrayList<String> paths = data.getStringArrayListExtra("extra_second");
			if (paths != null) {
				// New paths go after the existing ones, so earlier images keep their places and
				// upload order.
				mImagePaths.addAll(paths);
			}
			showImages();
			break;
		// 编辑图片: "extra" 是原路径, "extra_second" 是编辑后的路径, 为空表示删除
		case EditPicActivity.RequestCode:
			// The edited image is found by its original path. If that path is no longer listed
			// (index -1), the result is ignored. Example: paths [a, b], "extra" b and an empty
			// "extra_second" leave [a].
			int index = mImagePaths.indexOf(data.getStringExtra("extra"));
			if (index != -1) {
				String newPath = data.getStringExtra("extra_second");
				if (TextUtils.isEmpty(newPath)) {
					mImagePaths.remove(index);
				} else {
					mImagePaths.set(index, newPath);
				}
			}
			showImages();
			break;
		case TakeBookPreviewAtUserActivity.RequestCode:
			ArrayList<StudyBook> atUsers = (ArrayList<StudyBook>) data.getSerializableExtra("extra");
			// A null list from the @ screen clears the selection rather than keeping the old one.
			mAtUsers = atUsers == null ? new ArrayList<StudyBook>() : atUsers;
			showAtUsers();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_takebookpreviewrelease);
		initData();
		initView();
	}

	private void initData() {
		mBook = (Book) getIntent().getSerializableExtra("extra");
		mImagePaths = getIntent().getStringArrayListExtra("extra_second");
		if (mImagePaths == null) {
			mImagePaths = new ArrayList<String>();
		}
		// The token is read once here and reused for every request this screen sends.
		mUid = MyApplicationUtil.getMyFeimangAccount().getToken();
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText("发布书拍");
		((TextView) findViewById(R.id.bookname)).setText(mBook.getBookName());
		mEdtContent = (EditText) findViewById(R.id.content);
		mLLayoutImages = (LinearLayout) findViewById(R.id.LLayout_images);
		mAddPic = findViewById(R.id.addpic);
		mTxtAtUsers = (TextView) findViewById(R.id.atusers);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.release).setOnClickListener(this);
		findViewById(R.id.atuser).setOnClickListener(this);
		mAddPic.setOnClickListener(this);
		showImages();
		showAtUsers();
	}

	/**
	 * 每张图片一个缩略图, 点击进入编辑; 不足 MAX_PHOTOS 张时显示添加按钮
	 */
	private void showImages() {
		// Every thumbnail is rebuilt from mImagePaths, so removed or replaced paths leave no stale
		// views behind.
		mLLayoutImages.removeAllViews();
		// Thumbnails are 80dp squares with a 6dp gap, converted to pixels for this screen's
		// density.
		int size = MyApplicationUtil.dp2px(this, 80);
		int margin = MyApplicationUtil.dp2px(this, 6);
		for (String path : mImagePaths) {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.rightMargin = margin;
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage("file://" + path, imageView);
			// The tag carries the path to mOnImageClickListener. That listener sends it as
			// "extra", and onActivityResult uses it to find which entry was edited.
			imageView.setTag(path);
			imageView.setOnClickListener(mOnImageClickListener);
			mLLayoutImages.addView(imageView);
		}
		// Example: with 2 images the add button shows; with 3 it is hidden.
		mAddPic.setVisibility(mImagePaths.size() < MAX_PHOTOS ? View.VISIBLE : View.GONE);
	}

	private View.OnClickListener mOnImageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(TakeBookPreviewReleaseActivity.this, EditPicActivity.class);
			intent.putExtra("extra", (String) v.getTag());
			startActivityForResult(intent, EditPicActivity.RequestCode);
		}
	};

	private void showAtUsers() {
		StringBuilder sb = new StringBuilder();
		for (StudyBook studyBook : mAtUsers) {
			sb.append("@").append(studyBook.getNickName()).append(" ");
		}
		// Example: users A and B give "@A @B", because trim drops the trailing space. No users
		// give empty text.
		mTxtAtUsers.setText(sb.toString().trim());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.addpic:
			// Only the free slots are offered. Example: with 1 image, 3 - 1 = 2 more may be
			// picked.
			showActionSheetDialog_TakeBook(MAX_PHOTOS - mImagePaths.size());
			break;
		case R.id.atuser:
			startActivityForResult(new Intent(this, TakeBookPreviewAtUserActivity.class),
					TakeBookPreviewAtUserActivity.RequestCode);
			break;
		case R.id.release:
			if (mImagePaths.isEmpty()) {
				MyToast.show_SHORT(this, "请至少添加一张图片");
			} else {
				// Clearing here makes a retried release start again from image 0 without addresses
				// left over from an earlier, interrupted attempt.
				mImageUrls.clear();
				// Starts the chain; each further step is triggered from the previous upload's
				// success handler.
				uploadImage(0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 上传第 index 张图片; 全部上传之后提交书拍
	 */
	private void uploadImage(int index) {
		// The end of the chain. Example: with 3 paths, indexes 0, 1 and 2 upload and index 3 posts
		// the photo.
		if (index >= mImagePaths.size()) {
			postTakeBook();
			return;
		}
		try {
			RequestParams params = new RequestParams();
			// The image goes as the multipart field "file" with a generic binary content type.
			params.put("file", new File(mImagePaths.get(index)), "application/octet-stream");
			// Marks the multipart body as repeatable so the client can send it again.
			params.setHttpEntityIsRepeatable(true);
			params.setUseJsonStreamer(false);
			MyProgressDialogUtil.showProgressDialog(this, null, "上传图片中...");
			MyHttpClient.post(this, MyHttpClient.getAbsoluteUrlWithSign(MyHttpClient.BookImgUpload), null,
					params, getResponseHandler_ImgUpload(index));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			MyToast.show_SHORT(this, "图片不存在,请重新选择");
		}
	}

	/**
	 * The handler keeps its own index, so a success knows which image to upload next.
	 */
	private MySimpleJsonHttpResponseHandler<ImgUpload> getResponseHandler_ImgUpload(final int index) {
		return new MySimpleJsonHttpResponseHandler<ImgUpload>(this, ImgUpload.class) {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					ImgUpload errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				// A failure ends the chain: no later image is sent and nothing is posted until the
				// user releases again.
				MyToast.show_SHORT(TakeBookPreviewReleaseActivity.this, "上传图片失败,请重新发布");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ImgUpload imgUpload) {
				super.onSuccess(statusCode, headers, rawJsonResponse, imgUpload);
				// Error "0" 且返回了图片地址才算上传成功
				if (imgUpload != null && "0".equals(imgUpload.getError())
						&& !TextUtils.isEmpty(imgUpload.getImage())) {
					// The server must report Error "0" and a non-empty address. Because uploads
					// run one after another, appending keeps the addresses in path order.
					mImageUrls.add(imgUpload.getImage());
					uploadImage(index + 1);
				} else {
					MyToast.show_SHORT(TakeBookPreviewReleaseActivity.this, "上传图片失败,请重新发布");
				}
			}
		};
	}

	/**
	 * 书拍: 图书、发布人、文字、@的人, 以及上传后的图片地址
	 */
	private PublishTakeBook getPublishTakeBook() {
		PublishTakeBook.BookPhotograph bookPhotograph = new PublishTakeBook.BookPhotograph();
		bookPhotograph.setBookID(mBook.getBookID());
		bookPhotograph.setFromuid(mUid);
		// The text is trimmed and may be empty; images alone are enough to publish.
		bookPhotograph.setPhotoContents(mEdtContent.getText().toString().trim());
		for (StudyBook studyBook : mAtUsers) {
			// Only each @ user's ID is sent; nicknames are for display here only.
			bookPhotograph.getAtUsers().add(new PublishTakeBook.BookPhotograph.AtUser(studyBook.getUserID()));
		}
		ArrayList<PublishTakeBook.MgBookImage> images = new ArrayList<PublishTakeBook.MgBookImage>();
		// One image record per uploaded address, each tied to the same book and to the account
		// token.
		for (String url : mImageUrls) {
			PublishTakeBook.MgBookImage image = new PublishTakeBook.MgBookImage();
			image.setBookID(mBook.getBookID());
			image.setBookImage(url);
			image.setUserID(mUid);
			images.add(image);
		}
		PublishTakeBook publishTakeBook = new PublishTakeBook();
		publishTakeBook.setBookPhotograph(bookPhotograph);
		publishTakeBook.setMgBookImage(images);
		return publishTakeBook;
	}

	private void postTakeBook() {
		try {
			// Gson turns the whole object into JSON, and UTF-8 keeps the Chinese text intact.
			StringEntity entity = new StringEntity(new Gson().toJson(getPublishTakeBook()), "UTF-8");
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
			MyProgressDialogUtil.showProgressDialog(this, null, "发布中...");
			MyHttpClient.post_json(this, MyHttpClient.getAbsoluteUrlWithSign(MyHttpClient.AddBookPhotograph),
					entity, "application/json", getResponseHandler_Publish());
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not reached
			// in practice.
			e.printStackTrace();
		}
	}

	private MySimpleJsonHttpResponseHandler<BaseJsonWithSimpleInfo> getResponseHandler_Publish() {
		return new MySimpleJsonHttpResponseHandler<BaseJsonWithSimpleInfo>(this, BaseJsonWithSimpleInfo.class) {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					BaseJsonWithSimpleInfo errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
				MyToast.show_SHORT(TakeBookPreviewReleaseActivity.this, "发布失败,请检查网络后重新发布");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
					BaseJsonWithSimpleInfo baseJson) {
				super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
				// "10000" is the server's success code. The reply's ID names the new photo and is
				// passed on to the push request.
				if (baseJson != null && "10000".equals(baseJson.getCode())) {
					pushTakeBook(String.valueOf(baseJson.getID()));
					MyToast.show_SHORT(TakeBookPreviewReleaseActivity.this, "发布成功");
					// 选书界面在重新显示时关闭
					RefreshCollection.setCloseSelectActivity(true);
					// RESULT_OK lets the opening screen know a photo was published before this one
					// finishes.
					setResult(RESULT_OK);
					finish();
				} else {
					MyToast.show_SHORT(TakeBookPreviewReleaseActivity.this, "发布失败");
				}
			}
		};
	}

	/**
	 * 通知服务器推送新书拍。本页面随即关闭, 所以请求不挂在本页面上(关闭时会取消本页面的请求)。
	 */
	private void pushTakeBook(String photoId) {
		// The signed address is used as a format pattern whose placeholder takes the photo ID.
		String url = String.format(MyHttpClient.getAbsoluteUrlWithSign(MyHttpClient.GetUserAddBookPhotoPush),
				photoId);
		MyHttpClient.get(getApplicationContext(), url, null, null,
				new MySimpleJsonHttpResponseHandler<BaseJson>(BaseJson.class) {
				});
	}
}
