/*
 * Shows a dialog at the bottom of the screen that lists the user's bookshelf tags loaded from the
 * server, and opens the matching bookshelf screen when one is tapped. onCreateDialog hands a
 * styled Dialog to initDialog, which inflates a ListView, starts the request in getData and
 * attaches the item listener. The listener reads rows from mAdapter, which exists only once
 * getData's success callback has installed it. A tapped tag is wrapped in a Bookshelf that carries
 * the host's UserStudy and sent as the "extra" of an activity started for result on the host. The
 * host must be a HomeActivity_v2, because the listener casts to it.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.BookshelfActivity;
import com.dorlarel.feimang.activity.CustomBookshelfActivity;
import com.dorlarel.feimang.activity.HomeActivity_v2;
import com.dorlarel.feimang.activity.RecommendBookshelfActivity;
import com.dorlarel.feimang.activity.UnclassifiedBookshelfActivity;
import com.dorlarel.feimang.adapter.BaseAdatper_HomeBookshelfShortcut;
import com.dorlarel.feimang.bean.BookTag;
import com.dorlarel.feimang.bean.Bookshelf;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class BookshelfOutlineDialogFragment extends DialogFragment {

    /**
     * Built only in getData's success callback and null before that. Its BookTag list backs the
     * rows, and onItemClick indexes into it by position.
     */
    private BaseAdatper_HomeBookshelfShortcut mAdapter;

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        return initDialog(new Dialog(getActivity(), R.style.BottomMatchParentDialog));
    }

    @SuppressLint("InflateParams")
    private Dialog initDialog(Dialog dialog) {
        // Inflate a layout

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with a null parent because no container exists yet; setContentView attaches it.
        // The layout's root must be a ListView or this cast fails.
        ListView listView = (ListView) getActivity().getLayoutInflater().inflate(R.layout.popupview_listview, null);

        dialog.setContentView(listView);

        // The request is asynchronous, so the dialog first shows an empty list and fills it when
        // the response arrives.
        getData(listView);

        dialog.setCanceledOnTouchOutside(true);


        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;//这句就是设置dialog横向铺满
        // The height is fixed at a third of the screen: a 1920 px screen gives 640 px, so longer
        // tag lists scroll inside it.
        wlp.height = MyApplicationUtil.getScreenHeight()/3;
        window.setAttributes(wlp);

        //add click listener on each item
        listView.setOnItemClickListener(getOnItemClickListener());

        return dialog;
    }

    private AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BookTag tempBookTag = mAdapter.getItem(position);

                Bookshelf bookshelf = new Bookshelf(tempBookTag);
                HomeActivity_v2 mActivity_Home = (HomeActivity_v2) getActivity();
                // The UserStudy comes from the host activity, so every shelf screen opened below
                // receives the same study.
                bookshelf.setUserStudy(mActivity_Home.getUserStudy());

                //根据点击的书架类型，打开对应的书架
                if(!tempBookTag.getUTID().equals("0")){//自定义书架
                    // Any UTID other than "0" opens the custom shelf screen. UTID "0" marks system
                    // shelves, which are told apart only by the tag names "全部图书", "推荐" and "待分类".
                    // A system tag with another name starts nothing.
                    Intent intent = new Intent(mActivity_Home, CustomBookshelfActivity.class);
                    intent.putExtra("extra", bookshelf);
                    mActivity_Home.startActivityForResult(intent, CustomBookshelfActivity.RequestCode);
                }else{//系统书架

                    //1.全部书架 打开 BookshelfActivity
                    if(tempBookTag.getTagName().equals("全部图书")){
                        // All of these activities are started on the host activity rather than the
                        // fragment, so their results go to HomeActivity_v2's onActivityResult.
                        Intent intent = new Intent(mActivity_Home, BookshelfActivity.class);
                        intent.putExtra("extra", bookshelf);
                        mActivity_Home.startActivityForResult(intent, 12352);
                    }

                    //2.推荐书架 打开 RecommendBookshelfActivity
                    if(tempBookTag.getTagName().equals("推荐")){
                        Intent intent = new Intent(mActivity_Home, RecommendBookshelfActivity.class);
                        intent.putExtra("extra", bookshelf);
                        mActivity_Home.startActivityForResult(intent, RecommendBookshelfActivity.RequestCode);
                    }

                    //3.待分类 书架 打开 UnclassifiedBookshelfActivity
                    if(tempBookTag.getTagName().equals("待分类")){
                        Intent intent = new Intent(mActivity_Home, UnclassifiedBookshelfActivity.class);
                        intent.putExtra("extra", bookshelf);
                        mActivity_Home.startActivityForResult(intent, UnclassifiedBookshelfActivity.RequestCode);
                    }

                }

                // Runs after every tap, including a system tag that matched none of the three
                // names.
                BookshelfOutlineDialogFragment.this.dismiss();
            }
        };
    }

    private void getData(final ListView listView){
        // 构造请求地址
        String url = MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserBook/GetUserTags?str=%1$s");
        // The %1$s placeholder passes through getAbsoluteUrlWithSign unchanged; String.format then
        // puts the account token in its place as the str query value.
        url = String.format(url, MyApplicationUtil.getMyFeimangAccount().getToken());

        // The anonymous TypeToken subclass captures the generic type ArrayList<BookTag>, so the
        // handler can parse the JSON body into that list.
        MyHttpClient.get(getActivity(), url , null, null, new MySimpleJsonHttpResponseHandler<ArrayList<BookTag>>(getActivity(), new TypeToken<ArrayList<BookTag>>(){}.getType()) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ArrayList<BookTag> tags) {
                super.onSuccess(statusCode, headers, rawJsonResponse, tags);
                mAdapter = new BaseAdatper_HomeBookshelfShortcut(getActivity(), 0, tags);
                listView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

}
