/*
 * Collects a feedback message with optional emoji and attached local images, then posts them as
 * one multipart request. The chosen image paths live in a static list shared by every instance;
 * onCreate replaces it from the "imgs" extra, and the back key, the close button and a successful
 * post reset it. onCreate must call initView2 before Emojic and before restoring the text, because
 * those use the pager and edit text that initView2 looks up. The picture button hands the current
 * text and paths to the picture activity inside a "bundle" extra, the same shape onCreate reads
 * back.
 */
package com.zhy.imageloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.dorraria.entity.UserInfo;
import com.dorraria.model.EMojicon;
import com.dorraria.model.FaceAdapter;
import com.dorraria.model.MsgEmojiModle;
import com.dorraria.utils.Common;
import com.dorraria.view.Myadapter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnotec.dorraria.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FanKui_Activity extends Activity implements AdapterView.OnItemClickListener {

	private ImageView imageView;

	private ImageView cam_my_menubtn;
	private TextView nbs2;
	private GridView gView;
	private TextView card_add_btn_ok;
	private Context context;
	private UserInfo userinfo;
	private EditText card_add_text;
	/**
	 * Static, so the selection outlives this activity until it is reassigned to a new empty list.
	 */
	private static ArrayList<String> imgs = new ArrayList<String>();
	private ProgressDialog progressDialog;
	private ImageView card_add_biaoqing;
	private List<View> lists = new ArrayList<View>();
	private ViewPager viewPager;
	private LinearLayout lins;
	/**
	 * True while the emoji panel is hidden, meaning the next tap on the emoji button opens it.
	 */
	private boolean isBiaoqing = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fankui_layout);
		context = this;
		if (getIntent().getStringArrayListExtra("imgs") != null) {
			imgs = getIntent().getStringArrayListExtra("imgs");
			for (int i = 0; i < imgs.size(); i++) {
				Log.v("imgs", imgs.get(i));
			}
		}
		initView();
		initView2();
		Emojic();
		if(getIntent().getBundleExtra("bundle")!=null){
			String text=getIntent().getBundleExtra("bundle").getString("text");
			card_add_text.setText(ZhuanHuan(text));
		}
	}

	public void initView() {
		userinfo = (UserInfo) getIntent().getSerializableExtra("user");
		cam_my_menubtn = (ImageView) findViewById(R.id.cam_my_menubtn);
		nbs2 = (TextView) findViewById(R.id.nbs2);
		gView = (GridView) findViewById(R.id.main_gridView);
		// The adapter keeps a reference to the list object present now, so later reassignments of
		// imgs do not reach it.
		MyAdapter adapter = new MyAdapter(context, imgs);
		gView.setAdapter(adapter);
		imageView = (ImageView) findViewById(R.id.imgbtn);
		cam_my_menubtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Drops the selection before closing so the next instance starts empty, as the
				// system back key does.
				imgs = new ArrayList<String>();
				finish();

			}
		});
		nbs2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getApplicationContext(), ChatActivity.class).putExtra("userId", "13000000000"));
			}
		});
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), Add_CardPicActivity.class);
				for (int i = 0; i < imgs.size(); i++) {
					Log.v("imgs", imgs.get(i));
				}
				// Finishing here means the picture activity must start a new instance to return,
				// carrying the text and paths back through the extras onCreate reads.
				intent.putExtra("user", userinfo);
				Bundle bundle=new Bundle();
				bundle.putString("text", card_add_text.getText().toString());
				bundle.putInt("Struts", 1);
				intent.putExtra("bundle", bundle);
				intent.putStringArrayListExtra("imgs", imgs);
				startActivity(intent);
				finish();
			}
		});
		card_add_btn_ok = (TextView) findViewById(R.id.card_add_btn_ok);
		card_add_btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String url = "http://feedback.example/Mobile/ashx/CardHandler.ashx";
				HttpUtils http = new HttpUtils();
				RequestParams params = new RequestParams();

				// Each selected path becomes its own file part named by its index, so two images
				// are sent as file0 and file1.
				params.addBodyParameter("start", "11");


				params.addBodyParameter("username", userinfo.getUserName());
				params.addBodyParameter("content", card_add_text.getText().toString());

				for (int i = 0; i < imgs.size(); i++) {
					Log.v("filesss", imgs.get(i));
					params.addBodyParameter("file" + i, new File(imgs.get(i)));
				}
				http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// Created in onStart, so it already exists when onSuccess or onFailure
						// dismisses it.
						progressDialog = ProgressDialog.show(context, "请等待", "发表中", true);
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						if (isUploading) {
							Log.v("上传中", current + "/" + total);
						} else {
							Log.v("上传中222", current + "/" + total);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						progressDialog.dismiss();
						// Only an exact "success" body clears the form; any other reply just
						// closes the dialog and keeps the text and images.
						if (responseInfo.result.equals("success")) {
							imgs = new ArrayList<String>();
							card_add_text.setText("");
							// A new adapter is needed because the old one still points at the list
							// that was just replaced.
							MyAdapter adapter = new MyAdapter(context, imgs);
							gView.setAdapter(adapter);
							Common.showMessage(context, "您的反馈意见已经提交!");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialog.dismiss();
						Common.showMessage(context, "网络有误");
					}
				});

			}
		});
	}

	public void initView2() {
		card_add_biaoqing=(ImageView)findViewById(R.id.card_add_biaoqing);
		viewPager=(ViewPager)findViewById(R.id.viewPager);
		lins=(LinearLayout)findViewById(R.id.lin);
		card_add_text=(EditText)findViewById(R.id.card_add_text);
		// Touching the text field always hides the emoji panel; returning false lets the field
		// still take the touch for cursor and keyboard.
		card_add_text.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				lins.setVisibility(View.GONE);
				isBiaoqing=true;
				return false;
			}
		});
		card_add_biaoqing.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opening the panel hides the soft keyboard first so the two do not both take the
				// lower part of the screen.
				if(isBiaoqing!=true){
					lins.setVisibility(View.GONE);
					isBiaoqing=true;
				}else {
					hideInputManager(context);
					lins.setVisibility(View.VISIBLE);
					isBiaoqing=false;
				}
			}
		});
	}
	/**
	 * Opens the full-screen pager on the tapped image, passing the whole path list and the index
	 * to start at.
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// After resetting the selection and finishing, the event still goes to the default
			// handler.
			imgs = new ArrayList<String>();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Builds four grid pages, one per emoji group, and puts them in the pager; this activity
	 * handles item clicks on all four, so onItemClick serves every page.
	 */
	public void Emojic() {

		GridView emojiconGv1, emojiconGv2, emojiconGv3, emojiconGv4;

		emojiconGv1 = (GridView) LayoutInflater.from(this).inflate(R.layout.emojic_gridview, null);
		emojiconGv2 = (GridView) LayoutInflater.from(this).inflate(R.layout.emojic_gridview, null);
		emojiconGv3 = (GridView) LayoutInflater.from(this).inflate(R.layout.emojic_gridview, null);
		emojiconGv4 = (GridView) LayoutInflater.from(this).inflate(R.layout.emojic_gridview, null);

		FaceAdapter f1 = new FaceAdapter(getApplicationContext(), EMojicon.getEmList1());
		FaceAdapter f2 = new FaceAdapter(getApplicationContext(), EMojicon.getEmList2());
		FaceAdapter f3 = new FaceAdapter(getApplicationContext(), EMojicon.getEmList3());
		FaceAdapter f4 = new FaceAdapter(getApplicationContext(), EMojicon.getEmList4());

		emojiconGv1.setAdapter(f1);
		emojiconGv2.setAdapter(f2);
		emojiconGv3.setAdapter(f3);
		emojiconGv4.setAdapter(f4);

		lists.add(emojiconGv1);
		lists.add(emojiconGv2);
		lists.add(emojiconGv3);
		lists.add(emojiconGv4);

		Myadapter myadapter = new Myadapter(lists);
		viewPager.setAdapter(myadapter);

		emojiconGv1.setOnItemClickListener(this);
		emojiconGv2.setOnItemClickListener(this);
		emojiconGv3.setOnItemClickListener(this);
		emojiconGv4.setOnItemClickListener(this);
	}

	public void hideInputManager(Context ct) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// getCurrentFocus can be null when nothing has focus; the resulting exception is
			// swallowed, so the keyboard simply stays as it was.
			imm.hideSoftInputFromWindow(((Activity) ct).getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		ImageView img = (ImageView) view.findViewById(R.id.face_iv);
		MsgEmojiModle model = (MsgEmojiModle) img.getTag();
		SpannableString ss = new SpannableString(model.getCharacter());
		Drawable d = getResources().getDrawable(model.getId());
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		// The image span covers the whole character text, so the field shows the picture while
		// getText().toString() still yields the plain characters that are submitted.
		ss.setSpan(span, 0, model.getCharacter().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		card_add_text.append(ss);

	}

	// Replaces each [name] tag in the text with the drawable R.drawable.emoji_name
	public SpannableStringBuilder ZhuanHuan(String text) {
		SpannableStringBuilder spannable = new SpannableStringBuilder(text);
		// The lazy quantifier keeps "[a][b]" as two tags instead of one spanning both.
		final String regexStr = "\\[(.*?)\\]";
		Pattern p = Pattern.compile(regexStr);
		Matcher m = p.matcher(text);
		Class<R.drawable> drawable = R.drawable.class;
		while (m.find()) {
			String tag = m.group();
			String emojiName = "emoji_" + tag.substring(1, tag.length() - 1);
			try {
				Field field = drawable.getDeclaredField(emojiName);
				int resId = field.getInt(null);
				Drawable d = getResources().getDrawable(resId);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
				spannable.setSpan(span, m.start(), m.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return spannable;

	}

	/**
	 * Shows the selected local images as grid thumbnails and opens the image pager when one is
	 * tapped.
	 */
	class MyAdapter extends BaseAdapter {

		private ArrayList<String> imgss;
		private Context context;

		public MyAdapter(Context context, ArrayList<String> imgs) {
			this.context = context;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled rows keep their inflated layout; the image and click listener below are
				// still set again on every call so they match the current position.
				convertView = LayoutInflater.from(context).inflate(R.layout.card_grid_item2, null);
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.id_item_image);

			// RGB_565 stores two bytes per pixel against four for ARGB_8888, halving thumbnail
			// memory at the cost of alpha.
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pictures_no)

			.showImageOnFail(R.drawable.pictures_no)

			.bitmapConfig(Bitmap.Config.RGB_565).build();
			// The list holds bare file system paths, so the file scheme is added for the image
			// loader.
			ImageLoader.getInstance().displayImage("file://" + imgss.get(position), img, options);

			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Passes the adapter's own list, which can differ from the static one after it
					// has been reassigned.
					imageBrower(position, imgss);
				}
			});
			return convertView;
		}
	}
}
