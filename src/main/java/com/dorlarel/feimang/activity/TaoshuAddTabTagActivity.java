/*
 * Runs a screen where the user arranges their own book-category tags in a draggable grid and picks
 * more from a grid of recommended tags, both loaded from the server through one shared
 * response-handler factory. Tags move between the two lists through the public add/return methods,
 * and typed names go through a duplicate check, a recommended-tag lookup and a book search that
 * decides whether a free tag is appended. Reordering, moving or adding a tag sets a dirty flag. On
 * back press, a dirty list is posted to the server in order and sent back as the result; a clean
 * one returns a cancelled result.
 */
package com.dorlarel.feimang.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlarel.feimang.Baseclass.MyBaseActivity;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.adapter.BaseAdapter_EditTaoshuTab;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.SearchBook;
import com.dorlarel.feimang.bean.TaoshuTabTag;
import com.dorlarel.feimang.bean.TaoshuTabTagAdd;
import com.dorlarel.feimang.iosdialog.AlertDialog;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.util.MyToast;
import com.dorlarel.feimang.util.TaskGuide;
import com.dorlarel.feimang.view.DragGridView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class TaoshuAddTabTagActivity extends MyBaseActivity implements View.OnClickListener {

    /**
     * Request code exposed for callers; nothing in this class reads it.
     */
    public static final int RequestCode = 132;

    private DragGridView mGridViewMine;
    private GridView mGridViewRec;
    private BaseAdapter_EditTaoshuTab mAdapterMine;
    private BaseAdapter_EditTaoshuTab mAdapterRec;
    private ArrayList<TaoshuTabTag> mTabTagMine;
    private TextView mTxtDragNotice;
    /**
     * Set by reordering, moving a tag either way, or appending a free tag; onBackPressed uses it
     * to choose between posting the list and returning RESULT_CANCELED.
     */
    private boolean mIsDataDirty;
    /**
     * Holds the account token, sent both as the fromuid query parameter and as the payload's
     * fromuid and each new relation's owner.
     */
    private String mUid;
    private EditText mEditCustomTab;
    private TextView mTextViewCustomAdd;
    /**
     * Comes in as "extra_second" and goes back unchanged on the cancelled path.
     */
    private TaoshuTabTag currentTabTag;

    private TaskGuide mTaskGuide;

    public TaoshuTabTag getCurrentTabTag() {
        return currentTabTag;
    }

    public void setCurrentTabTag(TaoshuTabTag currentTabTag) {
        this.currentTabTag = currentTabTag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must run first because initMyTab touches mGridViewMine, and getData needs mUid,
        // which initData sets.
        initView();
        initData();
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The guide instance is fetched once and reused; the guide is shown again on every resume
        // while task "13" is in progress.
        if (mTaskGuide == null) {
            mTaskGuide = TaskGuide.getInstance(this);
        }
        if (mTaskGuide.isTaskDoing("13")) {
            mTaskGuide.displayGuide_TaoshuAddTags();
        }
    }

    private void initView() {
        setContentView(R.layout.activity_taoshuaddtab);
        mGridViewMine = (DragGridView) findViewById(R.id.gview_myclass);
        mGridViewRec = (GridView) findViewById(R.id.gview_rec);
        mTxtDragNotice = (TextView) findViewById(R.id.txt_dragnotice);
        mEditCustomTab = (EditText) findViewById(R.id.edit_customtab);
        mTextViewCustomAdd = (TextView) findViewById(R.id.txt_addsearchtag);
        mEditCustomTab.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key counts: it presses the add button, and the short-circuit
                // makes the action consumed only when that click reached a listener.
                return actionId == EditorInfo.IME_ACTION_SEARCH && mTextViewCustomAdd.performClick();
            }
        });
    }

    private void initData() {
        mUid = MyApplicationUtil.getMyFeimangAccount().getToken();
        Intent intent = getIntent();
        // Unchecked cast; the value is null when the caller passed no list.
        mTabTagMine = (ArrayList<TaoshuTabTag>) intent.getSerializableExtra("extra");
        currentTabTag = (TaoshuTabTag) intent.getSerializableExtra("extra_second");

        mIsDataDirty = false;
        // A passed-in list is only a signal: it is replaced by the server's copy in the handler's
        // onSuccess, which then builds the grid. Without it, the grid is built at once from the
        // null list.
        if (mTabTagMine != null) {
            // 若传过来的数据存在,则从服务器重新获取
            String url = MyHttpClient.getAbsoluteUrlWithSign("/api/TB_Tag/GetMyTB_TagList?fromuid=%1$s");
            String finalUrl = String.format(url, mUid);
            MyHttpClient.get(this, finalUrl, null, null, getResponseHandler_TabMine(true));
        } else {
            initMyTab();

        }
    }

    private void initMyTab() {
        mAdapterMine = new BaseAdapter_EditTaoshuTab(this);
        // The grid starts read-only; changeEditMode turns delete and drag on and off together.
        mAdapterMine.setDeletable(false);
        mAdapterMine.setBelongToMe(true);
        mAdapterMine.setArrayList(mTabTagMine);
        mGridViewMine.setAdapter(mAdapterMine);


        // Long-press time before a drag starts; dragging stays off until edit mode enables it.
        mGridViewMine.setDragResponseMS(500);
        mGridViewMine.setDragable(false);
        // The guard keeps a single change listener if initMyTab runs again.
        if (mGridViewMine.getOnChangeListener() == null) {
            mGridViewMine.setOnChangeListener(new DragGridView.OnChanageListener() {
                @Override
                public void onChange(int form, int to) {

                    // Positions 0 to 2 are fixed system tags, so a move starting or ending there
                    // is refused with a toast and the data is untouched.
                    if (to >= 3 && form >= 3) {
                        mIsDataDirty = true;
                        ArrayList<TaoshuTabTag> data = mAdapterMine.getArrayList();
                        // Adjacent swaps carry the dragged tag step by step to its new slot, and
                        // the tags between shift one place toward the old slot. Example: from 3 to
                        // 5 on A,B,C at 3..5 gives B,A,C and then B,C,A.
                        if (form < to) {
                            for (int i = form; i < to; i++) {
                                TaoshuTabTag temp_i = data.get(i);
                                data.set(i, data.get(i + 1));
                                data.set(i + 1, temp_i);
                            }
                        } else if (form > to) {
                            for (int i = form; i > to; i--) {
                                TaoshuTabTag temp_i = data.get(i);
                                data.set(i, data.get(i - 1));
                                data.set(i - 1, temp_i);
                            }
                        }
                        mAdapterMine.notifyDataSetChanged();
                    } else {
                        Toast.makeText(TaoshuAddTabTagActivity.this, "系统固定标签,不能移动排序", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }


    private MySimpleJsonHttpResponseHandler<ArrayList<TaoshuTabTag>> getResponseHandler_TabMine(final boolean isMine) {
        // The progress dialog appears when the handler is created, which is just before each
        // request; onCreate therefore shows it for both requests.
        MyProgressDialogUtil.showProgressDialog(this, null, "玩命加载中...");
        return new MySimpleJsonHttpResponseHandler<ArrayList<TaoshuTabTag>>(this, new TypeToken<ArrayList<TaoshuTabTag>>() {
        }.getType()) {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ArrayList<TaoshuTabTag> errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ArrayList<TaoshuTabTag> response) {
                super.onSuccess(statusCode, headers, rawJsonResponse, response);
                // The same factory serves both lists: true replaces mTabTagMine and builds the own
                // grid, false fills the recommended grid.
                if (isMine) {
                    mTabTagMine = response;
                    initMyTab();
                } else {
                    initRecTab(response);
                }
            }
        };
    }

    private void initRecTab(ArrayList<TaoshuTabTag> tabTags) {
        mAdapterRec = new BaseAdapter_EditTaoshuTab(this);
        mAdapterRec.setDeletable(false);
        mAdapterRec.setArrayList(tabTags);
        mGridViewRec.setAdapter(mAdapterRec);
    }

    private void getData() {
        String url = MyHttpClient.getAbsoluteUrlWithSign("/api/TB_Tag/GetRecommendTB_TagList?fromuid=%1$s");
        String finalUrl = String.format(url, mUid);
        MyHttpClient.get(this, finalUrl, null, null, getResponseHandler_TabMine(false));
    }

    @Override
    public void onBackPressed() {

        // Leaving edit mode first turns off dragging and deleting before the list is read.
        View editModeView = findViewById(R.id.txt_editsort);
        if (editModeView.isSelected()) {
            // 编辑模式下先退出编辑
            editModeView.performClick();
        }
        if (mIsDataDirty) {
            String url = MyHttpClient.getAbsoluteUrlWithSign("/api/TB_Tag/AddTBTagUserRel");
            ArrayList<TaoshuTabTag.UserRel> userRels = new ArrayList<>();
            TaoshuTabTag tempTab = new TaoshuTabTag();
            // Tags of rttype 1 are left out of the payload. seq numbers the sent tags from 1 in
            // display order, so [type1, type1, X, Y] gives X seq 1 and Y seq 2.
            for (TaoshuTabTag tabTag : mAdapterMine.getArrayList()) {
                if (tabTag.getRttype() == 1) {
                    continue;
                }
                TaoshuTabTag.UserRel rel;
                // A tag without a relation gets a new one built from the tag and mUid; tempTab
                // only serves as the enclosing instance the inner-class constructor needs. An
                // existing relation is reused and its seq overwritten.
                if (tabTag.getUserrel() == null) {
                    rel = tempTab.new UserRel(tabTag, mUid);
                } else {
                    rel = tabTag.getUserrel();
                }
                rel.setSeq((userRels.size() + 1));
                userRels.add(rel);
            }

            TaoshuTabTagAdd tabTagsAdd = new TaoshuTabTagAdd();
            tabTagsAdd.setFromuid(mUid);
            tabTagsAdd.setTags(userRels);
            try {
                // The request wrapper is serialized with Gson and sent as a UTF-8 JSON body.
                StringEntity entity = new StringEntity(new Gson().toJson(tabTagsAdd), "UTF-8");
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
                MyHttpClient.post_json(this, url, entity, "application/json", getResponseHandler_AddTabTag());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // Nothing changed, so the original intent goes back with the incoming current tag and
            // RESULT_CANCELED, and no request is made.
            Intent intent = getIntent();
            intent.putExtra("extra_second", currentTabTag);
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    /**
     * Every outcome finishes the activity, but only code "10000" sets RESULT_OK. The failure path
     * sets no result, so the caller receives the Android default, RESULT_CANCELED.
     */
    private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_AddTabTag() {
        MyProgressDialogUtil.showProgressDialog(this, null, "玩命提交中...");
        return new MySimpleJsonHttpResponseHandler<BaseJson>(this, BaseJson.class) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseJson errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                MyToast.show_LONG(TaoshuAddTabTagActivity.this, R.string.network_unavailable);
                finish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJson baseJson) {
                super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
                if ("10000".equals(baseJson.getCode())) {
                    MyToast.show_LONG(TaoshuAddTabTagActivity.this, "添加成功");
                    Intent intent = new Intent();
                    intent.putExtra("extra", mAdapterMine.getArrayList());
                    // "extra_second" carries the last tag in the own list, which is the newest one
                    // after an add.
                    intent.putExtra("extra_second", mAdapterMine.getArrayList().get(mAdapterMine.getCount() - 1));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    MyToast.show_LONG(TaoshuAddTabTagActivity.this, "添加失败");
                    finish();
                }
            }

        };
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.txt_editsort:
                // Sorting cannot start while the add field is open, and opening the add field
                // first closes sorting, so the two modes never overlap.
                if (!findViewById(R.id.txt_addsearchtag).isSelected()) {
                    changeEditMode((TextView) v);
                }
                break;

            case R.id.txt_addsearchtag:
                if (findViewById(R.id.txt_editsort).isSelected()) {
                    findViewById(R.id.txt_editsort).performClick();
                }
                changeAddSearchTag((TextView) v);
                break;
            default:
                break;

        }
    }

    /**
     * Toggles sorting mode by flipping delete, drag, the button label and the drag notice
     * together, then redraws the grid so delete marks appear or vanish.
     */
    private void changeEditMode(TextView v) {

        if (v.isSelected()) {
            v.setSelected(false);
            mAdapterMine.setDeletable(false);
            mGridViewMine.setDragable(false);
            v.setText("排序/编辑");
            mTxtDragNotice.setVisibility(View.GONE);
        } else {
            v.setSelected(true);
            mAdapterMine.setDeletable(true);
            mGridViewMine.setDragable(true);
            v.setText("完成");
            mTxtDragNotice.setVisibility(View.VISIBLE);
        }
        mAdapterMine.notifyDataSetChanged();

    }

    private void changeAddSearchTag(TextView v) {
        // The first press reveals the input field and relabels the button "完成"; the second press
        // restores "添加" and runs the search on the typed text.
        if (v.isSelected()) {

            v.setSelected(false);
            v.setText("添加");
            searchCustomTabTag();
        } else {
            mEditCustomTab.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
            mEditCustomTab.setVisibility(View.VISIBLE);
            v.setSelected(true);
            v.setText("完成");
            v.requestFocus();
            // 延时弹出软键盘
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    timer.cancel();
                }
            }, 200);
        }

    }

    /**
     * 搜索自定义标签,查看用户输入的标签有没有内容,否则请提示:没有XX标签
     * 有内容,则将用户自定义内容添加到最后一项;下一次提交的时候,将该内容添加到分类标签表，并添加用户标签关系
     */
    private void searchCustomTabTag() {

        // Leading and trailing spaces are trimmed, and an empty entry just hides the field without
        // any request.
        String inputString = mEditCustomTab.getText().toString().trim();
        if (!TextUtils.isEmpty(inputString)) {
            TaoshuTabTag tag;
            for (int i = 0; i < mAdapterMine.getCount(); i++) {
                tag = mAdapterMine.getItem(i);
                String tagName_i;
                // Free tags (rtid 0) are compared by their relation's free name and others by
                // rtname, using exact, case-sensitive equality; a duplicate closes the field and
                // the keyboard.
                if (tag.getRtid() == 0) { //自由标签
                    tagName_i = tag.getUserrel().getFreeTagName();
                } else {
                    tagName_i = tag.getRtname();
                }
                if (tagName_i.equals(inputString)) {
                    Toast.makeText(this, "您已添加过" + inputString + "这个标签了", Toast.LENGTH_SHORT).show();
                    mEditCustomTab.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_right));
                    mEditCustomTab.clearFocus();
                    mEditCustomTab.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    return;
                }
            }
            // The first recommended tag whose rtname equals the input wins; -1 means none matched.
            int recTagIndex = -1;
            for (int i = 0; i < mAdapterRec.getCount(); i++) {
                if (mAdapterRec.getItem(i).getRtname().equals(inputString)) {
                    recTagIndex = i;
                    break;
                }
            }
            // A name that matches a recommended tag takes that tag, as a tap on it in the grid does,
            // rather than creating a free tag.
            if (recTagIndex != -1) {
                addTabTagFromRec(mAdapterRec.getItem(recTagIndex));
            } else {
                // Page 1 of a 10-per-page book search on the URI-encoded name; the response
                // decides whether a free tag may be created.
                String urlBooks = String.format(MyHttpClient.getAbsoluteUrlWithSign("/api/FM_Search/SearchBookbyTag?keyword=%1$s&page=%2$d&pagesize=10"), Uri.encode(inputString), 1);
                MyHttpClient.get(this, urlBooks, null, null, getResponseHandler_Books());
            }
        } else {
            mEditCustomTab.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_right));
            mEditCustomTab.setVisibility(View.GONE);
        }
    }

    private MySimpleJsonHttpResponseHandler<SearchBook> getResponseHandler_Books() {
        // The progress dialog here has no title or message.
        MyProgressDialogUtil.showProgressDialog(this,null,null);
        return new MySimpleJsonHttpResponseHandler<SearchBook>(this, SearchBook.class) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, SearchBook errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, SearchBook searchBook) {
                super.onSuccess(statusCode, headers, rawJsonResponse, searchBook);
                mEditCustomTab.startAnimation(AnimationUtils.loadAnimation(TaoshuAddTabTagActivity.this, R.anim.slide_out_right));
                mEditCustomTab.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEditCustomTab.getWindowToken(), 0);
                // A free tag is appended only when the search returns at least one book, otherwise
                // a dialog reports none found. Its name is read from the field when the response
                // arrives, not from the text that was searched.
                ArrayList<Book> books = searchBook.getMiniBookEntity();
                if (!books.isEmpty()) {
                    mIsDataDirty = true;
                    TaoshuTabTag customTabTag = new TaoshuTabTag();
                    // rtid 0 together with rttype 2 marks a free tag: returnTabTagToRec deletes
                    // such tags instead of moving them, and the duplicate check reads their
                    // relation's name.
                    customTabTag.setRtid(0);
                    customTabTag.setRttype(2);
                    customTabTag.setRtname("");
                    TaoshuTabTag.UserRel userRel = customTabTag.new UserRel();
                    userRel.setFreeTagName(mEditCustomTab.getText().toString().trim());
                    userRel.setFromuid(mUid);
                    // Status 1 means the tag is in use.
                    userRel.setRTStatus(1);//默认正在使用
                    userRel.setRTID(0);
                    customTabTag.setUserrel(userRel);
                    mAdapterMine.getArrayList().add(customTabTag);
                    mAdapterMine.notifyDataSetChanged();
                } else {
                    new AlertDialog(TaoshuAddTabTagActivity.this).builder().setMsg("抱歉,您添加的分类下没有找到图书~").setCancelable(false).show();
                }

            }
        };
    }

    /**
     * Moves the same object from the end of nothing to the end of the own list and out of the
     * recommended list, marking the data dirty.
     */
    public void addTabTagFromRec(TaoshuTabTag item) {
        mIsDataDirty = true;
        mAdapterMine.getArrayList().add(item);
        mAdapterRec.getArrayList().remove(item);
        mAdapterMine.notifyDataSetChanged();
        mAdapterRec.notifyDataSetChanged();
    }

    public void returnTabTagToRec(TaoshuTabTag item) {
        mIsDataDirty = true;
        // Free tags have no recommended entry to return to, so they are simply removed; other tags
        // are appended to the end of the recommended list.
        if (item.getRttype() == 2 && item.getRtid() == 0) {
            //自定义
            mAdapterMine.getArrayList().remove(item);
            mAdapterMine.notifyDataSetChanged();
        } else {
            mAdapterRec.getArrayList().add(item);
            mAdapterMine.getArrayList().remove(item);
            mAdapterRec.notifyDataSetChanged();
            mAdapterMine.notifyDataSetChanged();
        }
    }
}
