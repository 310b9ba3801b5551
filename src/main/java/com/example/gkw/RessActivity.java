/*
 * Runs a five-page swipeable screen whose tab strip and pager stay in step, each page showing
 * content from the exam web service. Tapping a tab slides an indicator image and sets the pager
 * page; swiping calls performClick on the matching tab, so both routes end in onCheckedChanged.
 * The pager adapter starts a page's loader each time it builds that page: a paged paper list, a
 * year grid, a drill-down knowledge tree, a search form and a question filter. Four of these pages
 * are filled by AsyncTasks that download in the background and parse the XML back on the UI
 * thread. The chosen subject lives in the "resspaper" SharedPreferences as a 1-based "subID"
 * string plus "subName", and every request and launch reads it from there, so the subject dialog
 * only has to store it and reload the built pages.
 */
package com.example.gkw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.NetHelper;
import com.example.util.PaperAdapter;
import com.example.util.XMLParser;
import com.solnotec.dorraria.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Registered as the tab group's own listener in iniController, so every tab change, whether tapped
 * or driven from a page swipe, runs through onCheckedChanged.
 */
public class RessActivity extends Activity implements RadioGroup.OnCheckedChangeListener{
	private RadioGroup mRadioGroup;
	private RadioButton mRadioButton1;
	private RadioButton mRadioButton2;
	private RadioButton mRadioButton3;
	private RadioButton mRadioButton4;
	private RadioButton mRadioButton5;
	private ImageView mImageView;
	private HorizontalScrollView mHorizontalScrollView;
	private float mCurrentCheckedRadioLeft;// 当前被选中的RadioButton距离左侧的距离

