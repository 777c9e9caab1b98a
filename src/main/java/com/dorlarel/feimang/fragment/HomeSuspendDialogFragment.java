/*
 * Shows a full-width action sheet at the bottom of the screen whose layout and buttons depend on
 * the tag it was shown with: "BookshelfsSuspend" or "TakeBooksSuspend". initDialog copies the tag
 * into mTag, inflates the matching layout and calls initOnClickListener, which switches on the
 * same mTag to register this fragment as the click listener for that layout's views. onClick maps
 * each view id to an activity started for result on the host, to a BookshelfOutlineDialogFragment,
 * or to a share action, and then dismisses the sheet. mTag must be set before initOnClickListener
 * runs, and initDialog does this first.
 */
package com.dorlarel.feimang.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.BookTakesCollectionActivity;
import com.dorlarel.feimang.activity.BooksTakedActivity;
import com.dorlarel.feimang.activity.BookshelfManageActivity;
import com.dorlarel.feimang.activity.CaptureActivity_new;
import com.dorlarel.feimang.activity.ManualImportActivity;
import com.dorlarel.feimang.activity.QueryImportActivity;
import com.dorlarel.feimang.activity.SelectOneBookActivity;
import com.dorlarel.feimang.activity.UserInfoDetailActivity;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.umeng.socialize.utils.Log;

