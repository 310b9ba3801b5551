/*
 * Shows one community forum post passed in through the intent, with its image, HTML body, click
 * count, a comment list, and a reply box that has a paged emoji panel. onCreate reads the "user"
 * and "Coms" extras. When the post is missing, it shows a message and finishes; otherwise it loads
 * the comments over HTTP. Network callbacks turn the JSON into Com_D_List objects and hand them to
 * the handler: what 1 replaces the comment list, and what 2 appends one newly posted reply.
 * Favouriting and sharing can be started from the bottom buttons or from the popup menu, and both
 * routes send the same request or open the same share dialog. The field list, the isBiaoqing flag
 * and the single scaleAnimation are shared by several handlers.
 */
package com.dorraria.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dorraria.entity.Communitys;
import com.dorraria.entity.UserImage;
import com.dorraria.entity.UserInfo;
import com.dorraria.model.EMojicon;
import com.dorraria.model.FaceAdapter;
import com.dorraria.model.MsgEmojiModle;
import com.dorraria.utils.Common;
import com.dorraria.utils.DataUtil;
import com.dorraria.utils.ListViewUtil;
import com.dorraria.utils.ViewHolder;
import com.dorraria.view.Myadapter;
import com.dorraria.view.RoundImageView1;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnotec.dorraria.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Commun_DetailedActivity extends Activity implements AdapterView.OnItemClickListener, View.OnTouchListener, View.OnClickListener {

	@ViewInject(R.id.com_d_list)
	private ListView listview;
	/**
	 * Adapter built by the handler on the first comment load; the what 2 branch builds its own
	 * local adapter instead of reusing this one.
	 */
	private MyAdapter adapter;
	private UserInfo userinfo;
	@ViewInject(R.id.com_d_title)
	private TextView title;
	@ViewInject(R.id.com_d_count)
	private TextView count;
	@ViewInject(R.id.com_d_context)
	private TextView content;
	@ViewInject(R.id.com_d_Img)
	private ImageView img;
	@ViewInject(R.id.com_d_shoucang)
	private TextView shoucang;
	@ViewInject(R.id.com_d_pinglun)
	private TextView pinglun;
	@ViewInject(R.id.com_d_fenxiang_img)
	private ImageView fenxiang_img;
	@ViewInject(R.id.com_d_pinglun_img)
	private ImageView pinglun_img;
	@ViewInject(R.id.com_d_shoucang_img)
	private ImageView shoucang_img;
	@ViewInject(R.id.com_d_fenxiang)
	private TextView fenxiang;
	@ViewInject(R.id.com_menubtn)
	private ImageView com_menubtn;
	@ViewInject(R.id.com_d_e_biaoqing)
	private ImageView biaoqing;
	@ViewInject(R.id.lin)
	private LinearLayout lins;
	/**
	 * True while the emoji panel lins is hidden, so the next tap on the emoji button shows it;
	 * every path that hides the panel sets it back to true.
	 */
	private boolean isBiaoqing = true;
	private EditText editEmojicon;
	private Communitys coms;
	private List<View> lists = new ArrayList<View>();
	private ViewPager viewPager;
	/**
	 * Comments currently shown; starts empty and is replaced wholesale by the handler's what 1
	 * branch.
	 */
	private List<Com_D_List> list = new ArrayList<Com_D_List>();
	private Context context;
	private ImageView com_menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_detailed);
		ViewUtils.inject(this);
		context = this;

		viewPager = (ViewPager) findViewById(R.id.viewPager);


		com_menu = (ImageView) findViewById(R.id.com_menu);
		com_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup offers three actions: focus the reply box with the keyboard, share, or
				// favourite the post.
				PopupMenu pMenu = new PopupMenu(Commun_DetailedActivity.this, v);
				pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem menu) {

						switch (menu.getItemId()) {
						case R.id.item_btn1:
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

							editEmojicon.setFocusable(true);
							editEmojicon.requestFocus();

							break;
						case R.id.item_btn2:
							showShare();
							break;
						case R.id.item_btn3:

							// Same favourite request as pinglunBtn's com_d_shoucang branch; the
							// server answers "success", "1" for already favourited, or anything
							// else for failure.
							HttpUtils http = new HttpUtils();
							String url = "http://api.campus-portal.example/Mobile/ashx/UserHandler.ashx";
							RequestParams params = new RequestParams();
							params.addBodyParameter("xytid", "19");
							params.addBodyParameter("userid", String.valueOf(userinfo.getUserId2()));
							params.addBodyParameter("usertype", String.valueOf(userinfo.getUserType()));
							params.addBodyParameter("fid", String.valueOf(coms.getForumID()));

							http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException error, String msg) {

								}

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									if (responseInfo.result.equals("success")) {
										Common.showMessage(getApplicationContext(), "收藏成功");
									} else if (responseInfo.result.equals("1")) {
										Common.showMessage(getApplicationContext(), "该文章已收藏");
									} else {
										Common.showMessage(getApplicationContext(), "收藏失败");
									}
								}
							});

							break;

						}

						// Returning false reports the item as not consumed; each action has
						// already run in the switch above.
						return false;
					}
				});

				MenuInflater inf = pMenu.getMenuInflater();
				inf.inflate(R.menu.main2, pMenu.getMenu());
				pMenu.show();
			}
		});

		com_menubtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// userinfo is read before coms is checked, so the menu and button handlers can rely on it
		// only as far as the caller supplied the "user" extra.
		userinfo = (UserInfo) getIntent().getSerializableExtra("user");

		coms = (Communitys) getIntent().getSerializableExtra("Coms");
		// Everything that needs the post, including the reply box setup, the emoji panel and the
		// comment load, runs only on this branch; the else branch finishes the activity instead.
		if (coms != null) {
			BitmapUtils bitmap = new BitmapUtils(this);
			bitmap.display(img, "http://static.campus-portal.example/images/xj_tu_jiaoshi/" + coms.getForumImage());
			// The forum content is treated as HTML, so tags in it are rendered rather than shown
			// literally.
			content.setText(Html.fromHtml("       " + coms.getForumContent()));
			count.setText(String.valueOf(coms.getOnClickCount()));

			title.setText(coms.getForumTitle());

			editEmojicon = (EditText) findViewById(R.id.editEmojicon);
			// Touching the reply box hides the emoji panel so the keyboard and the panel are not
			// open together; returning false lets the EditText still handle the touch and show the
			// cursor.
			editEmojicon.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					lins.setVisibility(View.GONE);
					isBiaoqing = true;
					return false;
				}

			});
			// Must run after viewPager is found above, because Emojic attaches its pages to it.
			Emojic();

			HttpSendHuifu();
		} else {
			Common.showMessage(getApplicationContext(), "链接有误");
			finish();
			return;
		}

	}

	// 评论列表
	public void HttpSendHuifu() {
		HttpUtils http = new HttpUtils();
		// Asks for all comments of this post, with the forum id passed in the query string rather
		// than as body parameters.
		http.send(HttpRequest.HttpMethod.POST, "http://api.campus-portal.example/Mobile/ashx/UserHandler.ashx?xytid=10&FID=" + coms.getForumID(), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				Gson gson = new Gson();
				// A reply of "0" means there are no comments, so no message is sent and the
				// current, initially empty, list stays.
				if (!responseInfo.result.equals("0")) {
					// Parses a JSON array into Com_D_List objects; this local list shadows the
					// field, and the handler assigns it to the field later.
					List<Com_D_List> list = gson.fromJson(responseInfo.result, new TypeToken<List<Com_D_List>>() {
					}.getType());
					Message msg = new Message();
					msg.what = 1;
					msg.obj = list;
					handler.sendMessage(msg);
				}
			}
		});
	}

	// 收藏 评论
	@OnClick({ R.id.com_d_pinglun, R.id.com_d_shoucang })
	public void pinglunBtn(View v) {
		// The comment button only animates its icon, toggles the soft keyboard and focuses the
		// reply box; the reply itself is sent by huifubtn.
		if (v.getId() == R.id.com_d_pinglun) {
			pinglun_img.setAnimation(scaleAnimation);
			// One ScaleAnimation instance is shared by the comment, favourite and share icons, so
			// its duration is set again before each start.
			scaleAnimation.setDuration(500);
			pinglun_img.startAnimation(scaleAnimation);

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

			editEmojicon.setFocusable(true);
			editEmojicon.requestFocus();

		} else if (v.getId() == R.id.com_d_shoucang) {
			shoucang_img.setAnimation(scaleAnimation);
			scaleAnimation.setDuration(500);
			shoucang_img.startAnimation(scaleAnimation);

			HttpUtils http = new HttpUtils();
			String url = "http://api.campus-portal.example/Mobile/ashx/UserHandler.ashx";
			RequestParams params = new RequestParams();
			params.addBodyParameter("xytid", "19");
			params.addBodyParameter("userid", String.valueOf(userinfo.getUserId2()));
			params.addBodyParameter("usertype", String.valueOf(userinfo.getUserType()));
			params.addBodyParameter("fid", String.valueOf(coms.getForumID()));

			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (responseInfo.result.equals("success")) {
						Common.showMessage(getApplicationContext(), "收藏成功");
					} else if (responseInfo.result.equals("1")) {
						Common.showMessage(getApplicationContext(), "该文章已收藏");
					} else {
						Common.showMessage(getApplicationContext(), "收藏失败");
					}
				}
			});

		}
	}

	// 表情

	@OnClick(R.id.com_d_e_biaoqing)
	public void biaoqingBtn(View v) {

		if (v.getId() == R.id.com_d_e_biaoqing) {

			// Toggle: when the panel is visible (flag false) it is hidden; otherwise it is shown
			// and the keyboard is closed so they do not overlap.
			if (!isBiaoqing) {
				lins.setVisibility(View.GONE);
				isBiaoqing = true;
			} else {
				lins.setVisibility(View.VISIBLE);
				hideInputManager(Commun_DetailedActivity.this);
				isBiaoqing = false;
			}

		}

	}

	// 回复按钮
	@OnClick(R.id.com_d_e_btn)
	public void huifubtn(View v) {
		if (v.getId() == R.id.com_d_e_btn) {
			// A user id of 0 means nobody is logged in, so the activity opens the login screen and
			// closes itself instead of posting.
			if (userinfo.getUserID() == 0) {
				Intent intent = new Intent(Commun_DetailedActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				HttpUtils http = new HttpUtils();
				// The typed text still holds emoji as their character codes; the image spans added
				// in onItemClick are only for display here.
				String content = editEmojicon.getText().toString();
				RequestParams params = new RequestParams();
				params.addBodyParameter("xytid", "13");
				params.addBodyParameter("FID", String.valueOf(coms.getForumID()));
				params.addBodyParameter("Context", content);
				params.addBodyParameter("UserName", userinfo.getUserName());
				params.addBodyParameter("Nickname", userinfo.getUserSign());
				params.addBodyParameter("Pic", userinfo.getUserPhoto());
				String url = "http://api.campus-portal.example/Mobile/ashx/UserHandler.ashx";
				// The box is cleared before the request is sent; the onFailure callback restores
				// the saved text so a failed post does not lose the user's input.
				editEmojicon.setText("");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						editEmojicon.setText(content);
						Common.showMessage(getApplicationContext(), "网络有误");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.v("aaaaaaa", responseInfo.result);
						// Any reply other than "Fail" is taken to be the saved comment as a single
						// JSON object, which goes to the handler's what 2 branch to be appended.
						if (!responseInfo.result.equals("Fail")) {
							Gson gson = new Gson();

							Com_D_List c = gson.fromJson(responseInfo.result, Com_D_List.class);
							Message msg = new Message();
							msg.what = 2;
							msg.obj = c;
							handler.sendMessage(msg);
						}
					}
				});

			}
		}
	}

	// 分享
	@OnClick({ R.id.com_d_fenxiang })
	public void fenxiangBtn(View v) {
		if (v.getId() == R.id.com_d_fenxiang) {
			fenxiang_img.setAnimation(scaleAnimation);
			scaleAnimation.setDuration(500);
			fenxiang_img.startAnimation(scaleAnimation);

			showShare();
		}

	}

	private void showShare() {
		// The share SDK is initialised each time the dialog is opened, before the OnekeyShare
		// options are built.
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();

		// 通知栏标题和图标
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		// 标题
		oks.setTitle(coms.getForumTitle());
		// 标题链接
		oks.setTitleUrl("http://api.campus-portal.example/Mobile/show/show_fourm.aspx?fid=" + coms.getForumID());
		// 分享文本
		oks.setText("高考校园通是一款高效的教学管理工具，学校管理者可以随时随时查看教师对优质教学资源的应用，掌握教师的教学进度，实现全面的信息化教学管理。");
		// 图片的网络路径
		oks.setImageUrl("http://static.campus-portal.example/images/xj_tu_jiaoshi/" + coms.getForumImage());
		// 链接
		oks.setUrl("http://api.campus-portal.example/Mobile/show/show_fourm.aspx?fid=" + coms.getForumID());
		// Fixed coordinates are attached to every share, whatever the post.
		oks.setLatitude(23.056082f);
		oks.setLongitude(113.385711f);
		oks.setInstallUrl("http://api.campus-portal.example/Mobile/show/show_fourm.aspx?fid=" + coms.getForumID());
		oks.setExecuteUrl("kakaoTalkTest://StartActivity");

		// 令编辑页面显示为Dialog模式
		oks.setDialogMode();

		// 启动分享
		oks.show(context);
	}

	// 添加适配器
	public void Emojic() {
		// Builds four emoji pages from the same grid layout, one per EMojicon list, shown through
		// the ViewPager; all four grids report item taps to this activity's onItemClick.
		GridView view1 = (GridView) LayoutInflater.from(this).inflate(R.layout.emojic_gridview, null);
		GridView view2 = (GridView) LayoutInflater.from(this).inflate(R.layout.emojic_gridview, null);
		GridView view3 = (GridView) LayoutInflater.from(this).inflate(R.layout.emojic_gridview, null);
		GridView view4 = (GridView) LayoutInflater.from(this).inflate(R.layout.emojic_gridview, null);

		FaceAdapter f1 = new FaceAdapter(getApplicationContext(), EMojicon.getEmList1());
		FaceAdapter f2 = new FaceAdapter(getApplicationContext(), EMojicon.getEmList2());
		FaceAdapter f3 = new FaceAdapter(getApplicationContext(), EMojicon.getEmList3());
		FaceAdapter f4 = new FaceAdapter(getApplicationContext(), EMojicon.getEmList4());
		view1.setAdapter(f1);
		view2.setAdapter(f2);
		view3.setAdapter(f3);
		view4.setAdapter(f4);

		lists.add(view1);
		lists.add(view2);
		lists.add(view3);
		lists.add(view4);

		Myadapter myadapter = new Myadapter(lists);
		viewPager.setAdapter(myadapter);
		view1.setOnItemClickListener(this);
		view2.setOnItemClickListener(this);
		view3.setOnItemClickListener(this);
		view4.setOnItemClickListener(this);
	}

	/**
	 * Scales from 1.0 to 1.1 on both axes around the view's top-left corner, because no pivot is
	 * given.
	 */
	Animation scaleAnimation = new ScaleAnimation(1f, 1.1f, 1f, 1.1f);

	/**
	 * Created as a field while the activity is constructed, so it delivers messages on the main
	 * thread, where the adapters and views can be changed.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				list = (List<Com_D_List>) msg.obj;
				adapter = new MyAdapter(list, getApplicationContext());
				listview.setAdapter(adapter);
				// The ListView's height is recalculated from its rows after every adapter change,
				// so the whole comment list can be laid out at full height.
				ListViewUtil.setListViewHeightBasedOnChildren(listview);
			} else if (msg.what == 2) {

				Com_D_List c = (Com_D_List) msg.obj;
				// After a what 1 load, list is the parsed list and the new reply is appended to
				// it. When list is empty, a fresh ArrayList replaces it first. For example, with 3
				// loaded comments the new one becomes the 4th row.
				if (list.size() > 0) {
					list.add(c);
				} else {
					list = new ArrayList<Com_D_List>();
					list.add(c);
				}
				// The rows are copied into a new list for the new adapter, so later changes to the
				// field do not change an adapter that is already attached.
				List<Com_D_List> list2 = new ArrayList<Com_D_List>();
				list2.addAll(list);
				MyAdapter adapter = new MyAdapter(list2, context);
				listview.setAdapter(adapter);
				ListViewUtil.setListViewHeightBasedOnChildren(listview);
				// After a successful post, the box is cleared again, the keyboard is closed and
				// the emoji panel is reset to hidden with its flag set to true.
				editEmojicon.setText("");
				hideInputManager(Commun_DetailedActivity.this);
				lins.setVisibility(View.GONE);
				isBiaoqing = true;
			}
		}

	};

	// 隐藏虚拟键盘
	public void hideInputManager(Context ct) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// If no view has focus, getCurrentFocus returns null and the exception that follows is
			// swallowed, so the call simply does nothing.
			imm.hideSoftInputFromWindow(((Activity) ct).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped grid cell's face_iv carries its MsgEmojiModle as its tag; the emoji's
		// character code is appended with an image span covering it, so the box shows the picture
		// while its text keeps the code.
		ImageView img = (ImageView) view.findViewById(R.id.face_iv);

		MsgEmojiModle model = (MsgEmojiModle) img.getTag();
		SpannableString ss = new SpannableString(model.getCharacter());

		Drawable d = getResources().getDrawable(model.getId());
		// The drawable is bounded to its own size so the ImageSpan draws it at its native size on
		// the text baseline.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		ss.setSpan(span, 0, model.getCharacter().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		editEmojicon.append(ss);
	}

	/**
	 * Binds each Com_D_List to a row showing user name, time, content with emoji images, and an
	 * avatar fetched per row.
	 */
	public class MyAdapter extends BaseAdapter {
		private List<Com_D_List> list;
		private Context context;

		public MyAdapter(List<Com_D_List> list, Context context) {
			this.list = list;
			this.context = context;
		}

		public List<Com_D_List> getList() {
			return list;
		}

		public void setList(List<Com_D_List> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they are not stable when a reply is appended.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {

				convertView = LayoutInflater.from(context).inflate(R.layout.com_d_listviewcontent, null);

			}

			TextView name = ViewHolder.get(convertView, R.id.com_d_list_name);
			TextView date = ViewHolder.get(convertView, R.id.com_d_list_date);
			TextView content = ViewHolder.get(convertView, R.id.com_d_list_content);
			final RoundImageView1 img = ViewHolder.get(convertView, R.id.com_d_list_img);

			// Each bind starts a new avatar lookup keyed by the row's user name, with usertype
			// always 1; the URL is stored as the image tag so the callback can tell whether the
			// row still belongs to this user.
			String url = "http://api.campus-portal.example/Mobile/ashx/UserHandler.ashx?xytid=18&usertype=" + 1 + "&username=" + list.get(position).getUserName();
			img.setTag(url);
			DataUtil ut = new DataUtil();
			ut.getRspGet(url, new DataUtil.HttpCallBack() {

				@Override
				public void getHttpCallBack(String result) {
					// A recycled row may have been bound to another user before this response
					// arrives; a mismatched tag drops the result so the wrong avatar is not shown.
					if (!url.equals(img.getTag())) return;
					Gson gson = new Gson();
					UserImage image = gson.fromJson(result, UserImage.class);
					// An id of 0 leaves the avatar untouched. An empty or null picture shows the
					// default touxiang drawable; otherwise the stored path is used.
					if (image.getId() != 0) {
						if (image.getPic() == null || image.getPic().equals("")) {
							img.setImageResource(R.drawable.touxiang);
						} else {
							BitmapUtils bitmaps = new BitmapUtils(context);
							String st = image.getPic();
							if (!st.equals("haha")) {
								// Keeps only the part after the last backslash, e.g. "a\b\c.jpg"
								// gives "c.jpg". With no backslash, i is -1 and the whole string
								// is kept.
								int i = st.lastIndexOf("\\");
								String url = st.substring(i + 1, st.length());
								bitmaps.display(img, "http://api.campus-portal.example/UserPhoto/" + url);
							}
						}
					}

				}
			});

			name.setText(list.get(position).getUserName());
			date.setText(list.get(position).getShijian().toString());

			// 将 [名称] 替换为对应的 emoji_名称 图片
			String unicode = list.get(position).getHuifuContent();
			SpannableStringBuilder spannable = new SpannableStringBuilder(unicode);
			// Lazy match, so "[smile][cry]" gives two matches rather than one spanning both
			// brackets.
			Pattern p = Pattern.compile("\\[(.*?)\\]");
			Matcher m = p.matcher(unicode);
			Class<R.drawable> cls = R.drawable.class;
			while (m.find()) {
				String emojiText = m.group().toString();
				// "[smile]" becomes "emoji_smile", which is looked up by reflection as a field of
				// R.drawable.
				String emojiName = "emoji_" + emojiText.substring(1, emojiText.length() - 1);
				try {
					// An unknown name throws, the exception is caught and printed, and that
					// bracketed text stays as plain text.
					int rid = cls.getDeclaredField(emojiName).getInt(null);
					Drawable d = getResources().getDrawable(rid);
					d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
					ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
					spannable.setSpan(span, m.start(), m.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			content.setText(spannable);
			return convertView;
		}

	}

	/**
	 * Comment record filled by Gson from the server JSON by field name, both for the full list and
	 * for a single posted reply.
	 */
	public class Com_D_List {
		private int huifuId, ForumId, good, bad;
		private String ip, huifuContent, userName, shijian, Nick, Pic;

		public int getHuifuId() {
			return huifuId;
		}

		public void setHuifuId(int huifuId) {
			this.huifuId = huifuId;
		}

		public int getForumId() {
			return ForumId;
		}

		public void setForumId(int forumId) {
			ForumId = forumId;
		}

		public String getIp() {
			return ip;
		}

		public void setIp(String ip) {
			this.ip = ip;
		}

		public int getGood() {
			return good;
		}

		public void setGood(int good) {
			this.good = good;
		}

		public int getBad() {
			return bad;
		}

		public void setBad(int bad) {
			this.bad = bad;
		}

		public String getHuifuContent() {
			return huifuContent;
		}

		public void setHuifuContent(String huifuContent) {
			this.huifuContent = huifuContent;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getShijian() {
			return shijian;
		}

		public void setShijian(String shijian) {
			this.shijian = shijian;
		}

		public String getNick() {
			return Nick;
		}

		public void setNick(String nick) {
			Nick = nick;
		}

		public String getPic() {
			return Pic;
		}

		public void setPic(String pic) {
			Pic = pic;
		}

		public Com_D_List(int huifuId, int forumId, String ip, int good, int bad, String huifuContent, String userName, String shijian, String nick, String pic) {
			super();
			this.huifuId = huifuId;
			ForumId = forumId;
			this.ip = ip;
			this.good = good;
			this.bad = bad;
			this.huifuContent = huifuContent;
			this.userName = userName;
			this.shijian = shijian;
			Nick = nick;
			Pic = pic;
		}

	}

	/**
	 * Required by View.OnTouchListener; returning false never consumes a touch, and this listener
	 * is not registered on any view here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onClick(View v) {

	}
}
