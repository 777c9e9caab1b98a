/*
 * Shows a bottom sheet of actions for one bookshelf tag of BookshelfManageActivity: delete,
 * rename, toggle privacy and cancel. The two-argument constructor stores the tag in the arguments
 * Bundle, and onCreateDialog reads it back from there together with the host activity. Each click
 * dismisses the sheet. Delete and rename are then handed to the activity. The privacy toggle stays
 * here in changeTagStatus, which posts the flipped tag to the server and, on success, flips the
 * tag object and refreshes the activity's adapter.
 */
package com.dorlarel.feimang.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.BookshelfManageActivity;
import com.dorlarel.feimang.adapter.BaseAdapter_BookshelfManagement;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.BookTag;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.umeng.socialize.utils.Log;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class BookShelfManagementDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Host whose adapter is refreshed after a successful privacy change.
     */
    private BookshelfManageActivity mActivity;
    /**
     * onCreateDialog replaces this with the tag read from the arguments, so later changes go to
     * that object.
     */
    private BookTag mBookTag;

    /**
     * With this constructor both fields stay null until onCreateDialog fills them.
     */
    public BookShelfManagementDialogFragment() {
    }

    /**
     * The key "extra" must match the one onCreateDialog reads, or mBookTag comes back null.
     */
    public BookShelfManagementDialogFragment(BookshelfManageActivity activity, BookTag bookTag) {
        mActivity = activity;
        mBookTag = bookTag;
        Bundle args = new Bundle();
        args.putSerializable("extra", bookTag);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A recreated dialog is built with the no-argument constructor, so its activity and tag
        // are taken here.
        mActivity = (BookshelfManageActivity) getActivity();
        mBookTag = (BookTag) getArguments().getSerializable("extra");

        super.onCreateDialog(savedInstanceState);

        // A new Dialog with the BottomMatchParentDialog style is returned instead of the one built
        // by super.
        return initDialog(new Dialog(getActivity(), R.style.BottomMatchParentDialog));
    }

    @SuppressLint("InflateParams")
	private Dialog initDialog(Dialog dg) {

        // Android requires window features to be requested before setContentView, so this comes
        // first.
        dg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = this.getActivity().getLayoutInflater()
                .inflate(R.layout.popupview_bookshelfmanagement_bottom, null);

        initOnClickListener(contentView);
        dg.setContentView(contentView);
        dg.setCanceledOnTouchOutside(true);

        // Gravity BOTTOM with MATCH_PARENT width pins the sheet full-width to the bottom of the
        // screen. The attributes are written back with setAttributes so the window applies them.
        Window window = dg.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        return dg;
    }

    /**
     * Each view is looked up on its own, and a missing one is only logged, so a layout lacking one
     * id still opens with the other actions working.
     */
    private void initOnClickListener(View contentView) {
        View dele = contentView.findViewById(R.id.tagmgr_dele);
        if (dele != null) {
            dele.setOnClickListener(this);
        } else {
            Log.e("franer", this.getClass().getName() + "tagmgr_dele为空");
        }
        View rename = contentView.findViewById(R.id.tagmgr_rename);
        if (rename != null) {
            rename.setOnClickListener(this);
        } else {
            Log.e("franer", this.getClass().getName() + "tagmgr_rename为空");
        }
        ImageView lock = (ImageView) contentView.findViewById(R.id.tagmgr_lock);
        if (lock != null) {
            // Type 1 shows tagmgr_folder and any other type shows tagmgr_lock. This reads
            // mBookTag, which onCreateDialog sets before initDialog runs.
            lock.setImageDrawable(this.getActivity().getResources()
                    .getDrawable((mBookTag.getTagType() == 1) ? R.drawable.tagmgr_folder : R.drawable.tagmgr_lock));
            lock.setOnClickListener(this);
        } else {
            Log.e("franer", this.getClass().getName() + "tagmgr_lock为空");
        }
        View cancel = contentView.findViewById(R.id.cancel);
        if (cancel != null) {
            cancel.setOnClickListener(this);
        } else {
            Log.e("franer", this.getClass().getName() + "cancel为空");
        }
    }

    @Override
    public void onClick(View v) {
        // Delete and rename cast getActivity() to BookshelfManageActivity, so these actions only
        // work inside that activity.
        switch (v.getId()) {
            case R.id.tagmgr_dele: {
                dismiss();
                ((BookshelfManageActivity) this.getActivity()).deleteUserTagDialog(mBookTag);
                break;
            }
            case R.id.tagmgr_rename: {
                dismiss();
                ((BookshelfManageActivity) this.getActivity()).updateUserTag(mBookTag);
                break;
            }
            case R.id.tagmgr_lock: {
                dismiss();
                changeTagStatus();
                break;
            }
            case R.id.cancel: {
                this.dismiss();
                break;
            }
            // Only the four views above get this listener, so nothing else reaches here.
            default:
        }
    }

    /**
     * Posts the tag with its type flipped to UpdateUserTagPrivate and applies the flip locally
     * only when the reply code is 10000.
     */
    private void changeTagStatus() {
        String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserTag/UpdateUserTagPrivate?datetime_deprecated=%1$s");
        // String.format fills the %1$s placeholder in the returned URL with the current timestamp
        // string.
        url = String.format(url, MyApplicationUtil.getTimeStampStr());
        // 1 - type swaps 0 and 1 (0 becomes 1, 1 becomes 0). It runs before serialization because
        // the flipped tag is the request body; the local tag is swapped back right after and only
        // takes the new type once the server accepts it.
        mBookTag.setTagType(1 - mBookTag.getTagType());

        try {
            Gson gson = new Gson();
            String json = gson.toJson(mBookTag);
            mBookTag.setTagType(1 - mBookTag.getTagType());
            // The body is sent as UTF-8 JSON. This StringEntity constructor declares
            // UnsupportedEncodingException, which the catch below only prints.
            StringEntity se = new StringEntity(json, "UTF-8");
            se.setContentType(new BasicHeader("Content-Type", "application/json"));

            MyHttpClient.post_json(getActivity(), url, se, "application/json",
                    new MySimpleJsonHttpResponseHandler<BaseJson>(getActivity(), BaseJson.class) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                BaseJson baseJson) {
                            super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
                            // Integer.valueOf parses the code string, so a non-numeric code throws
                            // NumberFormatException. Any code but 10000 leaves the tag unchanged
                            // and adds nothing beyond the base handler.
                            switch (Integer.valueOf(baseJson.getCode())) {
                                case 10000: {
                                    // The reply arrives after the dialog has been dismissed, so
                                    // this uses the activity kept in onCreateDialog rather than
                                    // getActivity().
                                    mBookTag.setTagType(1 - mBookTag.getTagType());
                                    BaseAdapter_BookshelfManagement adapter = mActivity.getAdapter();
                                    adapter.notifyDataSetChanged();
                                    BookShelfManagementDialogFragment.this.dismiss();

                                    // The message reads the type after the flip. A tag flipped
                                    // from 0 to 1 reports 隐私书架 (private shelf); any other type
                                    // reports 普通书架 (ordinary shelf).
                                    Toast.makeText(mActivity,
                                            String.format("书架[%s]权限已修改为%s",
                                                    mBookTag.getTagName(), (mBookTag.getTagType() == 1) ? "隐私书架"
                                                            : "普通书架"),
                                            Toast.LENGTH_SHORT).show();

                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
