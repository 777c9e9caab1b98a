/*
 * Lets the user type in a book's details by hand and attach a cropped, compressed cover photo,
 * then submit them as a new book for a shelf or as added details for a book that already exists.
 * onCreate picks the mode from the intent: with a Book extra it fetches the stored details and
 * fills the form from the response; without one it starts from an empty Book. On the done button
 * the fields are copied into mBook. When a cover must be sent, the upload goes first and only its
 * success response starts the JSON post, so a failed upload sends nothing. Camera, gallery, crop,
 * OCR and shelf choice all come back through onActivityResult by request code, and
 * onSaveInstanceState with setDateFromBundle carries the mode flags and field text across
 * recreation.
 */
package com.dorlarel.feimang.activity;

import android.app.AlertDialog;
import android.content.Context;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.Bookshelf;
import com.dorlarel.feimang.bean.ImgUpload;
import com.dorlarel.feimang.bean.PerfectBook;
import com.dorlarel.feimang.bean.PostManualBook;
import com.dorlarel.feimang.bean.PostUserBook;
import com.dorlarel.feimang.bean.Tag;
import com.dorlarel.feimang.iosdialog.ActionSheetDialog;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.FilewrUtils;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.util.RefreshCollection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;

/**
 * Acts as the click listener for the back, done, camera, shelf and three OCR buttons, and as the
 * touch listener for the Summary, Authorintro and Catalog fields so they can scroll inside the
 * page.
 */
public class ManualImportActivity extends MyBaseActivity implements View.OnClickListener, View.OnTouchListener {

    // 电子封面
    private File photographimguri;

    /**
     * Both files live in pictureDir: the first holds the full camera shot or crop result, the
     * second the compressed JPEG that is uploaded. Each new picture overwrites them.
     */
    private String pic_ImgUpload = "ImgUpload.jpg";
    private String pic_ImgUpload_temp = "ImgUploadTemp.jpg";

    /**
     * App-specific external pictures folder, set in onCreate before any image request can run;
     * every image path in this class is resolved against it.
     */
    private File pictureDir;

    // 相机拍照
    private final static int CameraIMG_RequestCode = 0x1a0a;
    // 相册选取
    private final static int MediaIMG_RequestCode = 0x15b3;

    // 照片裁剪
    private final static int CropIMG_RequestCode = 0xdaa;

    /**
     * Holds the account token. It is sent as fromUID in the perfect-book requests and as the token
     * of PostManualBook.
     */
    private String uid;

    /**
     * Request code for SelectMultiShelfActivity; its result carries the chosen tags.
     */
    private static final int TagsLayout = 0x1e61;
    /**
     * Tags sent with PostManualBook. They are filled either from the shelf passed in by the caller
     * (one Tag) or from the shelf picker's result.
     */
    private ArrayList<Tag> tags;

    /**
     * The book being edited. getBookDataFromView copies the form into it, and a successful cover
     * upload replaces its cover with the returned image URL.
     */
    private Book mBook;
    /**
     * Shelf handed in by the caller under "extra"; when it is present the add-to-shelf row is
     * hidden and its tag is used.
     */
    private Bookshelf mBookshelf;
    private boolean IS_UPDATE;			// 是否是去完善资料
    /**
     * Starts true and is set false only when GetPerfectBook returns a book, so a book with no
     * stored details is posted to PostPerfectBook and one that has them to PerfectBookUpdate.
     */
    private boolean IS_FIRST_UPDATE = true; // 为true时调用PostPerfectBook接口，否则调用PerfectBookUpdate接口
    /**
     * Set by a new cover picture or by the first field in getBookDataFromView that differs from
     * mBook; once true it stays true for the life of the activity.
     */
    private boolean isDataDirty;			// 提交完善时；进行判断用户是否做了最终的修改, 是否请求提交完善资料的接口

    private static final int OCR_RequestCode = 0x115C;			// 文字识别的请求码
    private static final int Photogallery = 0x00000a16;			// 相册
    /**
     * Set by the OCR button just before the source sheet opens, and set back to null after the
     * recognized text is written into it.
     */
    private EditText targetEdit;								// 和拍照 相册 点击对应的输入框对应
    /**
     * In update mode it starts as the server cover URL. After a new picture it is the local
     * compressed file path, so comparing it with mBook.getCover() tells whether a new cover needs
     * uploading.
     */
    private String imagePath;									// 电子封面地址

    public static final int RequestCode = 0x303b;