	private ViewPager mViewPager;// 需要滑动的界面
	private ArrayList<View> mViews;// 各页面的视图
	/**
	 * The page view being set up at the moment; instantiateItem and the subject dialog both
	 * overwrite it before they use it.
	 */
	private View currentView;
	/**
	 * Index of the page the pager last selected. The subject dialog reads it to decide which pages
	 * to reload: this one and the built ones either side of it.
	 */
	private int postion=0;
	/**
	 * Base query for the paper list with a page size of 15. Each request appends the subject and
	 * page, e.g. subject 2 and page 3 give URL+"&subjectid=2&pageindex=3".
	 */
	private String URL="http://m.exam-portal.example/app/activity/ActivityTKHander.ashx?mod=initpaper&ac=paper&op=base&inajax=1&quesgradeid=0&quesyearid=0"
			+ "&quesaqid=0&quesdiquid=&pagesize=15&keyword=";
    /**
     * Inflated on the first load, and again after an empty page removed it, as a non-selectable
     * footer of the page-0 list; other loads only make it visible again.
     */
    private View moreView;//加载视图 
    /**
     * Only the scroll listener stores tasks here; first-page loads use local tasks, so the busy
     * check in onScrollStateChanged only prevents overlapping scroll-triggered loads.
     */
    private ResspaperTimeTask resspapertask;//翻页的 Task
    private int lastItem;//最后一个可见item的位置
    private int count;//已加载的数据条数
    /**
     * Next page index to request. It starts at 1, goes up by one after every load that parses, and
     * goes back to 1 when the subject changes or page 0 is built again.
     */
    private int page=1;//下一次加载的页码
    /**
     * Keys of each row map handed to PaperAdapter; a row fills them from the ID, Title, Prv and
     * dTime children of one papers element, plus a fixed thumbnail URL.
     */
    static final String KEY_ID = "id";
    static final String KEY_TITLE = "title";
    static final String KEY_DURATION = "duration";
    static final String KEY_SONG = "song";
    static final String KEY_ARTIST = "artist";
	static final String KEY_THUMB_URL = "thumb_url";
	/**
	 * Rows of the paper list gathered across pages; each load appends to it and rebuilds the
	 * adapter from the whole list. It is replaced by an empty list whenever page 0 is built or
	 * reloaded, which drops earlier pages.
	 */
	private ArrayList<HashMap<String, String>> songsList;
	private int subidIndex=1; //选择学科索引
	private SharedPreferences sp;
   /**
    * Index of the first visible paper row, updated on every scroll and restored after each load
    * swaps the adapter, so appending a page does not jump the list back to the top.
    */
   private int SelectId=0;
   /**
    * Class code of the knowledge-tree level shown on page 2. Folder clicks set it to the clicked
    * code and the back button strips its last two characters; a two-character code or "0101"
    * counts as the top and stops the back button.
    */
   private String parentID="01";
   /**
    * Id for the subject dialog. Activity-managed dialogs call onCreateDialog only the first time
    * an id is shown, so the dialog, including its default checked item, is built once and then
    * reused.
    */
   static private final int DIALOG=1;
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		switch (id) {
		case DIALOG:
			AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
			alertDialog.setTitle("选择学科");
			
			// subID is stored 1-based, so "3" checks the third entry (index 2); with nothing
			// stored the first entry is checked.
			int checkedIndex=Integer.parseInt(sp.contains("subID")?sp.getString("subID", null):"1")-1;//设定默认值
			alertDialog.setSingleChoiceItems(R.array.hobby, checkedIndex , new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the 0-based position in R.array.hobby; the same array supplies the
					// name shown in the title and stored as subName.
					String hoddy=getResources().getStringArray(R.array.hobby)[which];
					
					TextView titleText = (TextView) findViewById(R.id.titleText);
		    		String main_navigation_car = getString(R.string.main_navigation_car);
		    		titleText.setText(main_navigation_car+"--"+hoddy);
					
					dialog.dismiss();
					
					// Stored as which+1 to match the 1-based subject ids the requests send; commit
					// writes synchronously, so the reloads below read the new value back.
					int subid=which+1;
				    sp.edit().putString("subID", String.valueOf(subid)).commit();
				    sp.edit().putString("subName", hoddy).commit();
				    // The pager keeps the pages either side of the current one built, so they reload too.
				    for(int p=Math.max(postion-1,0);p<=Math.min(postion+1,mViews.size()-1);p++){
				    currentView=mViews.get(p);
				    // Resets paging, shows the progress bar and clears the gathered rows before
				    // page 1 is fetched for the new subject, as instantiateItem does when it
				    // builds page 0.
				    if(p==0){//获取试卷列表
				    	page=1;
				    	ProgressBar progressBar=(ProgressBar)currentView.findViewById(R.id.resprogressBar) ;
						progressBar.setVisibility(View.VISIBLE);
						songsList = new ArrayList<HashMap<String, String>>();
						ResspaperTimeTask resspapertask=new ResspaperTimeTask();
						resspapertask.mv=currentView;
					
						
						String sub=sp.contains("subID")?sp.getString("subID", null):"1";

						String paperUrl=URL;
						paperUrl+="&subjectid="+sub+"&pageindex=1";
						resspapertask.execute(paperUrl);
				    }if(p==2){//知识图谱
				    	// Restarts the tree at the subject's root: subject 1 uses class 0101 and
				    	// any other "0" plus its id, e.g. subject 3 gives 03. parentID becomes
				    	// 0101 in every case, so the back button treats this level as the top.
				    	String sub=sp.contains("subID")?sp.getString("subID", null):"1";
				    	parentID="0101";
						String class_bh =Integer.parseInt(sub.trim())==1?"0101":"0"+sub;
						String url="http://m.exam-portal.example/app/activity/ActivityTKHander.ashx?mod=initclass&ac=class&op=base&inajax=1&sub="+sub+"&class_bh="+class_bh;
						RessClassTimeTask ressclasstimeTask=new RessClassTimeTask(currentView);
						ressclasstimeTask.execute(url);
				    }else if(p==3){
				    	// Creating the search or filter task resets its page's form or grid in the
				    	// constructor, then execute fetches the question types for the new
				    	// subject.
				    	RessSearchTimeTask searchtask=new RessSearchTimeTask(currentView);
						searchtask.execute();
				    }else if(p==4){
						RessFilterTimeTask filtertask=new RessFilterTimeTask(currentView);
						filtertask.execute();
					}
				    }
				    
				}
			});
			dialog=alertDialog.create();
			break;

		default:
			break;
		}
		return dialog;
	}
    
	/**
	 * Order matters: iniController finds the pager and opens the preferences before iniVariable
	 * sets the adapter and before the title reads subName. Checking the first tab fires
	 * onCheckedChanged, which slides the indicator from 0 to the first tab and selects page 0; the
	 * left offset is then read again from the now-checked tab.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ress);
		//设置头部
		TextView titleText = (TextView) findViewById(R.id.titleText);
		String main_navigation_car = getString(R.string.main_navigation_car);
		ImageView progressImage=(ImageView)findViewById(R.id.progressImage);
		progressImage.setImageDrawable(getResources().getDrawable(R.drawable.right_title_btn_res));
		progressImage.setVisibility(View.VISIBLE);
		//点击choose改变学科
		progressImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				 // Goes through the activity's managed-dialog mechanism, which reaches
				 // onCreateDialog with DIALOG.
				 showDialog(DIALOG);
			}
		});
		
		iniController();
		iniVariable();
		
		String subName = sp.contains("subName")?sp.getString("subName", null):"语文";
		titleText.setText(main_navigation_car+"--"+subName);
		
		mRadioButton1.setChecked(true);
		mViewPager.setCurrentItem(0);
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
	}

	/**
	 * Inflates the five page views once, in tab order, and keeps them for the activity's life; the
	 * adapter adds and removes these same views, and the tasks reach pages by index (0 for the
	 * paper list, 2 for the knowledge tree).
	 */
	private void iniVariable() {
		mViews = new ArrayList<View>();  
        mViews.add(getLayoutInflater().inflate(R.layout.activity_res, null));
		mViews.add(getLayoutInflater().inflate(R.layout.activity_resszhenti, null));
		mViews.add(getLayoutInflater().inflate(R.layout.activity_resspoint, null));
		mViews.add(getLayoutInflater().inflate(R.layout.activity_resssearch, null));
		mViews.add(getLayoutInflater().inflate(R.layout.activity_ressfilter, null));
		mViewPager.setAdapter(new MyPagerAdapter());
	}

	/**
	 * Must run before iniVariable and before any page is built, since it supplies mViewPager and
	 * sp, which the adapter's loaders read.
	 */
	private void iniController() {
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mRadioButton1 = (RadioButton) findViewById(R.id.btn1);
		mRadioButton2 = (RadioButton) findViewById(R.id.btn2);
		mRadioButton3 = (RadioButton) findViewById(R.id.btn3);
		mRadioButton4 = (RadioButton) findViewById(R.id.btn4);
		mRadioButton5 = (RadioButton) findViewById(R.id.btn5);
		mImageView = (ImageView) findViewById(R.id.img1);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);

		mViewPager = (ViewPager) findViewById(R.id.pager);

		mRadioGroup.setOnCheckedChangeListener(this);
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
		sp=getSharedPreferences("resspaper", MODE_PRIVATE);
	}
	
	/**
	 * Slides the indicator from the last recorded left offset to the checked tab's dimension and
	 * selects the matching page. A fresh AnimationSet is built per change; with fill-after the
	 * indicator stays at the target, so the next slide starts from there. Example: going from tab
	 * 2 to tab 4 animates from rrdo2 to rrdo4 and then records rrdo4.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		TranslateAnimation translateAnimation;
		//动画类
		AnimationSet animationSet = new AnimationSet(true);
		
		if (checkedId == R.id.btn1) {
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources()
					.getDimension(R.dimen.rrdo1), 0f, 0f);
			startAnimation(animationSet, translateAnimation);
			// When a swipe led here through performClick, the pager is already on this page, so
			// setting it again does not select it anew and the two listeners do not loop.
			mViewPager.setCurrentItem(0);
		} else if (checkedId == R.id.btn2) {
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources()
					.getDimension(R.dimen.rrdo2), 0f, 0f);
			startAnimation(animationSet, translateAnimation);
			mViewPager.setCurrentItem(1);
		} else if (checkedId == R.id.btn3) {
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources()
					.getDimension(R.dimen.rrdo3), 0f, 0f);
			startAnimation(animationSet, translateAnimation);
			mViewPager.setCurrentItem(2);
		} else if (checkedId == R.id.btn4) {
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources()
					.getDimension(R.dimen.rrdo4), 0f, 0f);
			startAnimation(animationSet, translateAnimation);
			mViewPager.setCurrentItem(3);
		} else if (checkedId == R.id.btn5) {
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources()
					.getDimension(R.dimen.rrdo5), 0f, 0f);
			startAnimation(animationSet, translateAnimation);
			mViewPager.setCurrentItem(4);
		}
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();// 更新当前蓝色横条距离左边的距离
		// Scrolls the tab strip so the checked tab's left edge sits rrdo2 in from the visible
		// edge, that is, where the second tab sits when the strip is unscrolled.
		mHorizontalScrollView.smoothScrollTo(((int) mCurrentCheckedRadioLeft - (int)getResources().getDimension(R.dimen.rrdo2)), 0);// 滚动条滚到对应位置
	}

	/**
	 * Fill-before off and fill-after on keep the indicator at its end position after the 100 ms
	 * slide; only its drawn offset moves, not its layout position.
	 */
	private void startAnimation(AnimationSet animationSet, TranslateAnimation translateAnimation) {
		animationSet.addAnimation(translateAnimation);
		animationSet.setFillBefore(false);
		animationSet.setFillAfter(true);
		animationSet.setDuration(100);
		mImageView.startAnimation(animationSet);
	}

	/**
	 * Maps whichever tab is checked to its left-offset dimension, or 0 when none is checked.
	 */
	private float getCurrentCheckedRadioLeft() {
		if (mRadioButton1.isChecked()) {
			return getResources().getDimension(R.dimen.rrdo1);
		} 
		else if (mRadioButton2.isChecked()) {
			return getResources().getDimension(R.dimen.rrdo2);
		} 
		else if (mRadioButton3.isChecked()) {
			return getResources().getDimension(R.dimen.rrdo3);
		}
		else if (mRadioButton4.isChecked()) {
			return getResources().getDimension(R.dimen.rrdo4);
		}
		else if (mRadioButton5.isChecked()) {
			return getResources().getDimension(R.dimen.rrdo5);
		}
		return 0f;
	}
	    
	
	/**
	 * Serves the five views from mViews. Building a page also starts its loader, so a page the
	 * pager destroys and later builds again fetches its data afresh; saveState returns null and
	 * restoreState ignores its input.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View container, int position, Object object) {//销毁View
			((ViewPager) container).removeView(mViews.get(position));
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {//实例Item
			currentView=mViews.get(position);
			//获取数据
			if(position==0){//获取试卷列表
				 // Page 0 starts from scratch each time it is built: paging goes back to 1 and
				 // earlier rows are discarded before page 1 is requested.
				 page=1;
				 songsList = new ArrayList<HashMap<String, String>>();
				ResspaperTimeTask resspapertask=new ResspaperTimeTask();
				resspapertask.mv=currentView;
				
				
				String sub=sp.contains("subID")?sp.getString("subID", null):"1";

				String paperUrl=URL;
				paperUrl+="&subjectid="+sub+"&pageindex=1";
				resspapertask.execute(paperUrl);
			}else if(position==1){//真题年份
				// The year grid needs no network; the year comes from the tapped cell's text and
				// the subject is read at click time.
				GridView gridView=(GridView) currentView.findViewById(R.id.zhentigridView);
				gridView.setAdapter(getZhentiAdapter());
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int index, long id) {
						String sub=sp.contains("subID")?sp.getString("subID", null):"1";
						TextView textView=(TextView) view.findViewById(R.id.textView);
						String year =textView.getText().toString();
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("year", year);
						bundle.putString("sub", sub);
						intent.putExtras(bundle);
						intent.setClass(RessActivity.this, TikuListActivity.class);
						startActivity(intent);
					}
				});
			}else if(position==2){//知识图谱
				String sub=sp.contains("subID")?sp.getString("subID", null):"1";
				// Subject 1 opens at class 0101; any other subject opens at "0" plus its id and
				// stores that in parentID, e.g. subject 4 gives 04. For subject 1 parentID keeps
				// its previous value.
				String class_bh =Integer.parseInt(sub.trim())==1?"0101":(parentID="0"+sub);
				String url="http://m.exam-portal.example/app/activity/ActivityTKHander.ashx?mod=initclass&ac=class&op=base&inajax=1&sub="+sub+"&class_bh="+class_bh;
				RessClassTimeTask ressclasstimeTask=new RessClassTimeTask(currentView);
				ressclasstimeTask.execute(url);
			}else if(position==3){
				RessSearchTimeTask searchtask=new RessSearchTimeTask(currentView);
				searchtask.execute();
			}else if(position==4){
				RessFilterTimeTask filtertask=new RessFilterTimeTask(currentView);
				filtertask.execute();
			}
			((ViewPager) container).addView(currentView);//添加布局到ViewPager
			return currentView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Records the page for the subject dialog and clicks the matching tab, so a swipe moves
		 * the indicator through onCheckedChanged just as a tap does.
		 */
		@Override
		public void onPageSelected(int position) {
			postion=position;//用于切换页面时判断
			if (position < 0) {
				mViewPager.setCurrentItem(0);
			} else if (position == 0) {
				mRadioButton1.performClick();
			} else if (position == 1) {
				mRadioButton2.performClick();
			} else if (position == 2) {
				mRadioButton3.performClick();
			} else if (position == 3) {
				mRadioButton4.performClick();
			} else if (position == 4) {
				mRadioButton5.performClick();
			} else if (position == 5) {
				mViewPager.setCurrentItem(4);
			}
		}
	}
	//试卷列表-------------------------------------------------------------------------------------------------------------------
	
	private class ResspaperTimeTask extends AsyncTask<String, Void, String> {
		/**
		 * Loads one page of the paper list into the page-0 view mv, which must be set before
		 * execute. Results are appended to songsList and the adapter is rebuilt; page and count
		 * advance only when the XML parses.
		 */
		private View mv;
		@Override
		protected void onPreExecute() {//运行前
			boolean haveInternet=NetHelper.IsHaveInternet(RessActivity.this);
			// Without a connection it shows a toast and cancels, so onCancelled runs instead of
			// onPostExecute and neither page nor count changes; the return skips the footer setup.
			if(!haveInternet){
				Toast toast=Toast.makeText(RessActivity.this, "当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT);
				toast.show();
		        cancel(true);
		        return;
			}
			ListView listV = (ListView)mv.findViewById(R.id.reslist);
        	// The footer count is 0 before the first load or after an empty page removed the
        	// footer; then a new moreView is inflated and added, otherwise the existing one is
        	// shown again.
        	if(listV.getFooterViewsCount()==0){
        		moreView = getLayoutInflater().inflate(R.layout.list_res_loading, null);
            	listV.addFooterView(moreView, null, false);
        	}else{
        		moreView.setVisibility(View.VISIBLE);
        	}
        	// A new scroll listener replaces the old one on every load; it is what asks for the
        	// next page.
        	listV.setOnScrollListener(new myScrollStateChanaged());
		}
		@Override
		protected String doInBackground(String... params) {//后台运行
			// xml starts as the request URL, so if the download throws, that URL string is what
			// onPostExecute tries to parse.
			String xml=params[0];
			try {
				XMLParser parser = new XMLParser();
				xml = parser.getXmlFromUrl(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return xml;
		}
		@Override
		protected void onPostExecute(String xml) {//后台运行之后
				XMLParser parser = new XMLParser();
				Document doc = parser.getDomElement(xml); 
				// If nothing parses, the progress bar, footer, page and count stay as they were.
				if(doc==null){
					
					return ;
				}
				
				NodeList nl = doc.getElementsByTagName("papers");
				// An empty page means no more papers: the footer goes, so the last visible index
				// can no longer equal count and scrolling to the end stops asking for pages.
				if(nl.getLength()==0){
					((ListView) mv.findViewById(R.id.reslist)).removeFooterView(moreView);
				}
				for (int i = 0; i < nl.getLength(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					Element e = (Element) nl.item(i);
					String thumu_url = "http://m.exam-portal.example/skin/img/doc.png";
					map.put(KEY_ID, parser.getValue(e, "ID"));
					map.put(KEY_TITLE, parser.getValue(e, "Title"));
					map.put(KEY_ARTIST, parser.getValue(e, "Prv"));
					map.put(KEY_DURATION, parser.getValue(e, "dTime"));		
					map.put(KEY_THUMB_URL, thumu_url);
					
					songsList.add(map);
				}
				
				final ProgressBar progressBar=(ProgressBar)mv.findViewById(R.id.resprogressBar) ;
				progressBar.setVisibility(View.GONE);
				
				final ListView lv = (ListView) mv.findViewById(R.id.reslist);
				lv.setVisibility(View.VISIBLE);
				// The adapter is rebuilt over the whole gathered list, then the first visible row
				// saved by the scroll listener is restored. Example: after the first 15 rows, page
				// becomes 2 and count 15, which the scroll listener waits for as the footer's
				// index.
				PaperAdapter adapter = new PaperAdapter(RessActivity.this,songsList);
				lv.setAdapter(adapter);
				page++;
			    count=songsList.size();   
			    lv.setSelection(SelectId);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int index, long id) {
						// The paper id comes from the row's res_id text. getParent() is non-null
						// only when this activity is embedded in another, which this launch relies
						// on.
						TextView textView=(TextView) view.findViewById(R.id.res_id);
						String res_id =(String) textView.getText();
						String sub=sp.contains("subID")?sp.getString("subID", null):"1";
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("rid", res_id);
						bundle.putString("ac", "group");
						bundle.putString("move", "top");
						bundle.putString("sub", sub);
						intent.putExtras(bundle);
						intent.setClass(getParent(), PaperDetailActivity.class);
						startActivity(intent);
					}
				});
		}
	}
	
	/**
	 * Asks for the next page when the list comes to rest with the footer as the last visible row.
	 * With count rows the footer sits at index count; e.g. count 15 and rows 8 to 15 visible give
	 * lastItem 8+8-1 = 15, so page 2 is requested once scrolling stops and no scroll-started task
	 * is still running.
	 */
	private class myScrollStateChanaged implements AbsListView.OnScrollListener{
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {  
            lastItem=firstVisibleItem+visibleItemCount-1;//获得最后一个可见item的位置
            SelectId=firstVisibleItem; //获取第一个item
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && (resspapertask == null || resspapertask.getStatus() == AsyncTask.Status.FINISHED)) {
				moreView.setVisibility(View.VISIBLE);
				resspapertask=new ResspaperTimeTask();//创建新的Task  
				// Always targets the page-0 view, the only list this listener is set on.
				resspapertask.mv=mViews.get(0);
				String sub=sp.contains("subID")?sp.getString("subID", null):"1";
				String paperUrl=URL;
				paperUrl+="&subjectid="+sub+"&pageindex="+page;
				resspapertask.execute(paperUrl);
			}
		}
	}  

	
	//真题年份开始----------------------------------------------------------------------
	private ListAdapter getZhentiAdapter() {
		// Builds 13 cells, the years 2013 down to 2001, newest first; each year is an Integer
		// under "name", shown in R.id.textView, whose text the click handler reads back as the
		// year.
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
		for(int i=2013;i>2000;i--){
			HashMap<String, Object> map = new HashMap<String,Object>();
			map.put("name", i);
			list.add(map);
		}
		
		return new SimpleAdapter(this, list,
				R.layout.zhenti_grid_item, new String[] { "name" },
				new int[] { R.id.textView });
	}
	
	//真题年份结束----------------------------------------------------------------------------
	
	
	//搜索开始-----------------------------------------------------------------------------
	private class RessSearchTimeTask extends AsyncTask<String, Void, String> {
		/**
		 * The search page's form is set up by this task's constructor (labels, code fields, button
		 * listeners); the task itself only downloads the subject's question types for the type
		 * chooser. Each value TextView holds the code sent for its choice, and the search button
		 * reads those codes, not the labels.
		 */
		private View mv;
		private Button spinner_tixing;
		private Button spinner_nianji;
		private Button spinner_leixng;
		private Button spinner_nianfen;
		private TextView text_leixing_value;
		private TextView text_tixing_value;
		private TextView text_nianji_value;
		private TextView text_nianfen_value;
		/**
		 * Index 0 means any year and index i stands for 2015 - i, as the year listener computes,
		 * e.g. index 1 is 2014.
		 */
		private String[] nianfen = new String[] {  
		    "不限年份", "2014年", "2013年", "2012年" ,"2011年","2010年","2009年","2008年","2007年","2006年"  
		};
		/**
		 * The chosen index itself is sent as lei, 0 meaning all categories.
		 */
		private final String[] leixing = new String[]{
        		"全部题型","高考真题","联考试题","模拟试题","期中试题","期末试题","月考试题","原创试题","竞赛试题","易错试题","同步练习"};
        /**
         * The grade listener maps indexes 1 to 3 to codes 11, 12 and 13, and index 0 to 0.
         */
        private final String[] nianji = new String[]{
        		"不限年级","高中一年级","高中二年级","高中三年级"};
		@Override
		protected void onPreExecute() {//运行前
			boolean haveInternet=NetHelper.IsHaveInternet(RessActivity.this);
			// Cancelling here skips onPostExecute, so the type chooser is not refreshed and the
			// type code stays at the 0 the constructor set.
			if(!haveInternet){
				Toast toast=Toast.makeText(RessActivity.this, "当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT);
				toast.show();
		        cancel(true);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String sub=sp.contains("subID")?sp.getString("subID", null):"1";

			String  url="http://m.exam-portal.example/app/activity/ActivityTKHander.ashx?mod=getquesType&ac=type&op=base&inajax=1&subid="+sub;
			
			String xml="";
			try {
				XMLParser parser = new XMLParser();
				xml = parser.getXmlFromUrl(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return xml;
		}
		@Override
		protected void onPostExecute(String xml) {
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(xml); 
			// With no document the type button is left unchanged and its label and code stay at
			// the constructor's defaults.
			if(doc==null){
				
			}else{
				NodeList nl = doc.getElementsByTagName("questypes");
				// The arrays are one longer than the returned types so slot 0 holds the all-types
				// choice with code 0; type i of the XML lands in slot i+1.
				final String leixing_Name[]=new String[nl.getLength()+1];   //保存题型的名字
			    final String leixing_Value[] =  new String[nl.getLength()+1];   //保存题型对应的ID 
			    
			    leixing_Name[0]="全部题型";
			    leixing_Value[0]="0";
				for (int i = 0; i < nl.getLength(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					Element e = (Element) nl.item(i);
					String id=parser.getValue(e, "ID");
					String TypeName=parser.getValue(e, "TypeName");
					
					leixing_Name[i+1]=TypeName;
					leixing_Value[i+1]=id;
				}
				
				//题型--------------------------------------------------------------
				spinner_tixing.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//改变题型
						new AlertDialog.Builder(RessActivity.this).setTitle("选择题型").setItems(leixing_Name,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Label and code come from the same index, keeping the visible
								// name and the type ID in step.
								spinner_tixing.setText(leixing_Name[which]);
								
								text_tixing_value.setText(leixing_Value[which]);
							}
						}).create().show();
					}
				});
			}
		}
		/**
		 * Runs on the UI thread when the task is created, before execute, so the form returns to
		 * its defaults whenever the page is built or the subject changes.
		 */
		public RessSearchTimeTask(View mv) {
			this.mv = mv;
			
			spinner_tixing = (Button) mv.findViewById(R.id.spinner_tixing);
			spinner_nianji = (Button) mv.findViewById(R.id.spinner_nianji);
			spinner_leixng = (Button) mv.findViewById(R.id.spinner_leixng);
			spinner_nianfen = (Button) mv.findViewById(R.id.spinner_nianfen);
			
			spinner_tixing.setText("全部题型");    //设置初始值
			spinner_nianji.setText("不限年级");
			spinner_leixng.setText("全部分类");
			spinner_nianfen.setText("不限年份");
			
			text_leixing_value	=	(TextView) mv.findViewById(R.id.text_leixing_value);
			text_tixing_value	=	(TextView) mv.findViewById(R.id.text_tixing_value);
			text_nianji_value	=	(TextView) mv.findViewById(R.id.text_nianji_value);
			text_nianfen_value	=	(TextView) mv.findViewById(R.id.text_nianfen_value);
			
			text_leixing_value.setText("0");       //设置初始值
			text_tixing_value.setText("0");
			text_nianji_value.setText("0");
			text_nianfen_value.setText("0");
			
			Button button1  =  (Button) mv.findViewById(R.id.button1);
			
			button1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Values are read at click time from the code fields the chooser listeners
					// keep up to date.
					String tp	=	text_tixing_value.getText().toString();
					String lei	=	text_leixing_value.getText().toString();
					String g   	=	text_nianji_value.getText().toString();
					String y	=	text_nianfen_value.getText().toString();

					String sub=sp.contains("subID")?sp.getString("subID", null):"1";
					
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("sub", sub);
					bundle.putString("lei", lei);
					bundle.putString("type", tp);
					bundle.putString("year", y);
					bundle.putString("grade", g);
					intent.putExtras(bundle);
					intent.setClass(RessActivity.this, TikuSearchListActivity.class);
					startActivity(intent);
				}
			});
			 
			//分类----------------
			spinner_leixng.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(RessActivity.this).setTitle("选择类型").setItems(leixing,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							spinner_leixng.setText(leixing[which]);
							// The category code is simply the chosen index, 0 to 10.
							text_leixing_value.setText(Integer.toString(which));
						}
					}).create().show();
				}
			});
			
			//年级---------------
			spinner_nianji.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(RessActivity.this).setTitle("选择年级").setItems(nianji,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							spinner_nianji.setText(nianji[which]);
							// Grade codes are two-digit, e.g. the third entry sends 12.
							switch(which){
							case 0 :
								text_nianji_value.setText("0");
								break;
							case 1 :
								text_nianji_value.setText("11");
								break;
							case 2 :
								text_nianji_value.setText("12");
								break;
							case 3 :
								text_nianji_value.setText("13");
								break;
							}
						}
					}).create().show();
				}
			});
			//年份---------------
			spinner_nianfen.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(RessActivity.this).setTitle("选择年份").setItems(nianfen,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							spinner_nianfen.setText(nianfen[which]);
							// Index 0 sends 0 for any year; otherwise the year is 2015 minus the
							// index, e.g. index 3, labelled 2012, sends 2012.
							if(which==0){
								text_nianfen_value.setText("0");
							}else {
						
							text_nianfen_value.setText(Integer.toString(2015-which));
							}
						}
					}).create().show();
				}
			});
		}
		
	}
	//搜索结束-----------------------------------------------------------------------------
	
	
	//筛选开始-----------------------------------------------------------------------------
	
	private class RessFilterTimeTask extends AsyncTask<String, Void, String> {
		/**
		 * The constructor hides the type grid behind a progress bar and wires the difficulty
		 * slider and filter button; the download fills the grid with the subject's question types,
		 * and the button then posts per-type counts to RessFilterExcTimeTask.
		 */
		private View mv;
		private GridView filter_list;
		/**
		 * Created per task, so a rebuilt page starts from an empty list rather than adding to an
		 * old one.
		 */
		private List<HashMap<String, String>> filterdata;
		private ProgressBar  resprogressBar;
		private ScrollView  scrollView1;
		private SeekBar  seekBar1;
		private TextView  seek_value;
		private Button button1;
		public RessFilterTimeTask(View mv) {
			this.mv = mv;
			filter_list 	=	(GridView) mv.findViewById(R.id.filter_list);
			filterdata		=	new ArrayList<HashMap<String, String>>();
			resprogressBar	=	(ProgressBar) mv.findViewById(R.id.resprogressBar);
			scrollView1		=	(ScrollView) mv.findViewById(R.id.scrollView1);
			seekBar1		=	(SeekBar) mv.findViewById(R.id.seekBar1);
			seek_value		=	(TextView) mv.findViewById(R.id.seek_value);
			button1			=	(Button) mv.findViewById(R.id.button1);
			
			resprogressBar.setVisibility(View.VISIBLE); //显示正圈加载
			filter_list.setVisibility(View.GONE);    //隐藏GridView
			scrollView1.setVisibility(View.GONE);   //隐藏ScrollView
			
			//拖动条的监听事件----------------------------------------------
			seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}			
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {			
				}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {//滑动事件	
					// Shows the slider position as a two-decimal fraction, e.g. progress 45 gives
					// 0.45 and 100 gives 1.00.
					DecimalFormat df  =  new DecimalFormat("##0.00");  
					double lt	=	progress/100.00;    //设置总体难度数据
					String tv= df.format(lt);
					seek_value.setText("计划总体难度："+tv);
				}
			});
			
			//开始筛选的按钮监听事件
			button1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					
					// Counts come from the grid's child views, the rows currently laid out, each
					// holding a type ID, a name and an entered count.
					int filist_c_count	=	filter_list.getChildCount();   //获取GirdView的子元素的数量
					Toast toast=Toast.makeText(RessActivity.this, "正在筛选选题，请稍后...", Toast.LENGTH_SHORT);
					toast.show();
					
					String typeids	=	""; //定义筛选的试题类型
					String nums		=	"";   //每个类型的数量
					int    totle	=	0;    //题目总数
					
					final HashMap<String,String> map = new HashMap<String, String>();      //保存ID和类型名字到MAP
					
					for(int i=0;i<filist_c_count;i++){
						View ch_View				=	filter_list.getChildAt(i);
						TextView txt_filter_value	=	(TextView) ch_View.findViewById(R.id.txt_filter_value);
						TextView txt_filter_num		=	(TextView) ch_View.findViewById(R.id.txt_filter_num);
						TextView txt_filter_typename=	(TextView) ch_View.findViewById(R.id.txt_filter_typename);
						
						String typeID	=   txt_filter_value.getText().toString();
						String typeNum	=	txt_filter_num.getText().toString();
						String typeName	=	txt_filter_typename.getText().toString();
						
						// Validation stops at the first bad row and marks its field; an empty
						// count or one above 10 sends nothing.
						if(typeNum.equals("")){
							txt_filter_num.setError("不能为空！");
							txt_filter_num.requestFocus();
							return;
						}
						if(Integer.parseInt(typeNum)>10){
							txt_filter_num.setError("选取数量不能大于10道");
							txt_filter_num.requestFocus();
							return;
						}
						// Each row adds its count to the total and appends ID and count with a
						// trailing comma, e.g. rows (5, 3) and (7, 0) give typeids "5,7," and nums
						// "3,0," with a total of 3.
						totle			+=	Integer.parseInt(typeNum);
						
						nums			+=	typeNum+",";
						typeids			+=	typeID+",";
						// The result dialog looks names up here by the typeID of each returned
						// row.
						map.put(typeID, typeName);
					}
					
					// A request goes out only if at least one count is positive; leve is fixed at
					// 3 in the request.
					if(totle==0){
						Toast toast2=Toast.makeText(RessActivity.this, "选择试题数量不能全部为0", Toast.LENGTH_SHORT);
						toast2.show();
					}else {
						String sub=sp.contains("subID")?sp.getString("subID", null):"1";
						String  url="http://m.exam-portal.example/app/activity/ActivityTKHander.ashx?mod=filter&ac=ques&op=base&inajax=1&sub="+
								sub+"&typeids="+typeids+"&leve=3&nums="+nums;
						RessFilterExcTimeTask ressfilterexc=new RessFilterExcTimeTask(map);
						ressfilterexc.execute(url);
					}
				}
			});
		}

		@Override
		protected String doInBackground(String... params) {
			String sub=sp.contains("subID")?sp.getString("subID", null):"1";

			String  url="http://m.exam-portal.example/app/activity/ActivityTKHander.ashx?mod=getquesType&ac=type&op=base&inajax=1&subid="+sub;
			
			String xml="";
			try {
				XMLParser parser = new XMLParser();
				xml = parser.getXmlFromUrl(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return xml;
		}
		@Override
		protected void onPreExecute() {//运行前
			boolean haveInternet=NetHelper.IsHaveInternet(RessActivity.this);
			if(!haveInternet){
				Toast toast=Toast.makeText(RessActivity.this, "当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT);
				toast.show();
		        cancel(true);
			}
		}
		@Override
		protected void onPostExecute(String xml){
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(xml); 
			// If nothing parses, the progress bar stays and the grid and form stay hidden.
			if(doc==null){

			}else {
				NodeList nl        =   doc.getElementsByTagName("questypes");
				
				for(int i=0;i<nl.getLength();i++){
					HashMap<String, String> map = new HashMap<String, String>();
					Element e = (Element) nl.item(i);
					String id=parser.getValue(e, "ID");               //获取ID
					String TypeName=parser.getValue(e, "TypeName");   //获取题型名字
					map.put("ID", id);
					map.put("TypeName", TypeName);
					filterdata.add(map);
				}
				
				
				// Each grid row shows the type name and keeps its ID in txt_filter_value, which
				// the filter button reads back; txt_filter_num is not bound by the adapter.
				SimpleAdapter simpleAdapter = new SimpleAdapter(RessActivity.this, filterdata,
						R.layout.tiku_filter_item, new String[] { "TypeName", "ID" }, 
						new int[] { R.id.txt_filter_typename,R.id.txt_filter_value });
				
				filter_list.setAdapter(simpleAdapter);

				resprogressBar.setVisibility(View.GONE);    //去掉加载
				filter_list.setVisibility(View.VISIBLE);    //显示选择
				scrollView1.setVisibility(View.VISIBLE);    //显示筛选
			}
		}
	
	}
	
	
	//筛选执行-------------------------------------------------------------------------
	private class RessFilterExcTimeTask extends AsyncTask<String, Void, String> {
		/**
		 * Type ID to type name, built from the filter grid, used to name each result row.
		 */
		HashMap<String, String> map;
		public RessFilterExcTimeTask(HashMap<String, String> map) {  
            this.map=map;  
        }   
		@Override
		protected void onPreExecute() {//运行前
			boolean haveInternet=NetHelper.IsHaveInternet(RessActivity.this);
			if(!haveInternet){
				Toast toast=Toast.makeText(RessActivity.this, "当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT);
				toast.show();
		        cancel(true);
			}
		}
		@Override
		protected String doInBackground(String... params) {
			String xml="";
			try {
				XMLParser parser = new XMLParser();
				xml = parser.getXmlFromUrl(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return xml;
		}
		@Override
		protected void onPostExecute(String xml){
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(xml); 
			
			if(doc==null){
				
			}else {
				// Each types element describes one requested type, named through map by its
				// typeID.
				NodeList nl        =   doc.getElementsByTagName("types");  //获取返回的题型
				
				//定义动态数组,用来接收XML
		        final ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();    
				
				for(int i=0;i<nl.getLength();i++){
					HashMap<String, String> data = new HashMap<String, String>();
					
					Element e = (Element) nl.item(i);
					
					String typeID=parser.getValue(e, "typeID");             //某一个题型的ID
					String jihuaNum=parser.getValue(e, "jihuaNum");         //选择题型数量
					String shijiNum=parser.getValue(e, "shijiNum");         //实际可选试题数量
					String quesids=parser.getValue(e, "quesids");           //本类型的题目ID
					String Degree=parser.getValue(e, "Degree");             //这个类型的平均难度
					String typeName =map.get(typeID);                       //取题型名字
					
					data.put("typeID", typeID);           //保存到某个HashMap中
					data.put("jihuaNum", jihuaNum);
					data.put("shijiNum", shijiNum);
					data.put("quesids", quesids);
					data.put("Degree", Degree);
					data.put("typeName", typeName);
					songsList.add(data);
				}
				
				//创建对话框----------------------------------------------------------------
				AlertDialog.Builder  ad =new AlertDialog.Builder(RessActivity.this) ;
				ad.setTitle("试题筛选结果");
				ad.setPositiveButton(getString(R.string.btn_filter_exok),new DialogInterface.OnClickListener(){  //设置PositiveButton按钮的点击事件  
		            @Override  
		            public void onClick(DialogInterface dialog, int which) {  
		            	String sub=sp.contains("subID")?sp.getString("subID", null):"1";
						String ids="";
		            	// Joins the non-empty quesids of all types, each followed by a comma, e.g.
		            	// "1,2" and "" give "1,2,"; with none found it only shows a toast.
		            	for(int i=0;i<songsList.size();i++){
		            		if(!songsList.get(i).get("quesids").equals("")){
		            			ids+=songsList.get(i).get("quesids")+",";
		            		}
		            	}
		            	if(ids.equals("")){
		            		Toast toast=Toast.makeText(RessActivity.this, "没有找到任何试题。", Toast.LENGTH_SHORT);
		        			toast.show();
		            	}else {	
		            		Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("rid", ids);
							bundle.putString("ac", "one");
							bundle.putString("move", "more");
							bundle.putString("sub", sub);
							intent.putExtras(bundle);
							// This launch uses the activity itself as the Intent context, not
							// getParent().
							intent.setClass(RessActivity.this, PaperDetailActivity.class);
							startActivity(intent);
						}
		            }  
		        }); 
				ad.setNegativeButton(getString(R.string.btn_cancel), null);
				// A fresh copy of the page-0 layout is inflated just for the dialog, reusing its
				// list and hiding its progress bar; the page-0 view itself is untouched.
				View view = getLayoutInflater().inflate(R.layout.activity_res, null);
				
				ProgressBar progressBar=(ProgressBar) view.findViewById(R.id.resprogressBar);
				progressBar.setVisibility(View.GONE);
				
				ListView  listV =(ListView) view.findViewById(R.id.reslist);
				listV.setVisibility(View.VISIBLE);
				
				// Each row shows the type name, the available count and the planned count.
				SimpleAdapter simpleAdapter = new SimpleAdapter(RessActivity.this, songsList,
						R.layout.tiku_filter_exc_item, new String[] { "typeName","shijiNum","jihuaNum"}, 
						new int[] { R.id.txt_filter_typename,R.id.txt_filter_value ,R.id.txt_filter_num});
				listV.setAdapter(simpleAdapter);
	            ad.setView(view);
				
				ad.create().show();
			}
		}
		
	}
	//筛选结束-------------------------------------------------------------------------

	//目录知识图谱开始----------------------------------------------------------------------------
	private class RessClassTimeTask extends AsyncTask<String, Void, String> {
		/**
		 * Loads one level of the knowledge tree into the page-2 view; the constructor shows the
		 * progress bar and wires the back button, and onPostExecute fills the list and wires
		 * folder drill-down, each of which starts another task on the same view.
		 */
		private View mv;
		@Override
		protected void onPreExecute() {//运行前
			boolean haveInternet=NetHelper.IsHaveInternet(RessActivity.this);
			if(!haveInternet){
				Toast toast=Toast.makeText(RessActivity.this, "当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT);
				toast.show();
		        cancel(true);
			}
		}
		@Override
		protected String doInBackground(String... params) {//后台运行
			// As in the paper task, a failed download leaves the URL itself as the returned
			// string.
			String xml=params[0];
			try {
				XMLParser parser = new XMLParser();
				xml = parser.getXmlFromUrl(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return xml;
		}
		 
		@Override
		protected void onPostExecute(String xml) {//后台运行之后
				XMLParser parser = new XMLParser();
				Document doc = parser.getDomElement(xml); 
				// If nothing parses, the progress bar stays visible and the previous list stays.
				if(doc==null){
					return ;
				}
				
				//定义动态数组,用来接收XML
		        ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();    

				// Each node element's id, isFolder and caption attributes become one row; a
				// missing attribute reads as an empty string.
				NodeList nl = doc.getElementsByTagName("node");
				for (int i = 0; i < nl.getLength(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					Element e = (Element) nl.item(i);
					String id = e.getAttribute("id");
					String isFolder = e.getAttribute("isFolder");
					String caption = e.getAttribute("caption");
					
					map.put("id", id);
					map.put("isFolder", isFolder);
					map.put("caption", caption);
					songsList.add(map);
				}
				final ProgressBar progressBar=(ProgressBar)mv.findViewById(R.id.classprogressBar);
				progressBar.setVisibility(View.GONE);
				
				final ListView lv = (ListView) mv.findViewById(R.id.listview);
				lv.setVisibility(View.VISIBLE);
				
				// id and isFolder are bound into R.id.value and R.id.isFolder so the click handler
				// can read them back from the row view.
				SimpleAdapter simpleAdapter = new SimpleAdapter(RessActivity.this, songsList,
						R.layout.area_item, new String[] { "id", "caption" ,"isFolder"}, 
						new int[] { R.id.value, R.id.title ,R.id.isFolder});
				lv.setAdapter(simpleAdapter);
				
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int index, long id) {
						
						TextView vulueView = (TextView) view.findViewById(R.id.value);
						String value =vulueView.getText().toString();
						
						TextView folderView = (TextView) view.findViewById(R.id.isFolder);
						String isFolder =folderView.getText().toString();
						
						// isFolder 1 drills down: the clicked code becomes parentID and its
						// children load into the same page; any other value opens
						// PaperDetailActivity with ac=knowledge, launched through getParent() like
						// the paper list.
						if(Integer.parseInt(isFolder)==1){
							String sub=sp.contains("subID")?sp.getString("subID", null):"1";
							String class_bh=value;
							parentID=class_bh;
							String url="http://m.exam-portal.example/app/activity/ActivityTKHander.ashx?mod=initclass&ac=class&op=base&inajax=1&sub="+sub+"&class_bh="+class_bh;
							RessClassTimeTask ressclasstimeTask=new RessClassTimeTask(mViews.get(2));
							ressclasstimeTask.execute(url);
						}else{
							String sub=sp.contains("subID")?sp.getString("subID", null):"1";
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("rid", value);
							bundle.putString("ac", "knowledge");
							bundle.putString("move", "top");
							bundle.putString("sub", sub);
							intent.putExtras(bundle);
							intent.setClass(getParent(), PaperDetailActivity.class);
							startActivity(intent);
						}
					}	
				});
	
		}
		/**
		 * Runs when the task is created, so the progress bar shows before the download starts.
		 * Every new task on this page wires the back button again, always against the shared
		 * parentID.
		 */
		public RessClassTimeTask(View mv) {
			this.mv = mv;
			ProgressBar progressBar=(ProgressBar)mv.findViewById(R.id.classprogressBar);
			progressBar.setVisibility(View.VISIBLE);
			ImageButton ivsettion=(ImageButton) mv.findViewById(R.id.ivSettings);
			//返回上一级目录
			ivsettion.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					// Steps up one level by dropping the last two digits, e.g. 010203 becomes 0102
					// and that level is requested; two-character codes and 0101 are treated as the
					// top and do nothing.
					if(parentID.length()!=2&&!parentID.equals("0101")){
						String sub=sp.contains("subID")?sp.getString("subID", null):"1";
						String cls=parentID.substring(0, parentID.length()-2);
						parentID=parentID.substring(0,parentID.length()-2);
						String url="http://m.exam-portal.example/app/activity/ActivityTKHander.ashx?mod=initclass&ac=class&op=base&inajax=1&sub="+sub+"&class_bh="+cls;
						RessClassTimeTask ressclasstimeTask=new RessClassTimeTask(mViews.get(2));
						ressclasstimeTask.execute(url);
					}
				}
	 			
	 		});
			
		}
		
	}
	//目录知识图谱结束----------------------------------------------------------------------------
}
