/*
 * Screen for composing a card post: text with inline emoji images plus a grid of chosen image
 * paths, sent as one multipart POST. Chosen paths live in the static imgs list, which outlives any
 * one instance; this screen and the picker hand it back and forth through intent extras together
 * with the typed text. Leaving via the menu button, the back key or a successful post replaces the
 * list with a new empty one. Incoming text is rebuilt by ZhuanHuan, and the emoji panel and
 * keyboard take turns on screen through the isBiaoqing flag.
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
import android.text.style.CharacterStyle;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorraria.activity.Card_Activity;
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
import com.zhy.utils.ConvertToBitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Add_Card_Activity extends Activity implements
		OnItemClickListener {
	private GridView gView;
	/**
	 * Static and reassigned rather than cleared, so an adapter built earlier keeps pointing at the
	 * list it was given.
	 */
	private static ArrayList<String> imgs=new ArrayList<String>();
	private Context context;
	private ImageView cam_my_menubtn;
	private TextView card_add_btn_ok;
	private ImageView imageView;
	private UserInfo userinfo;
	private ViewPager viewPager;
	private ImageView card_add_biaoqing;
	private List<View> lists=new ArrayList<View>();
	private EditText card_add_text;
	private LinearLayout lins;
	/**
	 * True means the emoji panel is hidden, so the next tap on the emoji button shows it.
	 */
	private boolean isBiaoqing=true;
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_add);
		context=this;
		// With no "imgs" extra, whatever list is still in the static field is kept.
		if(this.getIntent().getStringArrayListExtra("imgs")!=null){
			imgs=this.getIntent().getStringArrayListExtra("imgs");
			for(int i=0;i<imgs.size();i++){
				Log.v("imgs",imgs.get(i));
			}
		}
		initView();
		// initView2 must run before Emojic and the text restore below, because it looks up
		// viewPager and card_add_text, which those steps use.
		initView2();
		Emojic();
		if(getIntent().getBundleExtra("bundle")!=null){
			String unicode=getIntent().getBundleExtra("bundle").getString("text");
			card_add_text.setText(ZhuanHuan(unicode));
		}
	}
	public void initView(){
		// The user must be present, because the post reads its user name and each next screen is
		// handed this object.
		userinfo=(UserInfo) getIntent().getSerializableExtra("user");
		cam_my_menubtn=(ImageView) findViewById(R.id.cam_my_menubtn);
		gView = (GridView) findViewById(R.id.main_gridView);
		MyAdapter adapter = new MyAdapter(context, imgs);
		gView.setAdapter(adapter);
		imageView=(ImageView) findViewById(R.id.imgbtn);
		cam_my_menubtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The list is reset before finishing so that the next time this screen opens it
				// starts with no images.
				imgs=new ArrayList<String>();
				finish();
			}
		});
		imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Hands the typed text, a "Struts" flag of 0 and the current paths to the picker,
				// then finishes this screen. toString() keeps each emoji's underlying characters
				// but drops its image span.
				Intent intent = new Intent(getApplicationContext(),
						Add_CardPicActivity.class);
				for(int i=0;i<imgs.size();i++){
					Log.v("imgs",imgs.get(i));
				}
				intent.putExtra("user", userinfo);
				Bundle bundle=new Bundle();
				bundle.putString("text", card_add_text.getText().toString());
				bundle.putInt("Struts", 0);
				intent.putExtra("bundle", bundle);
				intent.putStringArrayListExtra("imgs", imgs);
				startActivity(intent);
				finish();
			}
		});
		card_add_btn_ok=(TextView) findViewById(R.id.card_add_btn_ok);
		card_add_btn_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Multipart body: a fixed "start" of 5, the user name, the text, then one part per
				// image named file0, file1 and so on.
				String url="http://campus.example/Mobile/ashx/CardHandler.ashx";
				 HttpUtils http = new HttpUtils();
				 RequestParams params = new RequestParams();
				 params.addBodyParameter("start", "5");
				 params.addBodyParameter("username", userinfo.getUserName());
				 params.addBodyParameter("content", card_add_text.getText().toString());
				 for(int i=0;i<imgs.size();i++){
					 // Each entry in the shared list is overwritten with what GetToBitmap returns,
					 // and that new path is the file that gets uploaded; the list keeps the new
					 // paths even if the post fails.
					 imgs.set(i, ConvertToBitmap.GetToBitmap(imgs.get(i)));
					 params.addBodyParameter("file"+i, new File(imgs.get(i)));
				 }
				
					 
				 http.send(HttpRequest.HttpMethod.POST,
						 url,
				     params,
				     new RequestCallBack<String>(){

						@Override
						public void onStart() {
							// An indeterminate dialog; both the success and the failure callbacks
							// dismiss it.
							progressDialog = ProgressDialog.show(context,"请等待","发表中",  
				                    true);
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							// isUploading tells request-body progress apart from response download
							// progress.
							if(isUploading){
								Log.v("上传中", current+"/"+total);
							}else{
								Log.v("上传中222", current+"/"+total);
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// A body of exactly "success" posts the card; any other reply closes the
							// dialog and says the post failed.
							if(responseInfo.result.equals("success")){
								progressDialog.dismiss();
								ConvertToBitmap.deleteFile();
								// Finishes the card list through its static activity reference,
								// which must be non-null, then starts a fresh one, so the new post
								// shows up.
								Card_Activity.activity.finish();
								imgs=new ArrayList<String>();
								Intent intent=new Intent(getApplicationContext(),Card_Activity.class);
							    intent.putExtra("user", userinfo);
							    startActivity(intent);
							    finish();
							
							}else{
								progressDialog.dismiss();
								Common.showMessage(context, "发表失败");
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
	public void initView2(){
		
		card_add_biaoqing=(ImageView) findViewById(R.id.card_add_biaoqing);
		viewPager=(ViewPager) findViewById(R.id.viewPager);
		lins=(LinearLayout) findViewById(R.id.lin);
		card_add_text=(EditText) findViewById(R.id.card_add_text);
		// Touching the text field hides the emoji panel; returning false lets the EditText still
		// handle the touch, so the cursor and keyboard work as usual.
		card_add_text.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				lins.setVisibility(View.GONE);
				isBiaoqing = true;
				return false;
			}
		});
		card_add_biaoqing.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!isBiaoqing) {

					lins.setVisibility(View.GONE);
					isBiaoqing = true;
				} else {
					// The keyboard is hidden first so the emoji panel is not covered by it.
					hideInputManager(context);
					lins.setVisibility(View.VISIBLE);
					isBiaoqing = false;
				}
			}
		});		
	}
	/**
	 * Opens the full-screen pager at the tapped index; starting it from the activity context needs
	 * no new-task flag.
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}
	/**
	 * Shows the path list it was given; later reassignments of imgs do not reach an adapter that
	 * already exists.
	 */
	class MyAdapter extends BaseAdapter {

		private Context context;
        private ArrayList<String> imgss=new ArrayList<String>();
		public MyAdapter(Context context, ArrayList<String> imgs) {

			this.context = context;
			imgss=imgs;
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
		
			// Recycled rows are reused, and the click listener is set again for every bind so it
			// always uses the current position.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.card_grid_item2, null);
			}

			ImageView img=(ImageView) convertView.findViewById(R.id.id_item_image);
			// A placeholder shows while loading and on failure; RGB_565 uses 2 bytes per pixel
			// instead of 4.
			DisplayImageOptions options=new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.pictures_no)
			.showImageOnFail(R.drawable.pictures_no)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			ImageLoader.getInstance().displayImage("file://"+ imgss.get(position), img,options);
			img.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					imageBrower(position, imgss);
				}
			});
			return convertView;
		}

	}
	  @Override  
	    public boolean onKeyDown(int keyCode, KeyEvent event) {  
	        // Back resets the shared list and finishes, then the event still goes on to the
	        // superclass handler.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {  
	        imgs=new ArrayList<String>();
	        finish();
	        }  
	        return super.onKeyDown(keyCode, event);  
	    } 
        /**
         * Builds four emoji pages for the ViewPager, each a grid fed by one EMojicon list, and all
         * four report taps to onItemClick. The pages list only grows, so this is called once, from
         * onCreate.
         */
        public void Emojic(){
        	
        	GridView gridView1 = (GridView) LayoutInflater.from(this).inflate(R.layout.emojic_gridview,null);
    		GridView gridView2 = (GridView) LayoutInflater.from(this).inflate(R.layout.emojic_gridview,null);
    		GridView gridView3 = (GridView) LayoutInflater.from(this).inflate(R.layout.emojic_gridview,null);
    		GridView gridView4 = (GridView) LayoutInflater.from(this).inflate(R.layout.emojic_gridview,null);
    		FaceAdapter f1=new FaceAdapter(getApplicationContext(), EMojicon.getEmList1());
    		FaceAdapter f2=new FaceAdapter(getApplicationContext(), EMojicon.getEmList2());
    		FaceAdapter f3=new FaceAdapter(getApplicationContext(), EMojicon.getEmList3());
    		FaceAdapter f4=new FaceAdapter(getApplicationContext(), EMojicon.getEmList4());
    		gridView1.setAdapter(f1);
    		gridView2.setAdapter(f2);
    		gridView3.setAdapter(f3);
    		gridView4.setAdapter(f4);
    		lists.add(gridView1);
    		lists.add(gridView2);
    		lists.add(gridView3);
    		lists.add(gridView4);
    		Myadapter myadapter=new Myadapter(lists);
    		viewPager.setAdapter(myadapter);
    		gridView1.setOnItemClickListener(this);
    		gridView2.setOnItemClickListener(this);
    		gridView3.setOnItemClickListener(this);
    		gridView4.setOnItemClickListener(this);
        }
     //   隐藏系统的键盘
    	public void hideInputManager(Context ct) {
    		// If nothing has focus, or ct is not an Activity, the call throws; the empty catch
    		// turns that into doing nothing.
    		try {
    			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
    					.hideSoftInputFromWindow(
    							((Activity) ct).getCurrentFocus().getWindowToken(),
    							InputMethodManager.HIDE_NOT_ALWAYS);
    		} catch (Exception e) {
    		}
    	}
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int arg2,
				long arg3) {
			 // Each face cell's ImageView carries its MsgEmojiModle as a tag. The emoji's
			 // character string is wrapped in an ImageSpan of its drawable at natural size and
			 // appended to the end of the text, not at the cursor.
			 ImageView img=(ImageView) view.findViewById(R.id.face_iv);
			 MsgEmojiModle emoji=	 (MsgEmojiModle) img.getTag();
			 SpannableString ss = new SpannableString(emoji.getCharacter());  
		        //得到drawable对象，即所要插入的图片  
		        Drawable d = getResources().getDrawable(emoji.getId());  
		        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());  
		        //用这个drawable对象代替字符串  
		        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);  
		        //包括0但是不包括exml.getCharacter().length()
		        ss.setSpan(span, 0, emoji.getCharacter().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
		        card_add_text.append(ss);
		}
	    /**
	     * Replaces each [name] tag with the drawable emoji_name. For "hi[smile]", the match covers
	     * characters 2 to 9 and R.drawable.emoji_smile is looked up. The non-greedy pattern makes
	     * "[a][b]" two matches, and a name with no such drawable throws inside the try, so that
	     * tag stays plain text.
	     */
	    public  SpannableStringBuilder ZhuanHuan(String unicode){  
		        SpannableStringBuilder spannable=new SpannableStringBuilder(unicode);  
		        Matcher m = null;  
		        Pattern p = Pattern.compile("\\[(.*?)\\]");  
		        m = p.matcher(unicode);  
		        Class<R.drawable> c=R.drawable.class;
		        while (m.find()) {
		        	String tag = m.group();
		            String emojiName="emoji_"+tag.substring(1, tag.length()-1);  
		            try { 
		                    // getInt(null) works because R.drawable fields are static.
		                    int rid=c.getDeclaredField(emojiName).getInt(null);
		                    Drawable d = getResources().getDrawable(rid);
		                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		                    CharacterStyle span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);  
		                    spannable.setSpan(span, m.start(), m.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
		            } catch (Exception e) {
		                    e.printStackTrace();
		            }  
		        }  
		      
		        return spannable;  
		} 
}