public class HomeSuspendDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Picks both the layout to inflate and the set of view ids that get listeners, so both
     * decisions follow one value.
     */
    private String mTag;

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        return initDialog(new Dialog(getActivity(), R.style.BottomMatchParentDialog));
    }

    @SuppressLint("InflateParams")
    private Dialog initDialog(Dialog dialog) {
        // Inflate a layout

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // getTag returns the tag given to show(). A tag other than the two handled below leaves
        // the dialog with no content view.
        mTag = getTag();

        if(mTag.equals("BookshelfsSuspend")) {
            // A null parent is used because the dialog supplies the container through
            // setContentView.
            View bottomSheetView = getActivity().getLayoutInflater().inflate(R.layout.popupview_bookshelf_bottom, null);
            initOnClickListener(bottomSheetView);
            dialog.setContentView(bottomSheetView);
        }else if(mTag.equals("TakeBooksSuspend")){
            View bottomSheetView = getActivity().getLayoutInflater().inflate(R.layout.popupview_takebook_bottom, null);
            initOnClickListener(bottomSheetView);
            dialog.setContentView(bottomSheetView);
        }

        dialog.setCanceledOnTouchOutside(true);


        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;//这句就是设置dialog横向铺满
        // No height is set, unlike the outline dialog, so the window keeps the height it already
        // had.
        window.setAttributes(wlp);

        return dialog;
    }

    /**
     * Each expected view is looked up, and a missing one is logged with the imported Log instead
     * of failing. A layout that lacks one button still opens with the other buttons working. The
     * ids registered here must match the cases in onClick for taps to do anything.
     */
    private void initOnClickListener(View bottomSheetView) {
        //TakeBooksSuspend
        switch (mTag) {
        case "TakeBooksSuspend":{
            // Kept in its own variable because it is looked up before the reused button variable
            // is first assigned.
            View books_taked = bottomSheetView.findViewById(R.id.books_taked);
            // The variable button is reused in turn for cancel, takebook and
            // booktakes_collected.
            View button = bottomSheetView.findViewById(R.id.cancel);
            if (button != null) {
                button.setOnClickListener(this);
            } else {
                Log.e("franer", getClass().getSimpleName() + ":cancel为空");
            }

            if (books_taked != null) {
                books_taked.setOnClickListener(this);
            } else {
                Log.e("franer", getClass().getSimpleName() + ":books_taked为空");
            }

            button = bottomSheetView.findViewById(R.id.takebook);
            if (button != null) {
                button.setOnClickListener(this);
            } else {
                Log.e("franer", getClass().getSimpleName() + ":takebook为空");
            }

            button = bottomSheetView.findViewById(R.id.booktakes_collected);
            if (button != null) {
                button.setOnClickListener(this);
            } else {
                Log.e("franer", getClass().getSimpleName() + ":booktakes_collected为空");
            }
        }
            break;

        //BookshelfSuspend
        case "BookshelfsSuspend": {
            // The cancel id exists in both layouts. It has no case in onClick, so a tap on it only
            // reaches the dismiss at the end.
            View tempV = bottomSheetView.findViewById(R.id.cancel);
            if (tempV != null) {
                tempV.setOnClickListener(this);
            } else {
                Log.e("franer", getClass().getSimpleName() + ":cancel为空");
            }

            tempV = bottomSheetView.findViewById(R.id.bookshelf_manager);
            if (tempV != null) {
                tempV.setOnClickListener(this);
            } else {
                Log.e("franer", getClass().getSimpleName() + ":bookshelf_manager为空");
            }

            tempV = bottomSheetView.findViewById(R.id.bookshelf_outline);
            if (tempV != null) {
                tempV.setOnClickListener(this);
            } else {
                Log.e("franer", getClass().getSimpleName() + ":bookshelf_outline为空");
            }

            tempV = bottomSheetView.findViewById(R.id.bookstudy_share);
            if (tempV != null) {
                tempV.setOnClickListener(this);
            } else {
                Log.e("franer", getClass().getSimpleName() + ":bookstudy_share为空");
            }

            tempV = bottomSheetView.findViewById(R.id.addbook_scan);

            if (tempV != null) {
                tempV.setOnClickListener(this);
            } else {
                Log.e("franer", getClass().getSimpleName() + ":addbook_scan为空");
            }

            tempV = bottomSheetView.findViewById(R.id.addbook_search);
            if (tempV != null) {
                tempV.setOnClickListener(this);
            } else {
                Log.e("franer", getClass().getSimpleName() + ":addbook_search为空");
            }

            tempV = bottomSheetView.findViewById(R.id.addbook_manual);
            if (tempV != null) {
                tempV.setOnClickListener(this);
            } else {
                Log.e("franer", getClass().getSimpleName() + ":addbook_manual为空");
            }
        }
        break;

        // Reached for any tag other than the two above, and no listeners are registered then.
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // The R.id values are used as case labels, so they must be compile-time constants in this
        // module.
        switch (v.getId()) {
        case R.id.takebook:
            // intent is declared in this case but is in scope for the whole switch. Later cases
            // assign it before use because it is only definitely assigned inside this case.
            Intent intent = new Intent(getActivity(), SelectOneBookActivity.class);
            getActivity().startActivityForResult(intent, SelectOneBookActivity.RequestCode);
            break;

        case R.id.bookshelf_manager://打开书架管理
            intent = new Intent(getActivity(), BookshelfManageActivity.class);
            // Request codes are a mix of literal numbers and class constants. Each activity is
            // started on the host activity, so the host's onActivityResult receives the result.
            getActivity().startActivityForResult(intent, 48641);
            break;

        case R.id.bookshelf_outline://快捷的打开书架
            // Shown with a null tag, which the outline dialog never reads. It is shown before this
            // sheet dismisses, and it stays open after this sheet closes.
            BookshelfOutlineDialogFragment bookshelfOutlineDialogFragment = new BookshelfOutlineDialogFragment();
            bookshelfOutlineDialogFragment.show(getFragmentManager(), null);
            break;

        case R.id.addbook_scan://扫码导入图书
            intent = new Intent(getActivity(), CaptureActivity_new.class);
            getActivity().startActivityForResult(intent, CaptureActivity_new.RequestCode);
            break;

        case R.id.addbook_search://书籍查询
            intent = new Intent(getActivity(), QueryImportActivity.class);
            getActivity().startActivityForResult(intent, 5124);
            break;

        case R.id.addbook_manual://手动导入
            intent = new Intent(getActivity(), ManualImportActivity.class);
            getActivity().startActivityForResult(intent, 12347);
            break;

        case R.id.bookstudy_share://分享书斋
            // The UserStudy is read from the stored account, not from the host activity, so this
            // case works with any host.
            UserStudy userStudy = MyApplicationUtil.getMyFeimangAccount().getUserStudyEntity().getUserStudy();
            UserInfoDetailActivity.openShare(userStudy, getActivity());
            break;

        case R.id.books_taked:
            // This case and the next build their intents inline instead of reusing intent.
            getActivity().startActivityForResult(new Intent(getActivity(), BooksTakedActivity.class), BooksTakedActivity.RequestCode);
            break;
        case R.id.booktakes_collected:
            getActivity().startActivityForResult(new Intent(getActivity(), BookTakesCollectionActivity.class), BookTakesCollectionActivity.RequestCode);
            break;
        }

        // Runs for every click, including cancel, which has no case of its own and therefore only
        // closes the sheet.
        HomeSuspendDialogFragment.this.dismiss();
    }

}
