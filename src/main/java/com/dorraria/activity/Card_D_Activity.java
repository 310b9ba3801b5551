/*
 * Shows one card's detail screen: it loads the card, its image grid and the author's avatar over
 * HTTP, and loads replies on a background thread. Each first-level reply triggers a request for
 * its second-level replies. The nested list goes through the handler to the main thread, where
 * MyAdapter draws it. The shared bundles object records who the next typed reply targets, and the
 * send button reads it to choose the post type. An emoji pager lets the user insert image spans
 * into the reply box, and Zhuanhuan turns bracketed codes in fetched text back into images.
 */
package com.dorraria.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraria.entity.Tb_Card;
import com.dorraria.entity.UserImage;
import com.dorraria.entity.UserInfo;
import com.dorraria.model.EMojicon;
import com.dorraria.model.FaceAdapter;
import com.dorraria.model.MsgEmojiModle;
import com.dorraria.network.CardDao;
import com.dorraria.utils.Common;
import com.dorraria.utils.DataUtil;
import com.dorraria.utils.ListViewUtil;
import com.dorraria.utils.ViewHolder;
import com.dorraria.view.Myadapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.solnotec.dorraria.R;
import com.zhy.imageloader.ImagePagerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Card_D_Activity extends Activity implements AdapterView.OnItemClickListener {
	private Context context;
	/**
	 * Every ViewInject field stays null until ViewUtils.inject runs in onCreate, so nothing may
	 * touch these views before that call.
	 */
	@ViewInject(R.id.cam_my_menubtn)
	private ImageView cam_my_menubtn;
	@ViewInject(R.id.card_d_username)
	private TextView card_d_username;
	@ViewInject(R.id.card_d_date)
	private TextView card_d_date;
	@ViewInject(R.id.card_d_content)
	private TextView card_d_content;
	@ViewInject(R.id.card_d_userimg)
	private ImageView card_d_userimg;
	@ViewInject(R.id.card_d_list)
	private ListView listview;
	@ViewInject(R.id.card_add_huifu_text)
	private EditText card_add_huifu_text;
	@ViewInject(R.id.card_add_huifu_btn)
	private Button card_add_huifu_btn;
	@ViewInject(R.id.card_add_huifu1)
	private TextView card_huifu;
	@ViewInject(R.id.card_add_huifu_biaoqing)
	private ImageView card_add_huifu_biaoqing;
	@ViewInject(R.id.line11)
	private LinearLayout line1;
	@ViewInject(R.id.lin22)
	private LinearLayout lins22;

	/**
	 * Card id taken from the launching intent; every card and reply request, and each posted
	 * reply, carries it.
	 */
	private String C_id;
	private MyAdapter myadapter;
	/**
	 * Shared reply state: "status" ("0" reply to the card, "1" reply to a reply), "name2" target
	 * user, "card_id", and "r_id" for reply-to-reply; click handlers write it and the send button
	 * reads it.
	 */
	private Bundle bundles = new Bundle();
	/**
	 * Avatar options shared by the card author's image and every reply row: rounded with radius
	 * 150, with the touxiang drawable shown while loading and on failure.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.touxiang)
			.showImageOnFail(R.drawable.touxiang).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
			.resetViewBeforeLoading(true)
			.displayer(new RoundedBitmapDisplayer(150))// 设置成圆角图片
			.build();
	private UserInfo userinfo;
	private ViewPager viewPager;
	/**
	 * Holds the four emoji grids in page order for the ViewPager adapter.
	 */
	private List<View> lists = new ArrayList<View>();
	/**
	 * True while the emoji panel is hidden, so the next emoji-button click shows it; starts true
	 * because the panel begins hidden.
	 */
	private boolean isBiaoqing = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_d_layout);
		// Must follow setContentView, because injection looks the views up in the layout just set.
		ViewUtils.inject(this);
		context = this;
		userinfo = (UserInfo) getIntent().getSerializableExtra("user");
		// The caller must supply a "bundle" extra holding "C_id"; the card id is read from it two
		// lines below.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		viewPager = (ViewPager) this.findViewById(R.id.viewPager1);
		C_id = bundle.getString("C_id");
		card_add_huifu_text.setFocusable(true);
		// 初始化表情
		Emojic();
		initView();
		initView2();
	}

	public void initView() {
		DataUtil dataUtil = new DataUtil();
		// start=2 asks the handler for the card itself; start=3, 4, 6 and 7 elsewhere select
		// replies, sub-replies and the two post types.
		String baseUrl = "http://school.example/Mobile/ashx/";
		String url = baseUrl + "CardHandler.ashx?start=2&CardId=" + C_id;
		DataUtil dataUtil2 = new DataUtil();
		dataUtil2.getRspGet(url, new DataUtil.HttpCallBack() {

			@Override
			public void getHttpCallBack(String strs) {
				// The literal "error" is the failure sentinel from DataUtil; on failure the screen
				// keeps its empty views.
				if (!strs.equals("error")) {

					Gson gson = new Gson();
					Tb_Card.Card card_d = gson.fromJson(strs, Tb_Card.Card.class);
					card_d_username.setText(card_d.getUsername());
					// Presets the reply target to the card author, so a later reply-to-card post
					// addresses them.
					bundles.putString("name2", card_d.getUsername());
					card_d_date.setText(card_d.getDate());
					card_d_content.setText(Zhuanhuan(card_d.getTitle()));

					// 设置网格图片
					ArrayList<String> list = new ArrayList<String>();
					// An empty image field leaves the list empty, giving an empty grid instead of
					// one bad URL.
					if (!card_d.getImage().equals("")) {
						// Images are joined by ";;", so "a.jpg;;b.jpg" yields two grid URLs.
						String[] sp = card_d.getImage().split(";;");
						for (int i = 0; i < sp.length; i++) {
							String url = Common.BitmapImgUrl(sp[i]);
							list.add("http://school.example/img/card/" + url);
						}
					}

					GridView gridView = (GridView) findViewById(R.id.card_py_gridView);
					GAdapter adapter = new GAdapter(list, context);
					gridView.setAdapter(adapter);

					// 设置用户头像
					String baseUrl = "http://school.example/Mobile/ashx/";
					// A second request, chained inside the first, because the avatar lookup needs
					// the username from the card response.
					String url = baseUrl
							+ "UserHandler.ashx?xytid=18&usertype=1&username="
							+ card_d.getUsername();
					DataUtil dataUtil = new DataUtil();
					dataUtil.getRspGet(url, new DataUtil.HttpCallBack() {

						@Override
						public void getHttpCallBack(String str) {
							Gson gson = new Gson();
							UserImage userImage = gson.fromJson(str,
									UserImage.class);
							String UserPic = Common.BitmapImgUrl(userImage
									.getPic());
							ImageLoader
									.getInstance()
									.displayImage(
											"http://school.example/UserPhoto/"
													+ UserPic,
											card_d_userimg, options);

						}
					});

				}

			}

		});

	}

	public void initView2() {

		// CardDao.queryCard returns its result directly, so these requests run on a plain thread
		// and the result reaches the UI only through the handler.
		new Thread() {
			public void run() {

				DataUtil dataUtil2 = new DataUtil();
				String baseUrl = "http://school.example/Mobile/ashx/";
				String url2 = baseUrl + "CardHandler.ashx?start=3&CardId="
						+ C_id;
				CardDao cardDao = new CardDao();
				String json = cardDao.queryCard(url2);

				// If the first-level request fails, no message is sent and the list keeps its
				// previous adapter.
				if (!json.equals("error")) {

					// 请求第一层回复

					Gson gson2 = new Gson();
					List<Tb_Card.Reply_one> ones = gson2.fromJson(json,
							new TypeToken<List<Tb_Card.Reply_one>>() {
							}.getType());

					// 拿到每个回复内容执行请求第二层回复
					for (int i = 0; i < ones.size(); i++) {
						DataUtil dataUtil = new DataUtil();
						String baseUrl2 = "http://school.example/Mobile/ashx/";
						String url22 = baseUrl2
								+ "CardHandler.ashx?start=4&CardId=" + C_id
								+ "&ReplyId=" + ones.get(i).getId();

						CardDao cardDao3 = new CardDao();
						String json2 = cardDao3.queryCard(url22);
						// 处理请求结果 得到第2层回复组
						if (!json2.equals("error")) {
							Gson gson = new Gson();

							List<Tb_Card.Reply_two> twos = gson.fromJson(json2,
									new TypeToken<List<Tb_Card.Reply_two>>() {
									}.getType());
							ones.get(i).setTwos(twos);

						}

					}
					// 发送消息 显示到listview
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = ones;
					handler.sendMessage(msg);

				}

			}

			;
		}.start();

	}

	@OnClick({ R.id.card_add_huifu_btn, R.id.cam_my_menubtn,
			R.id.card_add_huifu1, R.id.card_add_huifu_text,
			R.id.card_add_huifu_biaoqing })
	public void Onclick(View v) {
		switch (v.getId()) {
		// Back button closes the screen.
		case R.id.cam_my_menubtn:
			finish();
			break;
		// Reply-to-card: sets status "0" and targets the displayed author, then opens the input
		// row and keyboard.
		case R.id.card_add_huifu1:
			bundles.putString("status", "0");
			bundles.putString("name2", card_d_username.getText().toString());// 回复信件本身，对象是写信人
			bundles.putString("card_id", C_id);
			line1.setVisibility(View.VISIBLE);
			// 弹出键盘
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
			// Clears any "reply to X" hint left by an earlier reply-to-reply tap.
			card_add_huifu_text.setHint("");
			// 请求焦点
			card_add_huifu_text.setFocusable(true);
			card_add_huifu_text.requestFocus();

			break;
		// Toggles the emoji panel; showing it hides the keyboard first so the two do not overlap.
		case R.id.card_add_huifu_biaoqing:
			if (isBiaoqing == false) {
				lins22.setVisibility(View.GONE);
				isBiaoqing = true;
			} else {
				hideInputManager(context);
				lins22.setVisibility(View.VISIBLE);
				isBiaoqing = false;
			}

			break;
		// Tapping the text box hides the emoji panel and resets the toggle so the next emoji click
		// shows it.
		case R.id.card_add_huifu_text:
			lins22.setVisibility(View.GONE);
			isBiaoqing = true;
			break;
		case R.id.card_add_huifu_btn:
			// Empty input sends nothing; the branch taken depends on the status last written to
			// bundles.
			if (!card_add_huifu_text.getText().toString().equals("")) {
				// Status is written only by the reply-to-card click and the per-reply click.
				String status = bundles.getString("status");
				// 如果status为0 添加回复
				if (status.equals("0")) {

					String Countent = card_add_huifu_text.getText().toString();
					String username1 = userinfo.getUserName();
					String c_id = bundles.getString("card_id");
					String username2 = bundles.getString("name2");
					String url = "http://school.example/Mobile/ashx//CardHandler.ashx";

					Map<String, String> map = new HashMap<String, String>();
					// start=6 posts a reply to the card: sender, target user and content.
					map.put("start", "6");
					map.put("card_id", c_id);
					map.put("username", username1);
					map.put("username2", username2);
					map.put("content", Countent);
					DataUtil dataUtil = new DataUtil();
					dataUtil.getRspPost(url, map, new DataUtil.HttpCallBack() {

						@Override
						public void getHttpCallBack(String str) {
							if (str.equals("success")) {
								// 刷新listview
								initView2();
								card_add_huifu_text.setText("");
								line1.setVisibility(View.GONE);
								hideInputManager(context);
							}

						}
					});

				}
				if (status.equals("1")) {

					String Countent = card_add_huifu_text.getText().toString();
					String username1 = userinfo.getUserName();
					String username2 = bundles.getString("name2");
					String c_id = bundles.getString("card_id");
					String r_id = bundles.getString("r_id");
					String url = "http://school.example/Mobile/ashx//CardHandler.ashx";
					Map<String, String> map = new HashMap<String, String>();
					// start=7 posts a reply to a reply and adds reply_id from the row that was
					// tapped.
					map.put("start", "7");
					map.put("card_id", c_id);
					map.put("username", username1);
					map.put("username2", username2);
					map.put("content", Countent);
					map.put("reply_id", r_id);
					DataUtil dataUtil = new DataUtil();
					dataUtil.getRspPost(url, map, new DataUtil.HttpCallBack() {

						@Override
						public void getHttpCallBack(String str) {
							if (str.equals("success")) {
								// 刷新listview
								initView2();

								card_add_huifu_text.setText("");
								line1.setVisibility(View.GONE);
								hideInputManager(context);
							} else {
								Common.showMessage(context, "网络有误");
							}

						}
					});

				}
			}

			break;
		}

	}

	public SpannableStringBuilder Zhuanhuan(String strs) {
		String unicode = strs;
		SpannableStringBuilder spannable = new SpannableStringBuilder(unicode);
		// Lazy match, so "[a]x[b]" gives two codes, "[a]" and "[b]", instead of one span across
		// both.
		Pattern p = Pattern.compile("\\[(.*?)\\]");
		Matcher m = p.matcher(unicode);
		Class<com.solnotec.dorraria.R.drawable> cls = R.drawable.class;
		while (m.find()) {
			String code = m.group().toString();
			// Strips the brackets and adds the prefix: "[smile]" becomes the drawable field name
			// "emoji_smile".
			String resName = "emoji_"
					+ code.substring(1, code.length() - 1);// 去掉中括号拿到表情的名字
			try {
				// Looks the drawable id up by field name through reflection on R.drawable; a
				// static field needs no instance, hence null.
				int rid = cls.getDeclaredField(resName).getInt(null);
				Drawable d = getResources().getDrawable(rid);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				ImageSpan span = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE);
				spannable.setSpan(span, m.start(), m.end(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return spannable;

	}

	/**
	 * Opens the image pager with every grid URL, starting at the one tapped.
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);

		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	/**
	 * Grid of card images; each cell loads its URL and opens the pager at its own position when
	 * tapped.
	 */
	class GAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<String> imgss;

		public GAdapter(ArrayList<String> imgs, Context context) {
			this.context = context;
			imgss = imgs;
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
			// Recycled cells are reused; the image and click listener are reset below for the new
			// position either way.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.card_grid_item2, null);
			}

			ImageView img = (ImageView) convertView.findViewById(R.id.id_item_image);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_launcher)
					.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();

			ImageLoader.getInstance()
					.displayImage(imgss.get(position), img, options);
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					imageBrower(position, imgss);

				}
			});
			return convertView;
		}

	}

	/**
	 * Builds one row per first-level reply, with its second-level replies added as text lines
	 * inside it.
	 */
	class MyAdapter extends BaseAdapter {
		private Context context;
		private List<Tb_Card.Reply_one> ones;

		public MyAdapter(Context context, List<Tb_Card.Reply_one> ones) {
			this.context = context;
			this.ones = ones;
		}

		@Override
		public int getCount() {
			return ones.size();
		}

		@Override
		public Object getItem(int position) {
			return ones.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Inflates a fresh row on every call and ignores convertView, so nested reply lines
			// from another position never carry over.
			View view = LayoutInflater.from(context).inflate(
					R.layout.card_d_list_layout, null);
			TextView username = ViewHolder.get(view,
					R.id.huifu_one_username);
			final ImageView images = ViewHolder.get(view, R.id.huifu_one_img);
			// 设置头像
			String baseUrl = "http://school.example/Mobile/ashx/";
			String url = baseUrl
					+ "UserHandler.ashx?xytid=18&usertype=1&username="
					+ ones.get(position).getUsername();
			DataUtil dataUtil = new DataUtil();
			// Each row bind sends its own avatar request by username; the response loads into this
			// row's image view.
			dataUtil.getRspGet(url, new DataUtil.HttpCallBack() {

				@Override
				public void getHttpCallBack(String str) {
					Gson gson = new Gson();
					UserImage userImage = gson.fromJson(str, UserImage.class);
					String UserPic = Common.BitmapImgUrl(userImage.getPic());
					ImageLoader.getInstance().displayImage(
							"http://school.example/UserPhoto/" + UserPic,
							images, options);

				}
			});
			TextView huifuone = ViewHolder.get(view, R.id.huifu_one_btn);
			// Reply-to-reply: status "1" and r_id tie the next post to this reply, and the hint
			// names its author.
			huifuone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					bundles.putString("status", "1");
					bundles.putString("name2", ones.get(position).getUsername());
					bundles.putString("name1", userinfo.getUserName());
					bundles.putString("card_id", C_id);
					bundles.putString("r_id", ones.get(position).getId() + "");
					// 弹出键盘
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.toggleSoftInput(0,
									InputMethodManager.HIDE_NOT_ALWAYS);
					card_add_huifu_text.setHint("回复   "
							+ ones.get(position).getUsername());
					// 请求焦点
					card_add_huifu_text.setFocusable(true);
					card_add_huifu_text.requestFocus();
					line1.setVisibility(View.VISIBLE);

				}
			});

			username.setText(ones.get(position).getUsername());
			TextView content = ViewHolder.get(view,
					R.id.huifu_one_content);
			content.setText(Zhuanhuan(ones.get(position).getTitle()));

			TextView date = ViewHolder.get(view, R.id.huifu_one_date);
			date.setText(ones.get(position).getDate());

			LinearLayout line = ViewHolder.get(view,
					R.id.huifu_two_line);
			List<Tb_Card.Reply_two> twos = ones.get(position).getTwos();
			// twos is null when the sub-reply request failed; the row then shows only the
			// first-level reply.
			if (twos != null) {

				// 设置用户名 回复 用户名： 以标签方式返回
				for (Tb_Card.Reply_two two : twos) {
					TextView text = new TextView(context);
					text.setTextSize(13f);
					text.setTextColor(Color.parseColor("#666666"));
					// Each line reads "sender 回复 target:" with both names coloured, followed by
					// the emoji-converted body.
					text.setText(Html.fromHtml("<font  color='#00b3fe'>"
							+ two.getUsername() + "</font> 回复 <font  color='#00b3fe'>"
							+ two.getUsername2() + "</font>:"));
					text.append(Zhuanhuan(two.getTitle()));
					line.addView(text);
				}

				return view;
			} else {

				return view;
			}

		}

	}

	/**
	 * Created on the main thread with the Activity, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				List<Tb_Card.Reply_one> ones = (List<Tb_Card.Reply_one>) msg.obj;
				// Only logs each reply's sub-reply count, tagged by username; the display does not
				// depend on it.
				for (int i = 0; i < ones.size(); i++) {
					List<Tb_Card.Reply_two> twos = ones.get(i).getTwos();
					if (twos != null) {

						Log.v(ones.get(i).getUsername() + "size", twos.size()
								+ "");
					}

				}

				// A new adapter for each load replaces the old list wholesale, which is how the
				// refresh after a post takes effect.
				myadapter = new MyAdapter(context, ones);
				listview.setAdapter(myadapter);
				// Called after setAdapter so it works with the new rows.
				ListViewUtil.setListViewHeightBasedOnChildren(listview);

				break;

			default:
				break;
			}
		};
	};

	/**
	 * Builds four emoji pages, one per EMojicon list, and makes this activity the click listener
	 * for all of them.
	 */
	public void Emojic() {
		View viewpager1 = LayoutInflater.from(this).inflate(
				R.layout.emojic_gridview, null);
		View viewpager2 = LayoutInflater.from(this).inflate(
				R.layout.emojic_gridview, null);
		View viewpager3 = LayoutInflater.from(this).inflate(
				R.layout.emojic_gridview, null);
		View viewpager4 = LayoutInflater.from(this).inflate(
				R.layout.emojic_gridview, null);
		// The casts require the root of emojic_gridview to be a GridView.
		GridView g1 = (GridView) viewpager1;
		GridView g2 = (GridView) viewpager2;
		GridView g3 = (GridView) viewpager3;
		GridView g4 = (GridView) viewpager4;
		FaceAdapter f1 = new FaceAdapter(getApplicationContext(),
				EMojicon.getEmList1());
		FaceAdapter f2 = new FaceAdapter(getApplicationContext(),
				EMojicon.getEmList2());
		FaceAdapter f3 = new FaceAdapter(getApplicationContext(),
				EMojicon.getEmList3());
		FaceAdapter f4 = new FaceAdapter(getApplicationContext(),
				EMojicon.getEmList4());
		g1.setAdapter(f1);
		g2.setAdapter(f2);
		g3.setAdapter(f3);
		g4.setAdapter(f4);
		lists.add(g1);
		lists.add(g2);
		lists.add(g3);
		lists.add(g4);

		Myadapter myadapter = new Myadapter(lists);
		viewPager.setAdapter(myadapter);
		g1.setOnItemClickListener(this);
		g2.setOnItemClickListener(this);
		g3.setOnItemClickListener(this);
		g4.setOnItemClickListener(this);
	}

	public void hideInputManager(Context ct) {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Any exception, such as no focused view to take a token from, is swallowed, so hiding
			// the keyboard never stops the caller.
			inputMethodManager.hideSoftInputFromWindow(
					((Activity) ct).getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ImageView img = (ImageView) view.findViewById(R.id.face_iv);
		// Each emoji cell carries its MsgEmojiModle as the image view's tag, supplying both the
		// text and the drawable.
		MsgEmojiModle model = (MsgEmojiModle) img.getTag();
		SpannableString ss = new SpannableString(model.getCharacter());
		Drawable d = getResources().getDrawable(model.getId());
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE);
		// The span covers the emoji's character text, so the box shows the image but holds that
		// text, which is what gets sent.
		ss.setSpan(span, 0, model.getCharacter().length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		card_add_huifu_text.append(ss);

	}

}
