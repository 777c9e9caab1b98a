/*
 * Adapts a list of Book items for one book tab, with row layout and decoration chosen by the tab's
 * TaoshuTabTag. In the hot-list tab (rtid 4), setmHotList flattens ranking groups into the item
 * list, and getView adds a group header on each group's first book. In tab rtid 1, an external
 * activity view can take the place of a placeholder Book at a stored index. Each row is bound by
 * ViewHolder, whose click handler opens the book detail screen. Its shield icon instead fetches
 * shield tags over HTTP and shows them in a dialog.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler_Refresh;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.BookDetailActivity;
import com.dorlarel.feimang.activity.RankingBooksActivity;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.RankingBook;
import com.dorlarel.feimang.bean.ShieldBookTag;
import com.dorlarel.feimang.bean.TaoshuTabTag;
import com.dorlarel.feimang.fragment.TaoshuFragment;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyImageUrlUtils;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Item data lives in the base class list (getArrayList), and getItem(position) reads from it.
 */
public class BaseAdapter_Taoshu extends MyBaseAdapter<Book>{
	/**
	 * Used by the refresh link in a row to scroll the fragment's list to the top and reload it.
	 */
	private TaoshuFragment mFragment =  null;   // 关联的父Fragment
	
	/**
	 * rtid decides how getView builds rows, while rttype and rtname decide which icons and texts a
	 * row shows.
	 */
	private TaoshuTabTag mTabTag = null;        //该Adapter关联的Tab属性

	private View mBooksView_FeiMangAct = null;  //飞芒活动View
	
	/**
	 * List index of the placeholder Book that stands in for the activity view, or -1 when there is
	 * none.
	 */
	private int nPosition_FeiMangAct = -1;
	
	/**
	 * Ranking groups behind the hot-list tab, kept so header rows can map back to their group.
	 */
	private ArrayList<RankingBook> mHotList;      //热榜列表数据
	
	// 构造函数
	public BaseAdapter_Taoshu(Activity activity, TaoshuFragment taoshuFragment, TaoshuTabTag tag) {
		super(activity);
		
		mFragment = taoshuFragment;
		
		mTabTag = tag;
	}
	
	/**
	 * 设置Tab标签属性
	 * 
	 * @param mTabTag
	 */
	public void setTabTag(TaoshuTabTag mTabTag) {
		this.mTabTag = mTabTag;
	}
	/**
	 * 设置飞芒活动View
	 * @param booksView_FeiMangAct
	 */
	public void setBooksView_FeiMangAct(View booksView_FeiMangAct, int position) {
		this.mBooksView_FeiMangAct = booksView_FeiMangAct;
		
		// Clearing the view with position -1 removes the placeholder that was inserted earlier, so
		// the item count drops back by one.
		if(nPosition_FeiMangAct != -1 && position == -1)//移除不用的数据
			getArrayList().remove(nPosition_FeiMangAct);
		
		nPosition_FeiMangAct = position;
		
		// A blank Book is inserted at the index so the item count includes the activity row, and
		// getView returns the real view there.
		if(nPosition_FeiMangAct != -1)
			getArrayList().add(nPosition_FeiMangAct, new Book());//插入假数据
	}
	
