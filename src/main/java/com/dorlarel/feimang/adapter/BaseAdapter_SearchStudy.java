/*
 * Binds the study-book search results of SearchBooksActivity into list rows. Each row shows a
 * study name, a book count, the owner's head image, nickname and signature, a follow toggle, and
 * up to four book cover slots. notifyDataSetChanged switches the empty view and the activity's
 * pull-to-refresh mode. The follow toggle sends the Attention JSON as a PUT or POST through
 * MyHttpClient, and the response handler flips the toggle's selected state. page and atLastPage
 * are set by callers and turned into a 1-based row window of COUNT rows.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.BookDetailActivity;
import com.dorlarel.feimang.activity.SearchBooksActivity;
import com.dorlarel.feimang.activity.StudyBookActivity_v2;
import com.dorlarel.feimang.bean.Attention;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.StudyBook;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyBitMapUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.view.RoundImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class BaseAdapter_SearchStudy extends MyBaseAdapter<StudyBook> {
	/**
	 * Zero-based page index, read by getBeginRow and getEndRow.
	 */
	private int page;
	/**
	 * Only stored and returned here; callers set it and read it back.
	 */
	private boolean atLastPage;
	public static final int COUNT = 10;

	public BaseAdapter_SearchStudy(Activity activity) {
		super(activity);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Uses INVISIBLE rather than GONE, so the empty view keeps its layout space.
		if (getCount() == 0)
			getActivity().findViewById(R.id.studyBookList).findViewById(
					R.id.empty).setVisibility(View.VISIBLE);
		else
			getActivity().findViewById(R.id.studyBookList).findViewById(
					R.id.empty).setVisibility(View.INVISIBLE);
		// The cast throws if the adapter sits in another activity; the catch then leaves the
		// refresh mode unchanged. With rows present, PULL_FROM_END allows loading the next page,
		// and an empty list disables pulling.
		try {
			SearchBooksActivity activity = (SearchBooksActivity) getActivity();
			if (getCount() > 0)
				activity.mPullRefreshStudyBookList
						.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			else
				activity.mPullRefreshStudyBookList.setMode(PullToRefreshBase.Mode.DISABLED);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		// A null backing list counts as empty, so an adapter with no data yet still reports zero
		// rows.
		return getArrayList() == null ? 0 : getArrayList().size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public StudyBook getItem(int position) {
		return getArrayList().get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The ViewHolder constructor stores itself as the view's tag, so the new instance needs no
		// variable; it is read back with getTag below.
		if (convertView == null) {
			convertView = getActivity().getLayoutInflater().inflate(
					R.layout.layou_studybook, null);
			new ViewHolder(convertView);
		}
		final StudyBook studyBook = getItem(position);
		// 加载点击监听事件
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						StudyBookActivity_v2.class);
				intent.putExtra("extra", studyBook);
				getActivity().startActivity(intent);
			}
		});
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// 初始化View
		holder.init();
		// 学习书库名称
		try {
			holder.StudyName.setText(getItem(position).getStudyName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 书籍数量
		try {
			holder.BookCount.setText(getItem(position).getBookCount());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 头像
		try {
			ImageLoader.getInstance().displayImage(getItem(position).getUserHead(), holder.roundHeadImage,MyApplicationUtil.getImageOptions());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 用户昵称
		try {
			holder.NickName.setText(getItem(position).getNickName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 个性签名
		try {
			holder.Signature.setText(getItem(position).getSignature());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 关注状态,tag为对应的StudyBook
		try {
			// The tag carries the StudyBook, so cancelAttention and addAttention can read the
			// target user ID from the clicked view.
			holder.attentionState.setTag(getItem(position));
			holder.attentionState.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Selected means the user is currently followed, so a click on a selected
					// toggle cancels and any other click follows.
					if (v.isSelected()) {
						// 取消关注
						cancelAttention(v);
					} else {
						// 加入关注
						addAttention(v);
					}
				}
			});
			// An attention state of "1" marks the user as followed.
			if (getItem(position).getAttentionState().equals("1"))
				holder.attentionState.setSelected(true);
			else
				holder.attentionState.setSelected(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 书籍封面
		try {
			ArrayList<Book> books = getItem(position).getUserBookList();
			// The outer switch falls through from the highest filled slot down to slot one;
			// default covers four or more books and uses only the first four. The inner switch
			// then falls through to hide unused slots. For example, with 2 books, slots two and
			// one are filled, then case 2 hides slot three and falls into case 3, which hides slot
			// four. An empty list skips both switches, so all four slots stay visible with the
			// blank placeholder.
			if (!books.isEmpty())
				switch (books.size()) {
				default:	// 多于三本时显示前四本
					setBookView(books.get(3), holder.fourView);
				case 3:
					setBookView(books.get(2), holder.threeView);
				case 2:
					setBookView(books.get(1), holder.twoView);
				case 1:
					setBookView(books.get(0), holder.oneView);
					switch (books.size()) {
					case 1:
						holder.twoView.setVisibility(View.INVISIBLE);
					case 2:
						holder.threeView.setVisibility(View.INVISIBLE);
					case 3:
						holder.fourView.setVisibility(View.INVISIBLE);
					default:	// 不少于四本时四张都显示
						break;
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * 取消关注
	 */
	private void cancelAttention(final View v) {
		// Formuid takes the account token and attentionuid takes the user ID from the tagged
		// StudyBook. The request goes out as a JSON PUT.
		Attention attention = new Attention();
		attention.setFormuid(MyApplicationUtil.getMyFeimangAccount().getToken());
		attention.setAttentionuid(((StudyBook) v.getTag()).getUserID());
		try {
			StringEntity entity = new StringEntity(new Gson().toJson(attention),
					"UTF-8");
			entity.setContentType(new BasicHeader("Content-Type",
					"application/json"));
			// The response handler is built as an argument, so its progress dialog appears before
			// put_json runs.
			MyHttpClient.put_json(getActivity(), MyHttpClient
					.getAbsoluteUrl("/api/UserFriend/CanelAttention"), entity,
					"application/json", getResponseHandler_CanelAttention(v));
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * 关注请求
	 */
	private void addAttention(final View v) {
		// Same body as cancelAttention, sent as a POST to the add endpoint.
		Attention attention = new Attention();
		attention.setFormuid(MyApplicationUtil.getMyFeimangAccount().getToken());
		attention.setAttentionuid(((StudyBook) v.getTag()).getUserID());
		try {
			StringEntity entity = new StringEntity(new Gson().toJson(attention),
					"UTF-8");
			entity.setContentType(new BasicHeader("Content-Type",
					"application/json"));
			MyHttpClient.post_json(getActivity(), MyHttpClient
					.getAbsoluteUrl("/api/UserFriend/AddAttention"), entity,
					"application/json", getResponseHandler_AddAttention(v));
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * 加入关注回应
	 */
	private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_AddAttention(
			final View v) {
		// Shown while the handler is being built, which is just before the request is issued.
		MyProgressDialogUtil.showProgressDialog(getActivity(), null, null);
		return new MySimpleJsonHttpResponseHandler<BaseJson>(getActivity(),
				BaseJson.class) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseJson response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// A code of 10000 means success and marks the toggle selected. Any other code
				// shows a failure toast and leaves the toggle as it was.
				switch (Integer.valueOf(response.getCode())) {
				case 10000:
					Toast.makeText(getActivity(), "关注成功", Toast.LENGTH_SHORT)
							.show();
					// v is the toggle that was clicked, so the row's next click will cancel.
					v.setSelected(true);
					break;
				default:
					Toast.makeText(getActivity(), "关注失败", Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		};
	}

	/**
	 * 取消关注回应
	 */
	private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_CanelAttention(
			final View v) {
		MyProgressDialogUtil.showProgressDialog(getActivity(), null, null);
		return new MySimpleJsonHttpResponseHandler<BaseJson>(getActivity(),
				BaseJson.class) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, BaseJson response) {
				super.onSuccess(statusCode, headers, rawJsonResponse, response);
				// A code of 10000 clears the selection, so the next click follows again. Other
				// codes leave the toggle selected.
				switch (Integer.valueOf(response.getCode())) {
				case 10000:
					Toast.makeText(getActivity(), "取消关注成功",
							Toast.LENGTH_SHORT).show();
					v.setSelected(false);
					break;
				default:
					Toast.makeText(getActivity(), "取消关注失败",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	/**
	 * Caches the row's child views, found once per inflated row and reused whenever the row is
	 * recycled.
	 */
	class ViewHolder {
		TextView StudyName;
		TextView BookCount;
		RoundImageView roundHeadImage;
		TextView NickName;
		TextView Signature;
		View attentionState;
		View oneView;
		View twoView;
		View threeView;
		View fourView;

		public ViewHolder(View baseview) {
			StudyName = (TextView) baseview.findViewById(R.id.StudyName);
			BookCount = (TextView) baseview.findViewById(R.id.BookCount);
			roundHeadImage = (RoundImageView) baseview
					.findViewById(R.id.roundHeadImage);
			NickName = (TextView) baseview.findViewById(R.id.NickName);
			Signature = (TextView) baseview.findViewById(R.id.Signature);
			attentionState = baseview.findViewById(R.id.AttentionState);
			oneView = baseview.findViewById(R.id.one);
			twoView = baseview.findViewById(R.id.two);
			threeView = baseview.findViewById(R.id.three);
			fourView = baseview.findViewById(R.id.four);
			baseview.setTag(this);
		}

		/**
		 * Returns each cover slot to its default: visible, no click listener, book name hidden,
		 * and the blank book bitmap as cover. The bitmap is read again for every slot on every
		 * bind.
		 */
		public void init() {
			oneView.setOnClickListener(null);
			oneView.setVisibility(View.VISIBLE);
			oneView.findViewById(R.id.BookName).setVisibility(View.INVISIBLE);
			((ImageView) oneView.findViewById(R.id.Cover))
					.setImageBitmap(MyBitMapUtil.readBitmap(getActivity(),
							R.drawable.blankbook));
			twoView.setOnClickListener(null);
			twoView.setVisibility(View.VISIBLE);
			twoView.findViewById(R.id.BookName).setVisibility(View.INVISIBLE);
			((ImageView) twoView.findViewById(R.id.Cover))
					.setImageBitmap(MyBitMapUtil.readBitmap(getActivity(),
							R.drawable.blankbook));
			threeView.setOnClickListener(null);
			threeView.setVisibility(View.VISIBLE);
			threeView.findViewById(R.id.BookName).setVisibility(View.INVISIBLE);
			((ImageView) threeView.findViewById(R.id.Cover))
					.setImageBitmap(MyBitMapUtil.readBitmap(getActivity(),
							R.drawable.blankbook));
			fourView.setOnClickListener(null);
			fourView.setVisibility(View.VISIBLE);
			fourView.findViewById(R.id.BookName).setVisibility(View.INVISIBLE);
			((ImageView) fourView.findViewById(R.id.Cover))
					.setImageBitmap(MyBitMapUtil.readBitmap(getActivity(),
							R.drawable.blankbook));
		}
	}

	/**
	 * The slot's tag holds the Book, so its click listener opens BookDetailActivity with the book
	 * the slot shows now.
	 */
	private void setBookView(final Book book, final View view) {
		view.setTag(book);
		// 监听
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(getActivity(),
							BookDetailActivity.class);
					intent.putExtra("extra", (Book) v.getTag());
					getActivity().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// 书籍名称
		try {
			((TextView) view.findViewById(R.id.BookName)).setText(book
					.getBookName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 书籍封面
		ImageView Cover = ((ImageView) view.findViewById(R.id.Cover));
		// The book name stays hidden after init; the listener shows it only when the cover fails
		// to load, so the title replaces the missing image.
		try {
			ImageLoader.getInstance().displayImage(book.getCover(), Cover,MyApplicationUtil.getImageOptions(), new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String arg0, View arg1) {
				}

				@Override
				public void onLoadingFailed(String arg0, View arg1,
						FailReason arg2) {
					view.findViewById(R.id.BookName)
							.setVisibility(View.VISIBLE);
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

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * First row of the window, inclusive and 1-based: page 0 gives 1 and page 2 gives 21.
	 */
	public int getBeginRow() {
		return page * COUNT + 1;
	}

	/**
	 * Last row of the window, inclusive: page 0 gives 10 and page 2 gives 30, so each window holds
	 * COUNT rows.
	 */
	public int getEndRow() {
		return page * COUNT + COUNT;
	}

	public boolean isAtLastPage() {
		return atLastPage;
	}

	public void setAtLastPage(boolean atLastPage) {
		this.atLastPage = atLastPage;
	}
}