    /**
     * The index passed to onClick follows the order of addSheetItem, so 1 is the camera and 2 the
     * gallery. Both open ConfirmOCRResultActivity with the chosen source, and its text comes back
     * under OCR_RequestCode.
     */
    ActionSheetDialog.OnSheetItemClickListener ocrSheetListener = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            switch (which) {
                // 相机拍摄
                case 1:
                    Intent ocr_item1 = new Intent(ManualImportActivity.this,
                            ConfirmOCRResultActivity.class);
                    ocr_item1.putExtra("extra", ConfirmOCRResultActivity.CameraIMG_RequestCode);
                    startActivityForResult(ocr_item1, OCR_RequestCode);
                    break;
                // 相册选择
                case 2:
                    Intent ocr_item2 = new Intent(ManualImportActivity.this,
                            ConfirmOCRResultActivity.class);
                    ocr_item2.putExtra("extra", ConfirmOCRResultActivity.MediaIMG_RequestCode);
                    startActivityForResult(ocr_item2, OCR_RequestCode);
                    break;
            }
        }
    };
    // 显示识别内容 dialog
    public void displayActionSheetDialog_Img() {
        // Callers set targetEdit before calling this, because the OCR result is written into
        // whatever field targetEdit holds when it returns.
        new ActionSheetDialog(this).builder().setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, ocrSheetListener)
                .addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue, ocrSheetListener)
                .show();
    }

    /**
     * Decodes the source scaled down to the screen size and rewrites it as a JPEG in pictureDir
     * under filename, replacing any earlier file. The bitmap is recycled in finally, so it must
     * not be used after this returns.
     */
    private void compressImage(File photographimguri, String filename) {
    	Bitmap bm = MyApplicationUtil.optimizeBitmap(photographimguri.getPath(), MyApplicationUtil.getScreenWidth(), MyApplicationUtil.getScreenHeight());
    	FileOutputStream fos = null;
    	try{
    		File file = new File(pictureDir, filename);
    		fos = new FileOutputStream(file);
    		// Quality 70 on the 0–100 JPEG scale keeps the uploaded cover small.
    		bm.compress(Bitmap.CompressFormat.JPEG, 70, fos);
    		fos.flush();
    		fos.close();
    	}catch(Exception e){
			e.printStackTrace();
    	}finally{
    		try {
    			if(fos!=null){
    				fos.close();
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		if(bm!=null){
				bm.recycle();
			}
    	}
		
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful returns are handled; a cancelled camera, crop, OCR or shelf screen
        // leaves every field as it was.
        if (resultCode == RESULT_OK)  {
            switch (requestCode) {
                // The camera was started with EXTRA_OUTPUT pointing at pic_ImgUpload, so the shot
                // is already on disk and data is not read here.
                case CameraIMG_RequestCode:
                    // The camera wrote its full image to this file through EXTRA_OUTPUT. The crop
                    // returns with request code CropIMG_RequestCode.
                    photographimguri = new File(pictureDir, pic_ImgUpload);
                    // The same URI is used as crop input and output, so the crop overwrites the
                    // camera shot in place.
                    FilewrUtils.cropImageUri2(ManualImportActivity.this,
                            Uri.fromFile(photographimguri), Uri.fromFile(photographimguri), CropIMG_RequestCode);
                    break;
                case CropIMG_RequestCode:// 裁剪后传回来的
                    // Both camera and gallery paths end here, and at this point photographimguri
                    // points at the cropped file in pictureDir.
                    compressImage(photographimguri, pic_ImgUpload_temp);
                    // Preview decoded to fit 94 by 128 dp, converted to pixels, which keeps the
                    // shown bitmap near the ImageView's size.
                    Bitmap bitmap = MyApplicationUtil.optimizeBitmap(photographimguri.getPath(), MyApplicationUtil.dp2px(94.0f), MyApplicationUtil.dp2px(128.0f));
                    ImageView cover = (ImageView) findViewById(R.id.cover);
                    cover.setImageBitmap(bitmap);	// 显示电子封面
                    
                    // imagePath is a local path and mBook's cover is a server URL or null, so in
                    // practice any new picture marks the data as changed.
                    imagePath = new File(pictureDir, pic_ImgUpload_temp).getPath();
                    if(!imagePath.equals(mBook.getCover())){
                    	isDataDirty = true;
                    }
                    
                    break;

                // The picked item arrives as a content URI. It is turned into a file path and then
                // back into a content URI for the crop screen.
                case MediaIMG_RequestCode:
                    String path = null;
                    // Reads the DATA column, the file path of the picked image; when the resolver
                    // gives no cursor, the URI's own path is used instead.
                    Cursor cursor = this.managedQuery(data.getData(),
                            new String[] { MediaStore.Images.ImageColumns.DATA },
                            null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                    } else {
                        path = data.getData().getPath();
                    }
                    // Without a path nothing can be cropped, so the user is told and the request
                    // ends here.
                    if (path == null) {
                        Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    photographimguri = new File(path);

                    Log.i("TAKE_BIG_PICTURE", "相册获取: data = " + path);

                    // Gives the crop screen a content URI for the picked file; photographimguri is
                    // then pointed at the output file.
                    Uri uri = FilewrUtils.getImageContentUri(ManualImportActivity.this,
                            photographimguri);

                    // Gallery picks are also cropped and come back through the
                    // CropIMG_RequestCode case, like camera shots. The crop is written to the
                    // camera's file, so the picked picture is left as it was.
                    photographimguri = new File(pictureDir, pic_ImgUpload);
                    // The result comes back as CropIMG_RequestCode and is compressed there, the
                    // same as a camera shot.
                    FilewrUtils.cropImageUri2(ManualImportActivity.this, uri, Uri.fromFile(photographimguri), CropIMG_RequestCode);
                    break;
                // Same steps as the crop case, minus the crop: compress the current
                // photographimguri into the upload file, preview it and mark the data changed when
                // the path differs from the stored cover.
                case Photogallery:		// 选取相册图片
                    compressImage(new File(photographimguri.getPath()), pic_ImgUpload_temp);
                    Bitmap bm = MyApplicationUtil.optimizeBitmap(photographimguri.getPath(), MyApplicationUtil.dp2px(94.0f), MyApplicationUtil.dp2px(128.0f));
                    ((ImageView) findViewById(R.id.cover)).setImageBitmap(bm);

                    imagePath = new File(pictureDir, pic_ImgUpload_temp).getPath();
                    if(!imagePath.equals(mBook.getCover())){
                    	isDataDirty = true;
                    }
                    break;
                // The recognized text replaces the field chosen by the OCR button. targetEdit is
                // then cleared, so a later result without a new button press is dropped. Empty
                // text leaves the field and targetEdit as they were.
                case OCR_RequestCode:

                    String ocrText = data.getStringExtra("extra");
                    if(!TextUtils.isEmpty(ocrText) && targetEdit != null){
                        targetEdit.setText(ocrText);
                        targetEdit=null;
                    }

                    break;
                // The shelf picker returns a PostUserBook whose tags replace the current list;
                // their names are joined with a space after each, for example tags A and B show as
                // "A B ".
                case TagsLayout:
                    try {
                        PostUserBook postUserBook = (PostUserBook) data.getSerializableExtra("extra");
                        this.tags = postUserBook.getTags();
                        StringBuilder sb = new StringBuilder();
                        for (Tag tag : tags) {
                            sb.append(tag.getTagName()).append(" ");
                        }
                        TextView tv_tagname = (TextView) findViewById(R.id.Tags);
                        tv_tagname.setText(sb);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:

                    break;
            }
        }
    }

    /**
     * Item 1 starts the camera and item 2 the gallery through imageSheetListener.
     */
    private void showActionSheetDialog() {
        new ActionSheetDialog(this).builder().setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, imageSheetListener)
                .addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Blue, imageSheetListener)
                .show();
    }

    /**
     * Stores the mode flags, the account token, both image locations, the shelf and the raw text
     * of every form field, so a recreated activity can restore them without asking the server
     * again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("book", mBook);
        outState.putBoolean("IS_UPDATE", IS_UPDATE);
        outState.putBoolean("IS_FIRST_UPDATE", IS_FIRST_UPDATE);
        outState.putString("uid", uid);
        outState.putString("imagePath", imagePath);
        outState.putSerializable("photographimguri", photographimguri);
        outState.putString("BookName", ((TextView) findViewById(R.id.BookName)).getText().toString());
        outState.putString("Author", ((TextView) findViewById(R.id.Author)).getText().toString());
        outState.putString("Publisher", ((TextView) findViewById(R.id.Publisher)).getText().toString());
        outState.putString("ISBN", ((TextView) findViewById(R.id.ISBN)).getText().toString());
        outState.putString("Price", ((TextView) findViewById(R.id.Price)).getText().toString());
        outState.putString("Authorintro", ((TextView) findViewById(R.id.Authorintro)).getText().toString());
        outState.putString("Catalog", ((TextView) findViewById(R.id.Catalog)).getText().toString());
        outState.putString("Summary", ((TextView) findViewById(R.id.Summary)).getText().toString());
        outState.putString("PubDate", ((TextView) findViewById(R.id.PubDate)).getText().toString());
        // tags are rebuilt from this shelf in setDateFromBundle.
        outState.putSerializable("mBookshelf", mBookshelf);
    };

    /**
     * The branch below runs only on a fresh start; a recreated activity restores from the bundle
     * and fetches nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manualimport);
        isDataDirty = false;

        // Must be set before anything that reads or writes image files, including restore from the
        // bundle.
        pictureDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        if (savedInstanceState != null) {
            setDateFromBundle(savedInstanceState);
        } else {
            // get data
            getData();

            // Update mode fills the form only after the server answers, in the GetPerfectBook
            // success handler; new-book mode just sets up the views.
            if (IS_UPDATE) {
                // 完善资料，获取数据
                getPerfectBook();
            } else {
                // init views
                initContentView();
            }
        }
    }

    /**
     * Reverses onSaveInstanceState key by key; the keys must stay the same in both methods.
     */
    private void setDateFromBundle(Bundle bundleData) {
        mBook = (Book) bundleData.getSerializable("book");
        IS_UPDATE = bundleData.getBoolean("IS_UPDATE");
        IS_FIRST_UPDATE = bundleData.getBoolean("IS_FIRST_UPDATE");
        uid = bundleData.getString("uid");
        imagePath = bundleData.getString("imagePath");
        photographimguri = (File) bundleData.getSerializable("photographimguri");
        mBookshelf = (Bookshelf) bundleData.getSerializable("mBookshelf");

        // 将数据回显
        ((TextView) findViewById(R.id.BookName)).setText(bundleData.getString("BookName"));
        ((TextView) findViewById(R.id.Author)).setText(bundleData.getString("Author"));
        ((TextView) findViewById(R.id.Publisher)).setText(bundleData.getString("Publisher"));
        ((TextView) findViewById(R.id.ISBN)).setText(bundleData.getString("ISBN"));
        ((TextView) findViewById(R.id.Price)).setText(bundleData.getString("Price"));
        ((TextView) findViewById(R.id.Authorintro)).setText(bundleData.getString("Authorintro"));
        ((TextView) findViewById(R.id.Catalog)).setText(bundleData.getString("Catalog"));
        ((TextView) findViewById(R.id.Summary)).setText(bundleData.getString("Summary"));
        ((TextView) findViewById(R.id.PubDate)).setText(bundleData.getString("PubDate"));

        if (mBookshelf != null) {
            findViewById(R.id.addshelf).setVisibility(View.GONE);

            ((TextView) findViewById(R.id.Tags)).setText(mBookshelf.getTagName());
            // The single Tag is built from the shelf, with its UTID used as both TagID and UTID,
            // the same as in initContentView.
            Tag tag = new Tag();
            tag.setSeq(mBookshelf.getSeq());
            tag.setTagID(mBookshelf.getUTID());
            tag.setTagName(mBookshelf.getTagName());
            tag.setUTID(mBookshelf.getUTID());
            tags = new ArrayList<Tag>();
            tags.add(tag);
        }

        // In update mode the shelf rows are hidden, because only the book's details are sent and
        // no shelf is chosen.
        if (IS_UPDATE) {
            findViewById(R.id.TagsLayout).setVisibility(View.GONE);
            findViewById(R.id.addshelf).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.title)).setText("完善资料");
        }

    }

    private void getPerfectBook() {
        // Fills %1$s with the token and %2$s with the book id after the signed URL is built, so
        // the query values must be added here in this order.
        String url = String.format(MyHttpClient.getAbsoluteUrlWithSign("/api/FM_Book/GetPerfectBook?fromUID=%1$s&bookid=%2$s"), uid, mBook.getBookID());
        MyHttpClient.get(ManualImportActivity.this, url, null, null, responseHandler_getPerfectBook());
    }

    /**
     * Shows the progress dialog as soon as the handler is created, that is before the GET is sent.
     */
    private MySimpleJsonHttpResponseHandler<PerfectBook> responseHandler_getPerfectBook() {
        // 显示 提示dialog
        MyProgressDialogUtil.showProgressDialog(ManualImportActivity.this, null, null);
        return new MySimpleJsonHttpResponseHandler<PerfectBook>(this, PerfectBook.class) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonData, PerfectBook response) {
                super.onSuccess(statusCode, headers, rawJsonData, response);
                // With no stored book the intent's book stays in mBook and IS_FIRST_UPDATE stays
                // true, so submission goes to PostPerfectBook. In both cases the form is filled
                // from mBook afterwards.
                if(response.getBook() != null){
                    mBook = response.getBook();
                    imagePath = mBook.getCover();
                    IS_FIRST_UPDATE = false;
                }

                initContentView_WithBook();
            };

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
            }
        };
    }

    /**
     * A Book under "extra_second" switches on update mode; with none, a blank Book is created so
     * getBookDataFromView always has an object to fill.
     */
    private void getData() {
        mBook = (Book) getIntent().getSerializableExtra("extra_second");
        uid = MyApplicationUtil.getMyFeimangAccount().getToken();
        if (mBook == null) {
            mBook = new Book();
            IS_UPDATE = false;
        } else {
            IS_UPDATE = true;
        }

        // The shelf is read in both modes, but only new-book mode shows it.
        mBookshelf = (Bookshelf) getIntent().getSerializableExtra("extra");
    }

    /**
     * Sets up new-book mode: a shelf from the caller is applied only when it has a tag name;
     * otherwise the user must pick a shelf through the add-to-shelf button.
     */
    private void initContentView() {
        if (mBookshelf != null) {
            if (mBookshelf.getTagName() != null) {
                findViewById(R.id.addshelf).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.Tags)).setText(mBookshelf.getTagName());

                Tag tag = new Tag();
                tag.setSeq(mBookshelf.getSeq());
                tag.setTagID(mBookshelf.getUTID());
                tag.setTagName(mBookshelf.getTagName());
                tag.setUTID(mBookshelf.getUTID());
                tags = new ArrayList<Tag>();
                tags.add(tag);
            }
        }

        // Lets these multi-line fields scroll inside the page; see onTouch.
        findViewById(R.id.Summary).setOnTouchListener(this);
        findViewById(R.id.Authorintro).setOnTouchListener(this);
        findViewById(R.id.Catalog).setOnTouchListener(this);
    }

    /**
     * Fills the form from mBook for update mode and hides the shelf rows. Any exception is caught
     * and printed, which can leave the form partly filled.
     */
    private void initContentView_WithBook() {
        try {
            findViewById(R.id.TagsLayout).setVisibility(View.GONE);
            findViewById(R.id.addshelf).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.Summary_Notice)).setText("内容简介");
            ((TextView) findViewById(R.id.Authorintro_Notice)).setText("作者简介");
            ((TextView) findViewById(R.id.Catalog_Notice)).setText("图书目录");

            ((TextView) findViewById(R.id.title)).setText("完善资料");

            // 电子封面
            final ImageView cover = (ImageView) findViewById(R.id.cover);

            // ImageLoader loads the cover URL into the ImageView without blocking.
            ImageLoader.getInstance().displayImage(mBook.getCover(), cover);
            
            // Matching imagePath to the stored cover makes postPerfectBook skip the upload while
            // the cover is unchanged.
            imagePath = mBook.getCover();
            
            ((TextView) findViewById(R.id.BookName)).setText(mBook.getBookName());
            ((TextView) findViewById(R.id.Author)).setText(mBook.getAuthor());
            ((TextView) findViewById(R.id.Publisher)).setText(mBook.getPublisher());
            ((TextView) findViewById(R.id.ISBN)).setText(mBook.getISBN());
            ((TextView) findViewById(R.id.Price)).setText(mBook.getPrice());
            ((TextView) findViewById(R.id.Authorintro)).setText(mBook.getAuthorintro());
            ((TextView) findViewById(R.id.Catalog)).setText(mBook.getCatalog());
            ((TextView) findViewById(R.id.Summary)).setText(mBook.getSummary());
            ((TextView) findViewById(R.id.PubDate)).setText(mBook.getPubDate());


            findViewById(R.id.Summary).setOnTouchListener(this);
            findViewById(R.id.Authorintro).setOnTouchListener(this);
            findViewById(R.id.Catalog).setOnTouchListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each of the three long fields: while its text can scroll, the parent is asked not to
     * take the touch, so dragging moves the text and not the page; on finger-up the parent gets
     * touches back. Returning false leaves normal EditText handling (cursor, selection) in place.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (v.getId() == R.id.Summary) {
            if (canVerticalScroll((EditText) v)) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }

        if (v.getId() == R.id.Authorintro) {
            if (canVerticalScroll((EditText) v)) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }

        if (v.getId() == R.id.Catalog) {
            if (canVerticalScroll((EditText) v)) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    // Only the Catalog field also drops focus and hides the keyboard when the
                    // finger lifts.
                    v.clearFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }


        return false;
    }

    /**
     * Works out whether the text is taller than the visible area, using the gap between the text
     * layout height and the height inside the paddings.
     */
    private boolean canVerticalScroll(EditText editText) {
        // scrollY 是 0 - (scrollRange - scrollExtent), 更像是一个可以伸缩的长条区域
        int scrollY = editText.getScrollY();				// 被隐藏的大小/高度
        int scrollRange = editText.getLayout().getHeight();	// 整个textView总高度 > display中显示的高度
        // Example: layout height 600, view 300, paddings 20 and 20 give an extent of 260 and a
        // difference of 340. At scrollY 0 the result is 0 < 339, true; at 340 it is 340 > 0, true.
        // Short text such as difference -100 at scrollY 0 gives false.
        int scrollExtent = editText.getHeight()				// 当前display中显示的高度
                - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();// 文字在EditText内上下的padding
        //scrollRange - scrollExtent 等于0表示 textView总高度 = display中显示的高度
        int scrollDifference = scrollRange - scrollExtent;

        // Equal heights mean nothing to scroll. When the difference is 1 and scrollY is 0, the
        // final test is also false because of the minus one.
        if (scrollDifference == 0) {
            return false;
        }

        // 以防万一减1
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }

    // 完善资料和更新资料
    protected void PostPerfectBookOrUpdate() {
        // Stamps the book with the token and status "1" and wraps it in a PerfectBook for the JSON
        // body; mBook must already hold the form values and, if a new cover was uploaded, its URL.
        mBook.setFromUID(uid);
        mBook.setStatus("1");
        PerfectBook pb = new PerfectBook();
        pb.setBook(mBook);

        // The two branches differ only in the endpoint: PostPerfectBook when the server held no
        // details, PerfectBookUpdate otherwise.
        if (IS_FIRST_UPDATE) {
            String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_Book/PostPerfectBook");
            try {
                // The UTF-8 body and JSON content type keep the Chinese text in the fields intact.
                StringEntity entity = new StringEntity(new Gson().toJson(pb), "UTF-8");
                entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, RequestParams.APPLICATION_JSON));
                MyHttpClient.post_json(this, url, entity, null, getResponseHandler_PerfectBookOrUpdate());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_Book/PerfectBookUpdate");
            try {
                StringEntity entity = new StringEntity(new Gson().toJson(pb), "UTF-8");
                entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, RequestParams.APPLICATION_JSON));
                MyHttpClient.post_json(this, url, entity, null, getResponseHandler_PerfectBookOrUpdate());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shows the progress dialog at creation, before the POST goes out.
     */
    private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_PerfectBookOrUpdate() {
        // 显示 提示dialog
        MyProgressDialogUtil.showProgressDialog(this, null, null);

        MySimpleJsonHttpResponseHandler<BaseJson> responseHandler = new MySimpleJsonHttpResponseHandler<BaseJson>(this, BaseJson.class) {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, String rawJsonData, BaseJson errorResponse) {
                super.onFailure(statusCode, headers, error, rawJsonData, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonData, BaseJson response) {
                super.onSuccess(statusCode, headers, rawJsonData, response);
                // Code "10000" means success and returns RESULT_OK to the caller. Any other code
                // shows a toast, and both cases close the screen through onBackPressed.
                if ("10000".equals(response.getCode())) {
                    setResult(RESULT_OK);
                } else {
                    Toast.makeText(ManualImportActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                }
                onBackPressed();
            }
        };
        return responseHandler;
    }

    /**
     * isPostManualBook selects what runs after the cover upload: true posts a new book to a shelf,
     * false posts the book details. The dialog shown here can be cancelled by the user.
     */
    private MySimpleJsonHttpResponseHandler<ImgUpload> getResponseHandler(
            final boolean isPostManualBook) {

        // 显示 提示dialog
        MyProgressDialogUtil.showProgressDialog(this, null,
                "上传图片中...", true, true);

        MySimpleJsonHttpResponseHandler<ImgUpload> responseHandler = new MySimpleJsonHttpResponseHandler<ImgUpload>(
                ManualImportActivity.this, ImgUpload.class) {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable error, String rawJsonData, ImgUpload errorResponse) {
                super.onFailure(statusCode, headers, error, rawJsonData,
                        errorResponse);
                if(rawJsonData != null) {
                    Log.i("devuser", "rawJsonData:" + rawJsonData);
                }
                Toast.makeText(ManualImportActivity.this,
                        "上传图片失败,请重新点击完成按钮。", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String rawJsonData, ImgUpload response) {

                super.onSuccess(statusCode, headers, rawJsonData, response);

                // Stays false unless the follow-up request was started. When it is false, the
                // upload dialog is dismissed here and the user is asked to press done again.
                boolean submitted = false;
                try {
                    // Only error "0" with a non-empty image URL continues. A non-numeric or null
                    // error makes valueOf throw; that is caught, and the upload is reported as
                    // failed.
                    if (Integer.valueOf(response.getError()) == 0) {
                        if (!TextUtils.isEmpty(response.getImage())) {
                            // From here on mBook carries the server URL, not the local file path,
                            // so the following post sends the uploaded cover.
                            mBook.setCover(response.getImage());
                            mBook.setImgFlg(response.getImgflg());

                            // tags may be null when no shelf was chosen; it is sent as it is.
                            if (isPostManualBook) {
                            	PostManualBook pmb = new PostManualBook();
                                pmb.setToken(uid);
                                pmb.setBook(mBook);
                                pmb.setTags(tags);
                                PostManualBook(pmb);
                            } else {
                                // 完善资料和更新资料
                                PostPerfectBookOrUpdate();
                            }
                            Toast.makeText(ManualImportActivity.this, "上传图片成功", Toast.LENGTH_SHORT).show();
                            submitted = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!submitted) {
                    MyProgressDialogUtil.dismissDialog();
                    Toast.makeText(ManualImportActivity.this,
                            "上传图片失败,请重新点击完成按钮。", Toast.LENGTH_SHORT).show();
                }
            }
        };

        return responseHandler;
    }

    /**
     * Third step of new-book submission, run only after the cover upload succeeded; the body is
     * PostManualBook as UTF-8 JSON.
     */
    private void PostManualBook(PostManualBook pmb) {

        // 显示 提示dialog
        MyProgressDialogUtil.showProgressDialog(this, null, "提交数据中…");

        try {
            StringEntity entity = new StringEntity(new Gson().toJson(pmb), "UTF-8");
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, RequestParams.APPLICATION_JSON));
            // Unlike PostPerfectBookOrUpdate, this call also passes the JSON content type as an
            // argument.
            MyHttpClient.post_json(
                    this,
                    MyHttpClient
                    .getAbsoluteUrlWithSign("/api/FM_Book/PostManualBook"),
                    entity,
                    RequestParams.APPLICATION_JSON,
                    getResponseHandler_PostManualBook());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On code "10000" it sets the static RefreshHomeActivity flag so the home screen reloads,
     * returns RESULT_OK and finishes. Other codes only show a toast and leave the form open for
     * another try.
     */
    private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_PostManualBook() {

        MySimpleJsonHttpResponseHandler<BaseJson> responseHandler = new MySimpleJsonHttpResponseHandler<BaseJson>(
                ManualImportActivity.this, BaseJson.class) {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable error, String rawJsonData, BaseJson errorResponse) {
                super.onFailure(statusCode, headers, error, rawJsonData,
                        errorResponse);
                Toast.makeText(ManualImportActivity.this, "放入书房失败",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String rawJsonData, BaseJson baseJson) {
                super.onSuccess(statusCode, headers, rawJsonData, baseJson);

                // Dismisses the dialog before reading the code, so it closes on both outcomes.
                MyProgressDialogUtil.dismissDialog();

                if("10000".equals(baseJson.getCode())) {

                    Toast.makeText(ManualImportActivity.this, "成功", Toast.LENGTH_SHORT)
                            .show();

                    // 标记刷新
                    RefreshCollection.RefreshHomeActivity = true;

                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(ManualImportActivity.this, "放入书房失败",
                            Toast.LENGTH_SHORT).show();
                }

            }
        };


        return responseHandler;
    }

    /**
     * Pressing done submits only when getBookDataFromView accepts the form; its dialogs explain
     * any refusal.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.compete:

                if (getBookDataFromView()) {
                    // 完善资料和更新资料
                    if (IS_UPDATE) {
                        postPerfectBook();
                    } else {
                        postManualBook();
                    }
                }
                break;
            case R.id.camera:		// 上传图片
                showActionSheetDialog();
                break;
            case R.id.addshelf:		// 添加到书架
            	// The typed ISBN is copied into mBook first, so the shelf screen receives it
            	// before done is pressed.
            	mBook.setISBN(((TextView) findViewById(R.id.ISBN)).getText().toString().trim());
                Intent intent = new Intent(this, SelectMultiShelfActivity.class);
                intent.putExtra("extra", mBook);
                startActivityForResult(intent, TagsLayout);
                break;
            case R.id.btn_OCR_sn:
                targetEdit = (EditText) findViewById(R.id.Summary);
                displayActionSheetDialog_Img();
                break;
            case R.id.btn_OCR_an:
                targetEdit = (EditText) findViewById(R.id.Authorintro);
                displayActionSheetDialog_Img();
                break;
            case R.id.btn_OCR_cn:
                targetEdit = (EditText) findViewById(R.id.Catalog);
                // Set only for the Catalog button; the flag is static on ConfirmOCRResultActivity,
                // and nothing here sets it back.
                ConfirmOCRResultActivity.isMulujin = true;
                displayActionSheetDialog_Img();
                break;
        }
    }

    // 完善资料和更新资料
    private void postPerfectBook() {
        // With no change detected, the user chooses to keep editing, which only closes the dialog,
        // or to leave through onBackPressed; nothing is sent either way.
        if(!isDataDirty) {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("您没有对本书资料做任何修改，是否需要继续修改？")
                    .setNegativeButton("继续修改", null)
                    .setPositiveButton("下次再说", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            onBackPressed();
                        }
                    })
                    .create()
                    .show();

            return;
        }

        // TextUtils.equals treats two nulls as equal. A different imagePath means a new local
        // picture, which is uploaded first and then posted through getResponseHandler(false); an
        // unchanged cover is posted right away.
        if(!TextUtils.equals(imagePath, mBook.getCover())){
        	try {
    			File file = new File(pictureDir, pic_ImgUpload_temp);
    			RequestParams rp = new RequestParams();
    			// The compressed temp file is sent as the multipart part "file".
    			rp.put("file", file, "application/octet-stream");	// 图片
    			// A repeatable entity lets the HTTP client send the body again if it retries.
    			rp.setHttpEntityIsRepeatable(true);
    			// With the JSON streamer off, the request is built as multipart, which a file part
    			// needs.
    			rp.setUseJsonStreamer(false);
    			MyHttpClient.post(this, MyHttpClient.getAbsoluteUrlWithSign("/api/FM_Comm/UserBookCoverUpload"),  null, rp, getResponseHandler(false)); 
    		} catch (Exception e) {
    			e.printStackTrace();
    			
    		}
        }else{
        	PostPerfectBookOrUpdate();
        }

    }

    /**
     * Copies the form into mBook and returns false only when a required field is empty. New-book
     * mode checks name, author, publisher, cover and date in that order and stops at the first
     * empty one. Update mode requires nothing and instead works out isDataDirty.
     */
    private boolean getBookDataFromView() {
        // 完善资料和更新资料
        if (!IS_UPDATE) {
            String BookName = ((EditText) findViewById(R.id.BookName)).getText().toString().trim();
            if (TextUtils.isEmpty(BookName)) {
                showAlertDialog("温馨提示", "书名不能为空", "确定");
                return false;
            }
            mBook.setBookName(BookName);

            String Author = ((EditText) findViewById(R.id.Author)).getText().toString().trim();
            if (TextUtils.isEmpty(Author)) {
                showAlertDialog("温馨提示", "作者名不能为空", "确定");
                return false;
            }
            mBook.setAuthor(Author);

            String Publisher = ((EditText) findViewById(R.id.Publisher)).getText().toString().trim();
            if (TextUtils.isEmpty(Publisher)) {
                showAlertDialog("温馨提示", "出版社不能为空", "确定");
                return false;
            }
            mBook.setPublisher(Publisher);

            // Only imagePath is checked here; the file itself is read when postManualBook uploads
            // it.
            if(TextUtils.isEmpty(imagePath)){
            	showAlertDialog("温馨提示", "图书封面不能为空", "确定");
            	return false;
            }
            
            String PubDate = ((EditText) findViewById(R.id.PubDate)).getText().toString().trim();
            if (TextUtils.isEmpty(PubDate)) {
                showAlertDialog("温馨提示", "图书出版日期不能为空", "确定");
                return false;
            }
            mBook.setPubDate(PubDate);

        } else {
        	// Each comparison runs only while isDataDirty is still false, but every value is still
        	// copied into mBook.
        	String BookName = ((EditText) findViewById(R.id.BookName)).getText().toString().trim();
        	// 还没有进行修改 才判断 并改变标志位
        	if(!isDataDirty) {	
        		// Both sides are trimmed and a null stored value counts as "", so a stored null
        		// with an empty field, or "abc" against " abc ", is not a change.
        		isDataDirty = !BookName.equals((mBook.getBookName() == null ? "" : mBook.getBookName().trim()));
        	}
            mBook.setBookName(BookName);

            String Author = ((EditText) findViewById(R.id.Author)).getText().toString().trim();
            // 还没有进行修改 才判断 并改变标志位
            if(!isDataDirty) {	
            	isDataDirty = !Author.equals((mBook.getAuthor() == null ? "" : mBook.getAuthor().trim()));
        	}
            mBook.setAuthor(Author);

            String Publisher = ((EditText) findViewById(R.id.Publisher)).getText().toString().trim();
            // 还没有进行修改 才判断 并改变标志位
            if(!isDataDirty) {	
            	isDataDirty = !Publisher.equals((mBook.getPublisher() == null ? "" : mBook.getPublisher().trim()));
        	}
            mBook.setPublisher(Publisher);

            String PubDate = ((EditText) findViewById(R.id.PubDate)).getText().toString().trim();
            // 还没有进行修改 才判断 并改变标志位
            if(!isDataDirty) {	
            	isDataDirty = !PubDate.equals((mBook.getPubDate() == null ? "" : mBook.getPubDate().trim()));
        	}
            mBook.setPubDate(PubDate);
        }

        // The fields from here on are handled the same way in both modes; in new-book mode the
        // dirty flag they set is not read.
        String ISBN = ((EditText) findViewById(R.id.ISBN)).getText().toString().trim();
        // 还没有进行修改 才判断 并改变标志位
        if(!isDataDirty) {	
        	isDataDirty = !ISBN.equals((mBook.getISBN() == null ? "" : mBook.getISBN().trim()));
    	}
        mBook.setISBN(ISBN);

        String Price = ((EditText) findViewById(R.id.Price)).getText().toString().trim();
        // 还没有进行修改 才判断 并改变标志位
        if(!isDataDirty) {	
        	isDataDirty = !Price.equals((mBook.getPrice() == null ? "" : mBook.getPrice().trim()));
    	}
        mBook.setPrice(Price);

        String Authorintro = ((EditText) findViewById(R.id.Authorintro)).getText().toString().trim();
        // 还没有进行修改 才判断 并改变标志位
        if(!isDataDirty) {	
        	isDataDirty = !Authorintro.equals((mBook.getAuthorintro() == null ? "" : mBook.getAuthorintro().trim()));
    	}
        mBook.setAuthorintro(Authorintro);

        String Catalog = ((EditText) findViewById(R.id.Catalog)).getText().toString().trim();
        // 还没有进行修改 才判断 并改变标志位
        if(!isDataDirty) {	
        	isDataDirty = !Catalog.equals((mBook.getCatalog() == null ? "" : mBook.getCatalog().trim()));
    	}
        mBook.setCatalog(Catalog);

        String Summary = ((EditText) findViewById(R.id.Summary)).getText().toString().trim();
        // 还没有进行修改 才判断 并改变标志位
        if(!isDataDirty) {	
        	isDataDirty = !Summary.equals((mBook.getSummary() == null ? "" : mBook.getSummary().trim()));
    	}
        mBook.setSummary(Summary);

        // Reaching here means every required field was present, or the book is in update mode.
        return true;
    }

    /**
     * 温馨提示 对话框
     * @param message
     */
    public void showAlertDialog(String title, String message, String but_text) {
        // The single button only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(but_text, null)
                .create()
                .show();
    }

    /**
     * First step of new-book submission: uploads the compressed cover, and
     * getResponseHandler(true) posts the book once the upload succeeds. Exceptions while building
     * the request are caught and printed, and then nothing is sent.
     */
    private void postManualBook() {
    	
        try {
			// The temp file exists only after a picture went through compressImage;
			// getBookDataFromView checks only imagePath.
			File file = new File(pictureDir, pic_ImgUpload_temp);
			RequestParams rp = new RequestParams();
			rp.put("file", file, "application/octet-stream");	// 图片
			rp.setHttpEntityIsRepeatable(true);
			rp.setUseJsonStreamer(false);
			MyHttpClient.post(this, MyHttpClient.getAbsoluteUrlWithSign("/api/FM_Comm/UserBookCoverUpload"),  null, rp, getResponseHandler(true)); 
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    }

    /**
     * Index 1 is the camera and 2 the gallery, in the order the items are added in
     * showActionSheetDialog.
     */
    private ActionSheetDialog.OnSheetItemClickListener imageSheetListener = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            switch (which) {
                // 相机拍摄
                case 1:
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera saves straight to pic_ImgUpload, which is why the result case
                    // rebuilds the file from pictureDir and not from data.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pictureDir, pic_ImgUpload)));
                    startActivityForResult(intent, CameraIMG_RequestCode);
                    break;
                // 相册选择
                case 2:
                    // Picks from external storage images; the result is handled under
                    // MediaIMG_RequestCode.
                    Intent intent2 = new Intent(Intent.ACTION_PICK);
                    intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent2, MediaIMG_RequestCode);
                    break;
            }
        }
    };

}