	/**
	 * 切换飞芒活动View的位置
	 * 只置换,不清除
	 * @param position
	 */
	public void switchPosition_FeiMangAct(int position)
	{
		getArrayList();
		// Only the stored index changes; the placeholder stays where it is in the list, and
		// nothing moves when no activity view is set.
		if(nPosition_FeiMangAct != -1)
			nPosition_FeiMangAct = position;
		else 
		{
			Toast.makeText(getActivity(), "飞芒活动图书区域位置错误,请联系后台人员!错误位置:" + nPosition_FeiMangAct, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 获取飞芒活动View的位置
	 * @return
	 */
	public int getPosition_FeiMangAct() {
		return nPosition_FeiMangAct;
	}
	
	/**
	 * 数据转换
	 * @param hotList
	 */
	public void setmHotList(ArrayList<RankingBook> hotList) {
		// Appends every group's books to the item list in group order, which is the order
		// getItemMapHotHeadPosition assumes when it maps rows to groups.
		this.mHotList = hotList;
		int len = mHotList.size();
		
		for(int i = 0;i < len;i++)
		{
			RankingBook rBook = mHotList.get(i);
			int lens = rBook.getUserBooks().size();
			for(int j = 0;j < lens;j ++)
			{
				Book book = rBook.getUserBooks().get(j);
				StringBuilder strb = new StringBuilder();
				// The label is the action count plus a phrase for the ranking type, e.g. count 12
				// with ranking 1 gives "12人收藏这本书". An unknown ranking ID leaves only the number.
				strb.append(book.getActionCount());
				switch (rBook.getRankingID()) {
				case 1://1: 收藏 ；
					strb.append("人收藏这本书");
					break;
				case 2://2: 关注；
					strb.append("人关注本书");
					break;
				case 3://3: 分享；
					strb.append("人分享了本书");
					break;
				case 4://4: 书拍；
					strb.append("人发布了书拍");
					break;
				case 5://5: 查看；
					strb.append("人查看过本书");
					break;

				default:
					break;
				}
				// The label is stored on the Book and later shown by filtrateView in the 热榜 tab.
				book.setBookGrounds(strb.toString());
				getArrayList().add(book);
			}
		}
		
	}
	
	/**
	 * 计算该位置对应的热榜分组
	 * @param position
	 * @return 如果当前是Section头,则返回所在section位置,否则返回-1
	 */
	private int getItemMapHotHeadPosition(int position)
	{
		// Walks the group sizes until the running sum reaches the row. With sizes [3,0,2], row 0
		// returns 0. Row 3 skips the empty group 1 and returns 2. Row 1 overshoots to 3 and
		// returns -1.
		int result = -1;
		int temp_Sum = 0;
		int len = mHotList.size();
		for(int i = 0;i < len && temp_Sum <= position;i ++)
		{
			if(temp_Sum < position)
				temp_Sum += mHotList.get(i).getUserBooks().size();
			else if(temp_Sum == position && mHotList.get(i).getUserBooks().size() != 0)
			{
				result = i;
				break;
			}
		}
		return result;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// Hot-list rows are inflated fresh every time rather than recycled, because header and
		// plain rows use different layouts.
		if(mTabTag.getRtid() == 4) // 有表头的热榜
		{
			final int groupPosition = getItemMapHotHeadPosition(position);
			if(groupPosition != -1)
			{
				//有head的view
				convertView = mInflater
						.inflate(R.layout.getview_taoshuhotbookwithheader, null);
				TextView groupText = (TextView)convertView.findViewById(R.id.group_txt);
				
				convertView.findViewById(R.id.group_title).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Activity act = getActivity();
						Intent intent = new Intent(act, RankingBooksActivity.class);
						// The whole RankingBook group is passed under the "extra" key to the
						// ranking screen.
						intent.putExtra("extra", mHotList.get(groupPosition));
						act.startActivity(intent);
					}
				});
				
				groupText.setText(mHotList.get(groupPosition).getRankingName());
			}else 
			{
				//普通的view
				convertView = mInflater.inflate(R.layout.getview_taoshubook, null);
			}
			
			holder = new ViewHolder(convertView);
		} else if (mTabTag.getRtid() == 1	//处理飞芒活动View
				&& mBooksView_FeiMangAct != null) {
			// The stored activity view is returned as is, without binding, for its own index.
			if(nPosition_FeiMangAct == position)
			return mBooksView_FeiMangAct;
			
			
			
		
			// Other rows in this tab are inflated anew, so a recycled activity view is never
			// rebound as a book row.
			convertView = mInflater.inflate(R.layout.getview_taoshubook, null);
			
			holder = new ViewHolder(convertView);
			
			holder.setDataToView(position);

			return convertView;
		} else { //普通的view
			// Plain tabs recycle convertView. The ViewHolder constructor stores itself as the
			// view's tag, so getTag returns the holder for both new and reused rows.
			if(convertView == null){

				convertView = mInflater.inflate(R.layout.getview_taoshubook, null);
				holder = new ViewHolder(convertView);
			}
			
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.setDataToView(position);

		return convertView;
	}
	
	
	/**
	 * Binds one row and handles its clicks. The whole row opens the book detail screen, and the
	 * shield icon starts the shield flow.
	 */
	class ViewHolder implements View.OnClickListener{
		
		public ViewHolder(View v) {
			BookCover = (ImageView) v.findViewById(R.id.Cover);
			BookName = (TextView) v.findViewById(R.id.BookName);
			Author = (TextView) v.findViewById(R.id.Author);
			Summary = (TextView) v.findViewById(R.id.Summary);
			Icon_shield = (ImageView) v.findViewById(R.id.icon_shield);
			Icon_New = (TextView) v.findViewById(R.id.icon_new);
			Icon_Booktake = (TextView) v.findViewById(R.id.icon_booktake);
			Icon_Generalization = (TextView) v.findViewById(R.id.icon_generalization);
			Icon_HighCount = (TextView) v.findViewById(R.id.thumbsup);
			Icon_LowCount = (TextView) v.findViewById(R.id.thumbsdown);
			Referrers = (TextView) v.findViewById(R.id.referrers);
			txt_refresh = (TextView) v.findViewById(R.id.txt_refresh);
			
			// The holder becomes the row's click listener and its tag, which lets getView recover
			// the holder from a recycled view.
			v.setOnClickListener(this);
			v.setTag(this);
		}
		
		private ImageView BookCover;
		private TextView BookName;
		private TextView Author;
		private TextView Summary;
		private ImageView Icon_shield;
		private TextView Icon_New;
		private TextView Icon_Booktake;
		private TextView Icon_Generalization;//概括
		private TextView Icon_HighCount;
		private TextView Icon_LowCount;
		private TextView Referrers;
		private TextView txt_refresh;
		
		/**
		 * Row index of the last bound book, read later by click handling and by the shield
		 * request.
		 */
		private int Position;
		protected void setDataToView(int position) {
			// Position is saved before filtrateView runs, since the refresh link depends on it.
			Position = position;
			Book data = getItem(position);
			mImageLoader.displayImage(
					data.getCover(MyImageUrlUtils.Size.MEDIUM),
					BookCover, MyApplicationUtil.getImageOptions());
			BookName.setText(data.getBookName());
			Author.setText(data.getAuthor());
			Summary.setText(data.getBookIntro());
			Icon_shield.setVisibility(View.GONE);
			
			// Only the 推荐 book tab shows the new or summary badges, picked by a book status of "1"
			// or "2". Other tabs show thumbs-up and thumbs-down counts, each hidden when zero.
			if (mTabTag.getRttype() == 1 // 图书相关
					&& mTabTag.getRtname().equals("推荐")) {
				Icon_New.setVisibility(!TextUtils.isEmpty(data.getBookStatus())
						&& data.getBookStatus().equals("1") ? View.VISIBLE
						: View.GONE);
				
				Icon_Generalization.setVisibility(!TextUtils.isEmpty(data.getBookStatus())
						&& data.getBookStatus().equals("2") ? View.VISIBLE
								: View.GONE);
			} else {
				Icon_New.setVisibility(View.GONE);
				Icon_Generalization.setVisibility(View.GONE);
				Icon_HighCount.setText(String.valueOf(data.getHighCount()));
				Icon_HighCount.setVisibility(data.getHighCount() == 0 ? View.GONE
						: View.VISIBLE);
				Icon_LowCount.setText(String.valueOf(data.getLowCount()));
				Icon_LowCount.setVisibility(data.getLowCount() == 0 ? View.GONE
						: View.VISIBLE);
			}
			
			Icon_Booktake.setVisibility(data.getPhotoCount() != 0 ? View.VISIBLE
						: View.GONE);
			// Runs after the counts are set, so the tab filter can hide them again, as 推荐 does.
			filtrateView(data);
			
			// The refresh link gets a listener only when the tab filter has made it visible.
			if(txt_refresh != null && txt_refresh.getVisibility() == View.VISIBLE)
			{
				txt_refresh.setClickable(true);
				txt_refresh.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mFragment.getListView().getRefreshableView().smoothScrollToPosition(0);//从上面开始
						mFragment.getData();//重刷
					}
				});
			}
		}
		/**根据tab的标签过滤View*/
		private void filtrateView(Book book){
			// In tabs other than 推荐 and 童书节, the refresh link shows only on the tenth row
			// (Position 9).
			if(mTabTag.getRttype() == 1)//图书
			{
				if(mTabTag.getRtname().equals("推荐"))
				{
					Icon_shield.setVisibility(View.VISIBLE);
					Icon_shield.setOnClickListener(this);
					Icon_shield.setTag(book);
					Referrers.setVisibility(View.GONE);
					Icon_HighCount.setVisibility(View.GONE);
					Icon_LowCount.setVisibility(View.GONE);
					if(txt_refresh != null)
						txt_refresh.setVisibility(View.GONE);
				}else if (mTabTag.getRtname().equals("读者热推")) {
					Icon_shield.setVisibility(View.GONE);
					// Formats the action count as a recommender line, e.g. 25 gives "25人推荐".
					Referrers.setText(String.format("%d人推荐", book.getActionCount()));
					if(txt_refresh != null)
						txt_refresh.setVisibility(Position == 9?View.VISIBLE:View.GONE);
				}else if (mTabTag.getRtname().equals("热榜")) {
					Referrers.setText(book.getBookGrounds());
					if(txt_refresh != null)
						txt_refresh.setVisibility(View.GONE);
				} else {
					Referrers.setText(book.getPubDate());
					if(txt_refresh != null && !mTabTag.getRtname().endsWith("童书节"))
						txt_refresh.setVisibility(Position == 9?View.VISIBLE:View.GONE);
				}
			}else if (mTabTag.getRttype() == 2) {
				Referrers.setVisibility(View.GONE);
				if(txt_refresh != null)
					txt_refresh.setVisibility(Position == 9?View.VISIBLE:View.GONE);
			}
		}

		@Override
		public void onClick(View v) {
			// Any click that does not come from the shield icon, such as one on the row itself,
			// falls to the default branch and opens details.
			switch (v.getId()) {
			case R.id.icon_shield:
				getTheBookShieldTag();
				break;
			default:
				Activity activity = getActivity();
				Intent intent = new Intent(activity, BookDetailActivity.class);
				intent.putExtra("extra", getItem(Position));
				activity.startActivity(intent);
				break;
			}
			
		}

		/**
		 * 获取屏蔽理由标签
		 */
		private synchronized void getTheBookShieldTag() {
			// The template's positional placeholders take the book ID first and then the account
			// token.
			String url = MyHttpClient.getAbsoluteUrlWithSign("/api/TB_Shield/GetBookTagList?bookid=%1$s&fromuid=%2$s");
			
			String p_url = String.format(url, getItem(Position).getBookID(),MyApplicationUtil.getMyFeimangAccount().getToken());
			
			// The response is parsed into a list of ShieldBookTag through the TypeToken. The
			// dialog opens only in onSuccess, after the base handler has run.
			MyHttpClient.get(mActivity, p_url, null, null, new MySimpleJsonHttpResponseHandler_Refresh<ArrayList<ShieldBookTag>>(new TypeToken<ArrayList<ShieldBookTag>>() {}.getType()){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String rawJsonResponse, ArrayList<ShieldBookTag> response) {
					super.onSuccess(statusCode, headers, rawJsonResponse, response);
					initShieldDialog(response);
				}
			});
		}

		protected void initShieldDialog(ArrayList<ShieldBookTag> response) {
			
			AlertDialog mDialog = new AlertDialog.Builder(mActivity).create();
			mDialog.setCancelable(true);
			View shield_View = mActivity.getLayoutInflater().inflate(R.layout.popupview_shieldbook,null);

			
			Button sendBtn = (Button) shield_View.findViewById(R.id.btn_shieldbook);
			TextView noticeText = (TextView) shield_View.findViewById(R.id.txt_notice);
			GridView gViewTags = (GridView) shield_View.findViewById(R.id.gview_shield);
			// The tag adapter gets the dialog, notice text and send button, so it can drive the
			// dialog once the user picks tags.
			BaseAdapter_ShieldBook adapter = new BaseAdapter_ShieldBook(mActivity,BaseAdapter_Taoshu.this,getItem(Position),noticeText,sendBtn,mDialog);
			
			// 最多显示10个标签
			for(int i = 0; i < Math.min(response.size(), 10);i ++)
			{
				adapter.getArrayList().add(response.get(i).getTag());
			}
			
			gViewTags.setAdapter(adapter);
			
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.show();
			// The content view is set after show(), because the dialog's own layout, installed
			// while showing, would otherwise replace the custom view.
			mDialog.setContentView(shield_View);
		}
		
	}

}
