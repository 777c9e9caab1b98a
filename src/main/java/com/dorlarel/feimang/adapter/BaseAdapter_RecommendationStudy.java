/*
 * Lists recommended users. Each row shows a collection name, a figure that depends on the hosting
 * screen, the user's avatar, nickname and signature, a follow toggle and up to four book covers.
 * Tapping a cover opens the book detail screen with that Book, and tapping the toggle sends a
 * follow or unfollow JSON request for the row's user. On a success code of 10000 the response
 * handler flips the toggle, writes the new state into the row's StudyBook and adjusts the
 * signed-in account's follow count. A guide view in the activity shows only when the list is
 * empty.
 */
package com.dorlarel.feimang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlarel.feimang.Baseclass.MyBaseAdapter;
import com.dorlarel.feimang.Baseclass.MySimpleJsonHttpResponseHandler;
import com.dorlarel.feimang.R;
import com.dorlarel.feimang.activity.BookDetailActivity;
import com.dorlarel.feimang.activity.FamiliarActivity;
import com.dorlarel.feimang.activity.NearbyActivity;
import com.dorlarel.feimang.activity.SimilarActivity;
import com.dorlarel.feimang.bean.Attention;
import com.dorlarel.feimang.bean.BaseJson;
import com.dorlarel.feimang.bean.Book;
import com.dorlarel.feimang.bean.StudyBook;
import com.dorlarel.feimang.bean.UserStudy;
import com.dorlarel.feimang.network.MyHttpClient;
import com.dorlarel.feimang.util.MyApplicationUtil;
import com.dorlarel.feimang.util.MyProgressDialogUtil;
import com.dorlarel.feimang.util.RefreshCollection;
import com.dorlarel.feimang.view.RoundImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class BaseAdapter_RecommendationStudy extends MyBaseAdapter<StudyBook> {

	private Activity mActivity;

	public BaseAdapter_RecommendationStudy(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	/**
	 * Refreshes first, then shows the guider view only when getCount is zero.
	 */
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (getCount() == 0) {
			getActivity().findViewById(R.id.guider).setVisibility(View.VISIBLE);
		} else {
			getActivity().findViewById(R.id.guider).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public int getCount() {
		return (getArrayList() == null) ? 0 : getArrayList().size();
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
		// rows are never recycled; each call inflates a fresh row
		convertView = getActivity().getLayoutInflater().inflate(R.layout.layou_studybook, null);
		new ViewHolder(convertView);
		// The ViewHolder constructor stored itself as the row's tag, so this reads it back.
		final ViewHolder holder = (ViewHolder) convertView.getTag();

		// Each field is filled in its own try block, so an exception for one field leaves the rest
		// of the row filled in.
		try {
			holder.StudyName.setText(getItem(position).getStudyName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// The second text depends on the hosting activity: a similarity score on
			// SimilarActivity, the getDis text on NearbyActivity, and a book count on
			// FamiliarActivity. Any other activity leaves the inflated text.
			if (getActivity() instanceof SimilarActivity) {
				holder.BookCount.setText("相似度 " + getItem(position).getSame());
			}
			if (getActivity() instanceof NearbyActivity) {
				holder.BookCount.setText(getItem(position).getDis());
			}
			if (getActivity() instanceof FamiliarActivity) {
				holder.BookCount.setText(getItem(position).getBookCount() + "本书");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			ImageLoader.getInstance().displayImage(getItem(position).getUserHead(), holder.roundHeadImage, MyApplicationUtil.getImageOptions());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			holder.NickName.setText(getItem(position).getNickName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			holder.Signature.setText(getItem(position).getSignature());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The StudyBook is kept on the button so the click handlers can read the target user
			// ID and record the new follow state.
			holder.attentionState.setTag(getItem(position));
			holder.attentionState.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The toggle's selected state mirrors following, so tapping a selected toggle
					// unfollows and tapping an unselected one follows.
					if (v.isSelected()) {
						cancelAttention(v);
					} else {
						addAttention(v);
					}
				}
			});
			// Only the string "1" counts as followed. A null state throws here, and the catch
			// leaves the toggle's selection as inflated.
			if (getItem(position).getAttentionState().equals("1")) {
				holder.attentionState.setSelected(true);
			} else {
				holder.attentionState.setSelected(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			ArrayList<Book> books = getItem(position).getUserBookList();
			if (books != null && !books.isEmpty()) {
				// All four slots are hidden first, then the switch falls through from the highest
				// filled slot down. With three books, slots three, two and one are shown; with
				// five or more, default falls into case 4, so only the first four show. A null or
				// empty list skips this block and the slots keep their inflated visibility.
				holder.oneView.setVisibility(View.INVISIBLE);
				holder.twoView.setVisibility(View.INVISIBLE);
				holder.threeView.setVisibility(View.INVISIBLE);
				holder.fourView.setVisibility(View.INVISIBLE);
				switch (books.size()) {
					default:
					case 4:
						holder.fourView.setVisibility(View.VISIBLE);
						setBookView(books.get(3), holder.fourView);
					case 3:
						holder.threeView.setVisibility(View.VISIBLE);
						setBookView(books.get(2), holder.threeView);
					case 2:
						holder.twoView.setVisibility(View.VISIBLE);
						setBookView(books.get(1), holder.twoView);
					case 1:
						holder.oneView.setVisibility(View.VISIBLE);
						setBookView(books.get(0), holder.oneView);

					case 0:
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}


	/**
	 * Builds an Attention with the account token as the from-user and the tagged StudyBook's user
	 * ID as the target, serializes it with Gson into a UTF-8 JSON body and sends it as a PUT. The
	 * handler, and with it the progress dialog, is created before the request is issued.
	 */
	private void cancelAttention(final View v) {
		Attention attention = new Attention();
		attention.setFormuid(MyApplicationUtil.getMyFeimangAccount().getToken());
		attention.setAttentionuid(((StudyBook) v.getTag()).getUserID());
		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(attention), "UTF-8");
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
			MyHttpClient.put_json(getActivity(), MyHttpClient.getAbsoluteUrl("/api/UserFriend/CanelAttention"),
					entity, "application/json", getResponseHandler_CanelAttention(v));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same body as cancelAttention, but sent as a POST to the add-follow endpoint.
	 */
	private void addAttention(final View v) {
		Attention attention = new Attention();
		attention.setFormuid(MyApplicationUtil.getMyFeimangAccount().getToken());
		attention.setAttentionuid(((StudyBook) v.getTag()).getUserID());
		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(attention), "UTF-8");
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
			MyHttpClient.post_json(getActivity(), MyHttpClient.getAbsoluteUrl("/api/UserFriend/AddAttention"),
					entity, "application/json", getResponseHandler_AddAttention(v));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 解析成功的Json结果--添加关注
	 */
	private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_AddAttention(final View v) {
		// Shows the progress dialog as soon as the handler is built, which is before the request
		// is sent.
		MyProgressDialogUtil.showProgressDialog(getActivity(), null, null);
		return new MySimpleJsonHttpResponseHandler<BaseJson>(getActivity(), BaseJson.class) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  String rawJsonResponse, BaseJson baseJson) {
				super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
				// The code string is parsed as an integer, so a non-numeric code throws
				// NumberFormatException; only 10000 counts as success.
				switch (Integer.valueOf(baseJson.getCode())) {
					case 10000:
						Toast.makeText(BaseAdapter_RecommendationStudy.this.getActivity(), "关注成功", Toast.LENGTH_SHORT).show();
						// Updating both the view and its StudyBook keeps the state right when the
						// row is rebuilt from the item.
						v.setSelected(true);
						((StudyBook) v.getTag()).setAttentionState("1");
						UserStudy userStudy = MyApplicationUtil.getMyFeimangAccount()
								.getUserStudyEntity().getUserStudy();
						UserStudy.changeAttentionCount(1, userStudy);
						break;
					default:
						Toast.makeText(BaseAdapter_RecommendationStudy.this.getActivity(), "关注失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * 解析成功的Json结果--取消关注
	 */
	private MySimpleJsonHttpResponseHandler<BaseJson> getResponseHandler_CanelAttention(final View v) {
		MyProgressDialogUtil.showProgressDialog(getActivity(), null, null);
		return new MySimpleJsonHttpResponseHandler<BaseJson>(getActivity(), BaseJson.class) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  String rawJsonResponse, BaseJson baseJson) {
				super.onSuccess(statusCode, headers, rawJsonResponse, baseJson);
				switch (Integer.valueOf(baseJson.getCode())) {
					case 10000:
						Toast.makeText(BaseAdapter_RecommendationStudy.this.getActivity(), "取消关注成功", Toast.LENGTH_SHORT).show();
						// Unlike following, unfollowing also flags the home screen for refresh
						// before clearing the toggle and taking one from the follow count.
						RefreshCollection.setRefreshHomeActivity(true);
						v.setSelected(false);
						((StudyBook) v.getTag()).setAttentionState("0");
						UserStudy userStudy = MyApplicationUtil.getMyFeimangAccount()
								.getUserStudyEntity().getUserStudy();
						UserStudy.changeAttentionCount(-1, userStudy);
						break;
					default:
						Toast.makeText(BaseAdapter_RecommendationStudy.this.getActivity(), "取消关注失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * Binds one book slot. The Book is kept as the slot's tag so the click handler can pass it to
	 * BookDetailActivity under the key "extra".
	 */
	private void setBookView(Book book, View view) {
		view.setTag(book);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), BookDetailActivity.class);
				intent.putExtra("extra", (Book) v.getTag());
				getActivity().startActivity(intent);
			}
		});
		try {
			TextView textView = (TextView) view.findViewById(R.id.BookName);
			textView.setText(book.getBookName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		final ImageView Cover = (ImageView) view.findViewById(R.id.Cover);
		try {
			ImageLoader.getInstance().displayImage(book.getCover(), Cover, MyApplicationUtil.getImageOptions());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs whether or not displayImage threw, clearing the loader's disk and memory caches
			// after every cover request.
			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().clearMemoryCache();
		}
	}


	/**
	 * Holds one row's views, looked up once per inflation. Since getView inflates every time, a
	 * new holder is built on each call.
	 */
	class ViewHolder {
		TextView StudyName;//选集合名称
		TextView BookCount;//书的数量

		RoundImageView roundHeadImage;//柔和的头像
		TextView NickName;//昵称
		TextView Signature;//个性签名

		View attentionState;//关注状态

		View oneView;//书的容器
		View twoView;
		View threeView;
		View fourView;

		public ViewHolder(View view) {
			StudyName = (TextView) view.findViewById(R.id.StudyName);
			BookCount = (TextView) view.findViewById(R.id.BookCount);


			roundHeadImage = (RoundImageView) view.findViewById(R.id.roundHeadImage);
			NickName = (TextView) view.findViewById(R.id.NickName);
			Signature = (TextView) view.findViewById(R.id.Signature);
			attentionState = view.findViewById(R.id.AttentionState);

			oneView = view.findViewById(R.id.one);
			twoView = view.findViewById(R.id.two);
			threeView = view.findViewById(R.id.three);
			fourView = view.findViewById(R.id.four);

			view.setTag(this);
		}
	}
}
