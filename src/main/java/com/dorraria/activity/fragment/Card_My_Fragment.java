/*
 * Lists the signed-in user's own cards and, for each one, loads the author avatar and the original
 * post it refers to. onCreateView reads the user from the host activity's intent, and initView
 * requests the card list and installs an adapter once the reply has been parsed. Each row bind
 * starts two further requests, one for the avatar and one for the original post's author and
 * title. It also turns bracketed emoji tags into images. Tapping the row's button or its
 * original-post line opens the card detail screen.
 */
package com.dorraria.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraria.activity.Card_D_Activity;
import com.dorraria.entity.Tb_Card;
import com.dorraria.entity.UserImage;
import com.dorraria.entity.UserInfo;
import com.dorraria.utils.Common;
import com.dorraria.utils.DataUtil;
import com.dorraria.utils.ViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.solnotec.dorraria.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Card_My_Fragment extends Fragment {

	private ListView listView;

	private UserInfo userinfo;

	private LinearLayout loading;
	/**
	 * Avatar settings shared by every row: the default avatar shows while loading and on failure,
	 * images are cached in memory and on disk, decoded as RGB_565 and drawn with a corner radius
	 * of 150 pixels.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.touxiang) // 设置图片下载期间显示的图片
	.showImageOnFail(R.drawable.touxiang) // 设置图片Uri为空或是错误的时候显示的图片
	.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
	.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
	.bitmapConfig(Bitmap.Config.RGB_565)
	.resetViewBeforeLoading(true) // 设置图片在下载前是否重置，复位
	.displayer(new RoundedBitmapDisplayer(150))
	.build(); 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.card_my_fragment, container,
				false);
		// The host activity must carry a "user" extra, because initView builds its request from
		// the user name.
		userinfo=(UserInfo) getActivity().getIntent().getSerializableExtra("user");
		initView(view);
		return view;
	}

	public void initView(View view) {
		listView = (ListView) view.findViewById(R.id.card_listview);
		loading = (LinearLayout) view.findViewById(R.id.loading);
		// The user's name is sent as username2, and the reply is parsed as a list of My_Card.
		String url = "http://campus.example/Mobile/ashx/CardHandler.ashx?start=8&username2="
				+ userinfo.getUserName();
		DataUtil data = new DataUtil();
		data.getRspGet(url, new DataUtil.HttpCallBack() {
			@Override
			public void getHttpCallBack(String response) {
				// The literal reply "error" marks a failure; then no adapter is set and the
				// loading panel stays visible.
				if (!response.equals("error")) {
					Gson gson = new Gson();
					// The TypeToken keeps the generic element type, which Gson needs to build
					// My_Card objects instead of generic maps.
					List<Tb_Card.My_Card> myc = gson.fromJson(response,
							new TypeToken<List<Tb_Card.My_Card>>() {
							}.getType());
					MyAdapter adapter = new MyAdapter(myc);
					listView.setAdapter(adapter);
					loading.setVisibility(View.GONE);
				}
			}
		});

	}

	// 把文本中的[名称]替换为对应的表情图片
		public SpannableStringBuilder Zhuanhuan(String unicode) {
			SpannableStringBuilder spannable = new SpannableStringBuilder(
					unicode);
			// 正则 匹配表情
			Pattern p = Pattern.compile("\\[(.*?)\\]");
			Matcher m = p.matcher(unicode);
			int rid;
			Class<R.drawable> cls = R.drawable.class;
			while (m.find()) {
				String tag = m.group();
				String emojiName = "emoji_"
						+ tag.substring(1, tag.length() - 1);
				try {
					// getInt(null) reads the static resource id by reflection; getResources needs
					// the fragment to be attached.
					rid = cls.getDeclaredField(emojiName).getInt(null);
					Drawable d = getResources().getDrawable(rid);
					d.setBounds(0, 0, d.getIntrinsicWidth(),
							d.getIntrinsicHeight());
					ImageSpan span = new ImageSpan(d,
							ImageSpan.ALIGN_BASELINE);
					// The span covers the whole tag including its brackets, so the image takes its
					// place on screen while the underlying text is unchanged.
					spannable.setSpan(span, m.start(), m.end(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			return spannable;

		}

	/**
	 * Adapter over the parsed cards. Each bind sets the name, date and content at once, then fills
	 * the avatar and the original-post line when their replies arrive.
	 */
	class MyAdapter extends BaseAdapter {

		private List<Tb_Card.My_Card> mys;

		public MyAdapter(List<Tb_Card.My_Card> mys) {
			super();
			this.mys = mys;
		}

		@Override
		public int getCount() {
			return mys.size();
		}

		@Override
		public Object getItem(int position) {
			return mys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is handed in.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.card_my_fragment_list, null);
			}
			final ImageView images = ViewHolder.get(convertView,
					R.id.card_my_userimage);
			final TextView username = ViewHolder.get(convertView,
					R.id.card_my_username);
			final TextView date = ViewHolder.get(convertView,
					R.id.card_my_date);
			final TextView content = ViewHolder.get(convertView,
					R.id.card_my_content);
			TextView btn = ViewHolder.get(convertView,
					R.id.card_my_btn_ok);

			// The button and the original-post line both open the detail screen. The card id is
			// put under C_id inside a nested Bundle stored as the "bundle" extra, not as a direct
			// extra, next to the user.
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(getActivity(),Card_D_Activity.class);
					Bundle bundle=new Bundle();
					bundle.putString("C_id", String.valueOf(mys.get(position).getCard_id()));
					intent.putExtra("user", userinfo);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			});
			final TextView ccont = ViewHolder.get(convertView,
					R.id.card_my_ccont);
			ccont.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(),Card_D_Activity.class);
					Bundle bundle=new Bundle();
					bundle.putString("C_id", String.valueOf(mys.get(position).getCard_id()));
					intent.putExtra("user", userinfo);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			});
			// A new avatar request is sent each time a row is bound, including when it scrolls
			// back into view. The view is tagged with its request, so a recycled row drops the
			// answer to its old one.
			String url = "http://campus.example/Mobile/ashx/UserHandler.ashx?xytid="
					+ 18
					+ "&usertype="
					+ 1
					+ "&username="
					+ mys.get(position).getUsername1();
			images.setTag(url);
			DataUtil data = new DataUtil();
			data.getRspGet(url, new DataUtil.HttpCallBack() {

				@Override
				public void getHttpCallBack(String response) {
					if (!url.equals(images.getTag())) return;
					Gson gson = new Gson();
					UserImage user = gson.fromJson(response, UserImage.class);
					String UserPic = Common.BitmapImgUrl(user.getPic());
					ImageLoader.getInstance().displayImage(
							"http://campus.example/UserPhoto/" + UserPic, images,options);
				}
			});
			username.setText(mys.get(position).getUsername1());
			date.setText(mys.get(position).getDates());
			// Same emoji replacement as Zhuanhuan, done inline on the card's content.
			String unicode = mys.get(position).getContent();
			SpannableStringBuilder spannable = new SpannableStringBuilder(
					unicode);
			// 正则 匹配表情
			Pattern p = Pattern.compile("\\[(.*?)\\]");
			Matcher m = p.matcher(unicode);
			int rid;
			Class<R.drawable> cls = R.drawable.class;
			while (m.find()) {
				String tag = m.group();
				String emojiName = "emoji_"
						+ tag.substring(1, tag.length() - 1);
				try {
					rid = cls.getDeclaredField(emojiName).getInt(null);
					Drawable d = getResources().getDrawable(rid);
					d.setBounds(0, 0, d.getIntrinsicWidth(),
							d.getIntrinsicHeight());
					ImageSpan span = new ImageSpan(d,
							ImageSpan.ALIGN_BASELINE);
					spannable.setSpan(span, m.start(), m.end(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			content.setText(spannable);
			// 原帖的作者和标题
			DataUtil data2 = new DataUtil();
			String baseUrl = "http://campus.example/Mobile/ashx/";
			String url2 = baseUrl + "CardHandler.ashx?start=2&CardId="
					+ mys.get(position).getCard_id();
			// Tagging ccont with its own request lets the callback ignore a reply meant for an
			// earlier row after the view is recycled.
			ccont.setTag(url2);
			data2.getRspGet(url2, new DataUtil.HttpCallBack() {

				@Override
				public void getHttpCallBack(String response) {
					// Until a matching, non-error reply arrives, ccont keeps whatever text it
					// already held.
					if (!response.equals("error") && url2.equals(ccont.getTag())) {
						Gson gson = new Gson();
						Tb_Card.Card card = gson.fromJson(response, Tb_Card.Card.class);
						// The author's name is shown in blue and followed by a colon, and then the
						// title is appended with its emoji tags turned into images.
						ccont.setText(Html
								.fromHtml("<font  color='#00b3fe'>"
										+ card.getUsername() + " : </font> "));
						ccont.append(Zhuanhuan(card.getTitle()));
					}
				}
			});
			return convertView;
		}

	}
	

	
}
