/*
 * Lists all cards, each with its author's avatar, an emoji-rendered title, a date and a grid of
 * attached pictures. initView reads the user from the host activity's intent and calls HttpVote,
 * which fetches the list and installs MyAdapter. Each row builds its picture URLs and gives them
 * to a fresh GAdapter. Tapping a picture opens a pager over that card's pictures, and tapping the
 * row's button opens the card detail screen.
 */
package com.dorraria.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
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
import com.zhy.imageloader.ImagePagerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Card_Py_Fragment extends Fragment {

	private ListView listView;

	private MyAdapter myAdapter;

	private UserInfo userinfo;

	private LinearLayout loading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.card_py_fragment, container,
				false);
		initView(view);
		return view;
	}

	public void initView(View view) {
		listView = (ListView) view.findViewById(R.id.card_listview);
		// The user is only carried on to the detail screen when the row button is tapped.
		userinfo = (UserInfo) getActivity().getIntent().getSerializableExtra(
				"user");
		loading = (LinearLayout) view.findViewById(R.id.loading);
		HttpVote();
	}

	/**
	 * Requests the card list with start=1 and installs a new adapter on success; an "error" reply
	 * leaves the loading panel visible and the list empty.
	 */
	public void HttpVote() {
		String baseUrl = "http://campus.example/Mobile/ashx/";
		String url = baseUrl + "CardHandler.ashx?start=1";
		DataUtil data = new DataUtil();
		data.getRspGet(url, new DataUtil.HttpCallBack() {
			@Override
			public void getHttpCallBack(String response) {
				// The full reply is logged at verbose level before parsing.
				Log.v("str", response);
				if (!response.equals("error")) {
					Gson gson = new Gson();
					List<Tb_Card.Card> card = gson.fromJson(response,
							new TypeToken<List<Tb_Card.Card>>() {
							}.getType());
					MyAdapter adapter = new MyAdapter(card);
					listView.setAdapter(adapter);
					loading.setVisibility(View.GONE);
				}
			}
		});
	}

	class MyAdapter extends BaseAdapter {

		private List<Tb_Card.Card> cards;

		public MyAdapter(List<Tb_Card.Card> cards) {
			super();
			this.cards = cards;
		}

		@Override
		public int getCount() {
			return cards.size();
		}

		@Override
		public Object getItem(int position) {
			return cards.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.card_py_list_layout, null);
			}
			TextView username = ViewHolder.get(convertView,
					R.id.card_py_username);
			TextView content = ViewHolder.get(convertView,
					R.id.card_py_content);
			TextView date = ViewHolder.get(convertView,
					R.id.card_py_date);
			final ImageView image = ViewHolder.get(convertView,
					R.id.card_py_userimage);
			TextView btn = ViewHolder.get(convertView,
					R.id.card_py_btn_ok);
			// A new URL list is built on every bind. An empty image string yields an empty list;
			// otherwise each ";;"-separated entry is passed through Common.BitmapImgUrl and
			// prefixed with the card image path, so "a.jpg;;b.jpg" gives two URLs.
			ArrayList<String> list = new ArrayList<String>();
			if (!cards.get(position).getImage().equals("")) {
				// 图片地址之间以;;分隔
				String url = cards.get(position).getImage();
				String sp[] = url.split(";;");
				for (int i = 0; i < sp.length; i++) {
					String url2 = Common.BitmapImgUrl(sp[i]);
					list.add("http://campus.example/img/card/" + url2);
				}
			} 
				// The grid gets a fresh GAdapter on every bind, even for an empty list, so a
				// recycled row never shows the previous card's pictures.
				GridView grid = ViewHolder.get(convertView,
						R.id.card_py_gridView);
				GAdapter adapter = new GAdapter(list);
				grid.setAdapter(adapter);
			
			// The card's own id is sent as C_id inside the nested "bundle" extra, together with
			// the user.
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("C_id",
							String.valueOf(cards.get(position).getId()));
					Intent intent = new Intent(getActivity(),
							Card_D_Activity.class);
					intent.putExtra("user", userinfo);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			});
			username.setText(cards.get(position).getUsername());

			// The title, not a separate body, goes into the content view, with bracketed tags
			// replaced by emoji drawables.
			String unicode = cards.get(position).getTitle();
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
					// A tag with no matching emoji_ field throws here; the exception is only
					// printed, so the tag stays as text.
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
			// Common.getDate formats the raw date before display.
			date.setText(Common.getDate(cards.get(position).getDate()));
			// The avatar is requested again on every bind. The image view is tagged with its
			// request, so a recycled row drops the answer to its old one.
			String url = "http://campus.example/Mobile/ashx/UserHandler.ashx?xytid="
					+ 18
					+ "&usertype="
					+ 1
					+ "&username="
					+ cards.get(position).getUsername();
			image.setTag(url);
			DataUtil data = new DataUtil();
			data.getRspGet(url, new DataUtil.HttpCallBack() {

				@Override
				public void getHttpCallBack(String response) {
					if (!url.equals(image.getTag())) return;
					Gson gson = new Gson();
					UserImage user = gson.fromJson(response, UserImage.class);
					String UserPic = Common.BitmapImgUrl(user.getPic());
					// The options are rebuilt inside each reply: default avatar while loading and
					// on failure, memory and disk caching, RGB_565 decoding and a corner radius of
					// 150 pixels.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.touxiang) // 设置图片下载期间显示的图片
							.showImageOnFail(R.drawable.touxiang) // 设置图片Uri为空或是错误的时候显示的图片
							.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
							.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
							.bitmapConfig(Bitmap.Config.RGB_565)
							.resetViewBeforeLoading(true) // 设置图片在下载前是否重置，复位
							.displayer(new RoundedBitmapDisplayer(150)).build();
					ImageLoader.getInstance().displayImage(
							"http://campus.example/UserPhoto/" + UserPic, image,
							options);
				}
			});
			return convertView;
		}
	}

	/**
	 * Grid adapter over one card's full picture URLs; each cell loads its picture with a
	 * placeholder and opens the pager when tapped.
	 */
	class GAdapter extends BaseAdapter {

		private ArrayList<String> imgss;

		public GAdapter(ArrayList<String> imgs) {
			super();
			this.imgss = imgs;
		}

		@Override
		public int getCount() {
			return imgss.size();
		}

		@Override
		public Object getItem(int position) {
			return imgss.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.card_grid_item2, null);
			}
			ImageView img = (ImageView) convertView
					.findViewById(R.id.id_item_image);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.pictures_no) // 设置图片下载期间显示的图片
					.showImageOnFail(R.drawable.pictures_no) // 设置图片Uri为空或是错误的时候显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(imgss.get(position), img,
					options);
			// The tapped cell's position and the whole URL list go to imageBrower, so the pager
			// can start at that picture and page through the rest.
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					imageBrower((position), imgss);
				}
			});
			return convertView;
		}
	}

	/**
	 * Opens ImagePagerActivity with the URL list under "image_urls" and the start index under
	 * "image_index"; tapping the second picture of a card passes index 1.
	 */
	protected void imageBrower(int position,
			ArrayList<String> urls) {
		Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		getActivity().startActivity(intent);
	}
}
