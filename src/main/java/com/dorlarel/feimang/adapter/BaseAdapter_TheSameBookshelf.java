/*
 * Binds a list of shared bookshelf tags to rows that show the tag's name, counts, owner nickname,
 * a follow toggle and up to four book covers. Tapping the toggle posts a JSON follow or unfollow
 * request. Its response handler flips the toggle and the tag's flag only when the reply code is
 * 10000. Tapping a book slot opens BookDetailActivity with a Book built from that slot's Books
 * entry. After each data change, a view with id empty in the hosting activity is shown or hidden,
 * so that layout must contain one.
 */
package com.dorlarel.feimang.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.ResponseHandlerInterface;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.BookDetailActivity;
import com.dorlarel.feimang.bean.AttentionBookshelf;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.Books;
import com.dorlarel.feimang.bean.SameBookshelfs;
import com.dorlarel.feimang.bean.Tags;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.util.RefreshCollection;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class BaseAdapter_TheSameBookshelf extends BaseAdapter {
	private Activity context;
	private SameBookshelfs sameBookshelfs;
	/**
	 * Read once, when the adapter is created, so the account must be set up by then. It is sent as
	 * the UserID in every follow and unfollow request.
	 */
	private String uid = MyApplicationUtil.getMyFeimangAccount().getToken();
	/**
	 * Overwritten at the start of every getView call and only meaningful within that call.
	 */
	private ViewHolder holder;

	public BaseAdapter_TheSameBookshelf(Activity context,
			SameBookshelfs sameBookshelfs) {
		this.context = context;
		this.sameBookshelfs = sameBookshelfs;
	}

	/**
	 * Shows the empty view only when there are no rows. INVISIBLE hides it but keeps its space in
	 * the layout.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();

		if (getCount() == 0)
			context.findViewById(R.id.empty).setVisibility(View.VISIBLE);
		else
			context.findViewById(R.id.empty).setVisibility(View.INVISIBLE);
	}

	@Override
	public int getCount() {
		// A null tag list counts as zero rows, so the list shows nothing instead of failing.
		return sameBookshelfs.getTags() == null ? 0 : sameBookshelfs.getTags()
				.size();
	}

	@Override
	public Object getItem(int position) {
		// There is no null guard here, so this relies on being called only for positions below
		// getCount.
		return sameBookshelfs.getTags().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// This fresh holder is only kept when a new row is inflated; a recycled row swaps it for
		// the holder stored in its tag.
		holder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.bookshelffollowed_item, null);
			holder.studyName = (TextView) convertView
					.findViewById(R.id.studyName);
			holder.bookCount = (TextView) convertView
					.findViewById(R.id.bookCount);
			holder.otherNickName = (TextView) convertView
					.findViewById(R.id.othersNickName);
			holder.attentioncount = (TextView) convertView
					.findViewById(R.id.attentioncount);
			holder.attentionState = convertView
					.findViewById(R.id.attentionState);
			holder.oneView = convertView.findViewById(R.id.Book_1st);
			holder.twoView = convertView.findViewById(R.id.Book_2nd);
			holder.threeView = convertView.findViewById(R.id.Book_3rd);
			holder.fourView = convertView.findViewById(R.id.four);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.studyName.setText(sameBookshelfs.getTags().get(position)
				.getTagName());
		holder.bookCount.setText(sameBookshelfs.getTags().get(position)
				.getTagCount());
		holder.otherNickName.setText(sameBookshelfs.getTags().get(position)
				.getNickName());
		holder.attentioncount.setText(sameBookshelfs.getTags().get(position)
				.getAttenCount());

		// The toggle's selected state mirrors isAtten, so selected means followed and a tap on a
		// selected toggle unfollows.
		final Tags mtags = sameBookshelfs.getTags().get(position);
		holder.attentionState.setSelected(mtags.isAtten());
		holder.attentionState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The choice uses the view's current selected state, not the tag's flag. Both
				// agree as long as only the success handlers change them.
				if (v.isSelected()) {
					// The home refresh flag below is set as soon as the request is sent, whatever
					// the reply turns out to be.
					unFollowTheShelf(v, mtags);

					// 取消关注书架后通知首页刷新
					RefreshCollection.setRefreshHomeActivity(true);
					
				} else {
					FollowTheShelf(v, mtags);
				}
			}
		});
		ArrayList<Books> mbooks = sameBookshelfs.getTags().get(position)
				.getBooks();
		// All four slots are hidden first, so a tag with fewer books leaves the later slots
		// hidden and a tag with none shows no slot. With two books only slots one and two show.
		holder.oneView.setVisibility(View.INVISIBLE);
		holder.twoView.setVisibility(View.INVISIBLE);
		holder.threeView.setVisibility(View.INVISIBLE);
		holder.fourView.setVisibility(View.INVISIBLE);
		if (mbooks == null || mbooks.isEmpty())
			return convertView;
		// Stops at four slots even when more books exist. For example, six books fill slots one to
		// four and the last two are not shown.
		for (int i = 0; i < mbooks.size() && i < 4; i++) {
			switch (i) {
			case 0:
				holder.oneView.setVisibility(View.VISIBLE);
				setBookView(mbooks.get(i), holder.oneView);
				break;
			case 1:
				holder.twoView.setVisibility(View.VISIBLE);
				setBookView(mbooks.get(i), holder.twoView);
				break;
			case 2:
				holder.threeView.setVisibility(View.VISIBLE);
				setBookView(mbooks.get(i), holder.threeView);
				break;
			case 3:
				holder.fourView.setVisibility(View.VISIBLE);
				setBookView(mbooks.get(i), holder.fourView);
				break;
			}
		}
		return convertView;
	}

	/**
	 * Copies the display and status fields into a new Book, because the detail screen takes a Book
	 * extra. The slot's click listener is replaced on every bind, so a recycled slot opens its
	 * current book.
	 */
	private void setBookView(Books temp_book, final View view) {
		final Book book = new Book();

		book.setBookID(temp_book.getBookID());
		book.setISBN(temp_book.getISBN());
		book.setBookName(temp_book.getBookName());
		book.setAuthor(temp_book.getAuthor());
		book.setCover(temp_book.getCover());
		book.setUserBookStatus(temp_book.getUserBookStatus());
		book.setSeq(temp_book.getSeq());

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BookDetailActivity.class);
				intent.putExtra("extra", book);
				context.startActivity(intent);
			}
		});

		try {
			// If the slot has no BookName text view, the exception is caught and the cover still
			// loads.
			TextView textView = (TextView) view.findViewById(R.id.BookName);
			textView.setText(temp_book.getBookName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		ImageView Cover = (ImageView) view.findViewById(R.id.Cover);
		try {
			ImageLoader.getInstance().displayImage(temp_book.getCover(), Cover,
					MyApplicationUtil.getImageOptions(),
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							// On a failed cover load the book's name is made visible, so the slot
							// still identifies the book.
							view.findViewById(R.id.BookName).setVisibility(
									View.VISIBLE);
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the tag's UTID and the user token as JSON. The handler passed in updates the toggle
	 * and the tag's flag when the reply comes back.
	 */
	private void unFollowTheShelf(View v, Tags tag) {
		AttentionBookshelf attentionBookshelf = new AttentionBookshelf();
		attentionBookshelf.setUTID(tag.getUTID());
		attentionBookshelf.setUserID(uid);

		try {
			Gson gson = new Gson();
			StringEntity se = new StringEntity(gson.toJson(attentionBookshelf),
					"UTF-8");
			se.setContentType(new BasicHeader("Content-Type", "application/json"));
			MyHttpClient.post_json(context,MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserTag/PostDelAttenUserTag_SecondEdition"), se, "application/json",getResponseHandler_UnFollowBookshelf(v, tag));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The progress dialog opens here, because this handler is built just before the request is
	 * posted.
	 */
	private ResponseHandlerInterface getResponseHandler_UnFollowBookshelf(
			View v, Tags tag) {
		MyProgressDialogUtil.showProgressDialog(context, null, null);
		return new MySimpleJsonHttpResponseHandler<BaseJson>(context,BaseJson.class) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseJson response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// The reply code is parsed as an integer and 10000 is the only success. Any other
				// code shows a failure toast and leaves the toggle and the tag unchanged.
				switch (Integer.valueOf(response.getCode())) {
				case 10000:
					Toast.makeText(context, "取消书架关注成功", Toast.LENGTH_SHORT)
							.show();
					v.setSelected(false);
					tag.setAtten(false);
					break;
				default:
					Toast.makeText(context, "取消书架关注失败", Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		};
	}

	/**
	 * Follows the same steps as the unfollow request but uses the follow endpoint. Unlike
	 * unfollow, it does not set the home refresh flag.
	 */
	private void FollowTheShelf(View v, Tags tag) {
		AttentionBookshelf attentionBookshelf = new AttentionBookshelf();
		attentionBookshelf.setUTID(tag.getUTID());
		attentionBookshelf.setUserID(uid);
		try {
			Gson gson = new Gson();
			StringEntity se = new StringEntity(gson.toJson(attentionBookshelf),
					"UTF-8");
			se.setContentType(new BasicHeader("Content-Type", "application/json"));
			MyHttpClient.post_json(context,MyHttpClient.getAbsoluteUrlWithSign("/api/FM_UserTag/PostAttenUserTag_SecondEdition"), se, "application/json",getResponseHandler_FollowBookshelf(v, tag));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_FollowBookshelf(
			View v, Tags tag) {
		MyProgressDialogUtil.showProgressDialog(context, null, null);
		return new MySimpleJsonHttpResponseHandler<BaseJson>(context,
				BaseJson.class) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseJson response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				switch (Integer.valueOf(response.getCode())) {
				case 10000:
					Toast.makeText(context, "书架关注成功", Toast.LENGTH_SHORT).show();
					v.setSelected(true);
					tag.setAtten(true);
					break;
				default:
					Toast.makeText(context, "书架关注失败", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	/**
	 * Caches a row's views. oneView to fourView are the four book slots, filled in list order.
	 */
	public class ViewHolder {
		TextView studyName;
		TextView bookCount;
		TextView otherNickName;
		TextView attentioncount;
		View attentionState;
		View oneView;
		View twoView;
		View threeView;
		View fourView;
	}

}
