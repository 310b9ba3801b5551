/*
 * Shows seven swipeable article lists, one per category, with a row of radio buttons as tabs and a
 * sliding indicator image under them. Checking a button animates the indicator, moves the
 * ViewPager and scrolls the tab strip. Swiping the pager clicks the matching button, so each side
 * drives the other. When a page becomes the primary item, the adapter binds the list fields to
 * that page's views, picks its category id and starts a download. Scrolling to the footer fetches
 * the next result page, and each download appends parsed XML rows to the shared songsList, which
 * is rebound to a new SimpleAdapter.
 */
package com.example.gkw;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.NetHelper;
import com.example.util.XMLParser;
import com.solnotec.dorraria.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ArticleActivity extends Activity implements
		RadioGroup.OnCheckedChangeListener {
	private RadioGroup mRadioGroup;
	private RadioButton mRadioButton1;
	private RadioButton mRadioButton2;
	private RadioButton mRadioButton3;
	private RadioButton mRadioButton4;
	private RadioButton mRadioButton5;
	private RadioButton mRadioButton6;
	private RadioButton mRadioButton7;
	private ImageView mImageView;
	private HorizontalScrollView mHorizontalScrollView;
	private ViewPager mViewPager;

	private float mCurrentCheckedRadioLeft;// 当前被选中的RadioButton距离左侧的距离

	private ArrayList<View> mViews;

	/**
	 * The page view currently bound to the list fields; setPrimaryItem compares against it so that
	 * loading starts only when the primary page changes.
	 */
	private View v;

	private View moreView;
	private ProgressBar resprogressBar;
	private ListView list;
	/**
	 * Number of data rows last shown; the scroll listener compares the last visible index with it,
	 * and the footer row sits at exactly that index.
	 */
	private int count;

	/**
	 * Category id sent as cid for each pager position; index i belongs to page i, so the array
	 * needs an entry for each of the seven pages in mViews.
	 */
	private int[] classid = { 3, 10, 12, 25, 88, 43, 47 };
	private ArrayList<HashMap<String, String>> songsList;

	private String URL = "http://m.app-host.example/app/activity/ActivityarticleHandler.ashx?mod=initarticle&ac=article&op=base&inajax=1";

	/**
	 * page is the 1-based result page requested next, SelectId is the first visible row restored
	 * after each rebind, and lastItem is the index of the last visible row; onPageSelected resets
	 * all three.
	 */
	private int page = 1;
	private int SelectId = 0;
	private int lastItem = 0;
	/**
	 * Category of the current page, used in request URLs and passed to the detail screen when a
	 * row is clicked.
	 */
	private int cid = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article);

		// Views must be found before iniVariable sets the adapter, and the check listener is
		// attached here, before button 1 is checked, so that checking it can reach
		// onCheckedChanged.
		iniController();
		iniVariable();

		mRadioButton1.setChecked(true);
		mViewPager.setCurrentItem(0);
		// Stores the first button's offset as the start point of the next indicator animation.
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();

	}

	/**
	 * 初始化ViewPager的页面.
	 */
	private void iniVariable() {
		// Seven identical pages are inflated up front and kept for the activity's life; the
		// adapter adds and removes these same instances rather than creating new ones.
		mViews = new ArrayList<View>();
		for (int i = 0; i < 7; i++) {
			mViews.add((getLayoutInflater().inflate(R.layout.activity_res, null)));
		}
		mViewPager.setAdapter(new MyPagerAdapter());

	}

	private void iniController() {
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mRadioButton1 = (RadioButton) findViewById(R.id.btn1);
		mRadioButton2 = (RadioButton) findViewById(R.id.btn2);
		mRadioButton3 = (RadioButton) findViewById(R.id.btn3);
		mRadioButton4 = (RadioButton) findViewById(R.id.btn4);
		mRadioButton5 = (RadioButton) findViewById(R.id.btn5);
		mRadioButton6 = (RadioButton) findViewById(R.id.btn6);
		mRadioButton7 = (RadioButton) findViewById(R.id.btn7);	
		mImageView = (ImageView) findViewById(R.id.img1);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mRadioGroup.setOnCheckedChangeListener(this);
		// ViewPager 滑动事件 互动RadioGroup
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());

	}

	/**
	 * Each branch slides the indicator from the stored offset to the checked button's dimension
	 * and shows the page with the same index. The stored offset is refreshed only afterwards,
	 * because the animation needs the old value as its start point.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		AnimationSet mAnimatorSet = new AnimationSet(true);
		TranslateAnimation mTranslateAnimation;
		if (checkedId == R.id.btn1) {
			mTranslateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rrdo1), 0f, 0f);
			/* 位移动画 */
			startAnimation(mAnimatorSet, mTranslateAnimation);
			mViewPager.setCurrentItem(0);

		} else if (checkedId == R.id.btn2) {
			mTranslateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rrdo2), 0f, 0f);
			startAnimation(mAnimatorSet, mTranslateAnimation);
			mViewPager.setCurrentItem(1);
		} else if (checkedId == R.id.btn3) {
			mTranslateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rrdo3), 0f, 0f);
			startAnimation(mAnimatorSet, mTranslateAnimation);
			mViewPager.setCurrentItem(2);
		} else if (checkedId == R.id.btn4) {
			mTranslateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rrdo4), 0f, 0f);
			startAnimation(mAnimatorSet, mTranslateAnimation);
			mViewPager.setCurrentItem(3);
		} else if (checkedId == R.id.btn5) {
			mTranslateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rrdo5), 0f, 0f);
			startAnimation(mAnimatorSet, mTranslateAnimation);
			mViewPager.setCurrentItem(4);
		} else if (checkedId == R.id.btn6) {
			mTranslateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rrdo6), 0f, 0f);
			startAnimation(mAnimatorSet, mTranslateAnimation);
			mViewPager.setCurrentItem(5);
		} else if (checkedId == R.id.btn7) {
			mTranslateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rrdo7), 0f, 0f);
			startAnimation(mAnimatorSet, mTranslateAnimation);
			mViewPager.setCurrentItem(6);
		}

		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
		// Scroll target is the checked button's offset minus the second button's offset, e.g. for
		// button 3 the strip scrolls to rrdo3 - rrdo2.
		mHorizontalScrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft
				- (int) getResources().getDimension(R.dimen.rrdo2), 0);

	}

	/**
	 * A fresh set is passed on each call; fillAfter keeps the indicator at the end position after
	 * the 100 ms run, since only the drawing moves and not the view's layout position.
	 */
	private void startAnimation(AnimationSet animation,
			TranslateAnimation translateAnimation) {
		animation.addAnimation(translateAnimation);
		animation.setFillBefore(false);
		animation.setFillAfter(true);
		animation.setDuration(100);
		mImageView.startAnimation(animation);
	}

	/**
	 * Returns the offset dimension of the first checked button, tested in order 1 to 7, or 0 when
	 * none is checked.
	 */
	private float getCurrentCheckedRadioLeft() {
		if (mRadioButton1.isChecked()) {
			return getResources().getDimension(R.dimen.rrdo1);
		} else if (mRadioButton2.isChecked()) {
			return getResources().getDimension(R.dimen.rrdo2);
		} else if (mRadioButton3.isChecked()) {
			return getResources().getDimension(R.dimen.rrdo3);
		} else if (mRadioButton4.isChecked()) {
			return getResources().getDimension(R.dimen.rrdo4);
		} else if (mRadioButton5.isChecked()) {
			return getResources().getDimension(R.dimen.rrdo5);
		} else if (mRadioButton6.isChecked()) {
			return getResources().getDimension(R.dimen.rrdo6);
		} else if (mRadioButton7.isChecked()) {
			return getResources().getDimension(R.dimen.rrdo7);
		} else {
			return 0;
		}

	}

	/**
	 * Pages are the prebuilt views in mViews, and each view also serves as its own page key.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView(mViews.get(position));
		}

		@Override
		public int getCount() {

			return mViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(mViews.get(position));
			// Returning the view itself is what lets isViewFromObject use an identity comparison.
			return mViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		/**
		 * Besides marking the primary page, this is where loading begins: it rebinds the list,
		 * progress bar and footer fields to the new page and requests page 1 of that page's
		 * category.
		 */
		@Override
		public void setPrimaryItem(View container, int position, Object object) {
			if (v == mViews.get(position)) return; // ViewPager calls this on every layout pass: load a page once, when shown,
			page = 1; // from its first page (ViewPager calls onPageSelected, which resets page too, only after this)

			v = mViews.get(position);
			cid = classid[position];

			// The new list object is the marker that ArticleTimeTake checks, so tasks started for
			// the previous page keep the old list and discard their result.
			songsList = new ArrayList<HashMap<String, String>>();
			resprogressBar = (ProgressBar) v
					.findViewById(R.id.resprogressBar);
			list = (ListView) v.findViewById(R.id.reslist);
			// The handler reads the row's id text and the category current at click time, and
			// opens the detail screen with them as rid and cid.
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				private TextView textView;

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					textView = (TextView) view.findViewById(R.id.res_id);
					String res_id = (String) textView.getText(); // getting res
																	// id
					Intent intent = new Intent();
					Bundle bundle = new Bundle();

					bundle.putString("rid", res_id);
					bundle.putString("cid", Integer.toString(cid));

					intent.putExtras(bundle);
					intent.setClass(ArticleActivity.this,
							ArticleDetailActivity.class);
					startActivity(intent);
				}
			});
			// A page view is reused when revisited, so the loading footer is added only once per
			// list.
			if (list.getFooterViewsCount() == 0) {
				moreView = getLayoutInflater().inflate(R.layout.list_res_loading, null);
				list.addFooterView(moreView);
			}
			// E.g. on the third page (index 2), cid is 12 and p is 1.
			String requrl = URL + "&cid=" + cid + "&p=" + page;
			ArticleTimeTake articletake = new ArticleTimeTake();
			articletake.execute(requrl);
		}

	}

	/**
	 * ViewPager滑动监听，联动RadioGroup
	 */
	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Resets paging and scroll tracking, then clicks the matching button so the tab strip and
		 * indicator follow a swipe; the resulting onCheckedChanged call sets the pager to the page
		 * it is already on.
		 */
		public void onPageSelected(int position) {
			page = 1;
			SelectId = 0;
			lastItem = 0;
			if (position == 0) {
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
				mRadioButton6.performClick();
			} else if (position == 6) {
				mRadioButton7.performClick();
			} else if (position == 7) {
				mViewPager.setCurrentItem(6);
			}
		}
	}

	/**
	 * Tracks the visible window and asks for the next result page when scrolling stops with the
	 * footer row in view.
	 */
	private class myScrollStateChanaged implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Index of the last visible row; data rows take indices 0 to count-1 and the footer
			// takes index count.
			lastItem = firstVisibleItem + visibleItemCount - 1;
			SelectId = firstVisibleItem;

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// Example: with 10 rows loaded, count is 10; once the footer at index 10 is the last
			// visible row and scrolling comes to rest, page goes from 1 to 2 and that page is
			// requested.
			if (lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				page++;
				String requrl1 = URL + "&cid=" + cid + "&p=" + page;
				moreView.setVisibility(View.VISIBLE);
				ArticleTimeTake articletake = new ArticleTimeTake();
				articletake.execute(requrl1);
			}

		}

	}

	/**
	 * Downloads one result page off the main thread and appends its rows on the main thread; an
	 * AsyncTask runs only once, so a new instance is made for each request.
	 */
	private class ArticleTimeTake extends AsyncTask<String, Void, String> {
		private final ArrayList<HashMap<String, String>> shown = songsList; // 发出请求时栏目页的列表

		@Override
		protected String doInBackground(String... params) {
			String xml;
			try {
				XMLParser parser = new XMLParser();

				xml = parser.getXmlFromUrl(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				xml = params[0];
			}

			return xml;
		}

		protected void onPreExecute() {
			if (!NetHelper.IsHaveInternet(ArticleActivity.this)) {
				Toast.makeText(ArticleActivity.this, "当前网络不可用，请稍后再试。",
						Toast.LENGTH_SHORT).show();
				// Once cancelled, onPostExecute is not called, so the list and progress bar stay
				// as they were.
				cancel(true);

			}
		}

		protected void onPostExecute(String result) {
			if (shown != songsList) return; // 已换过栏目，结果不再显示

			Document doc;
			NodeList nl;

			XMLParser parser = new XMLParser();

			// 从字符串中获得xml dom
			doc = parser.getDomElement(result);
			if (doc == null) {
				Toast.makeText(ArticleActivity.this, "没有任何数据",
						Toast.LENGTH_LONG).show();
			} else {
				// 获取子节点
				nl = doc.getElementsByTagName("PageResult");

				// 如果没有任何数据则返回
				if (nl.getLength() == 0) {
					Toast.makeText(ArticleActivity.this, "没有任何数据",
							Toast.LENGTH_LONG).show();
				} else {
					// 遍历子节点
					for (int i = 0; i < nl.getLength(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						// UpdateTime needs at least 10 characters; substring(5, 10) keeps
						// characters 5 to 9, e.g. the month-day part of a yyyy-MM-dd value.
						Element e = (Element) nl.item(i);

						// adding each child node to HashMap key => value

						String dtime = parser.getValue(e,
								"UpdateTime").substring(5, 10);
						map.put("id", parser.getValue(e,
								"articleID"));

						map.put("title", parser.getValue(e,
								"title"));

						map.put("content", parser.getValue(e,
								"Content"));
						map.put("dime", dtime);

						// adding HashList to ArrayList
						songsList.add(map);

					}

					// The adapter is rebuilt over the whole accumulated list, so these keys must
					// match the map keys set above; res_id carries the id that the click handler
					// reads.
					SimpleAdapter adapter = new SimpleAdapter(
							ArticleActivity.this, songsList,
							R.layout.article_item, new String[] {
									"id", "title",
									"content", "dime" }, new int[] {
									R.id.res_id, R.id.title, R.id.artist,
									R.id.duration });

					list.setAdapter(adapter);
					count = songsList.size();
					// Setting a new adapter returns the list to the top, so the first visible row
					// recorded by the scroll listener is restored.
					list.setSelection(SelectId);
					// count is updated before the listener is attached, so the footer check uses
					// the new size.
					list.setOnScrollListener(new myScrollStateChanaged());
					// 第一次控件未显示的时候隐藏
					resprogressBar.setVisibility(View.GONE);
					// The progress bar is hidden only on this path; the empty and parse-failure
					// branches leave it showing.
					list.setVisibility(View.VISIBLE);
					moreView.setVisibility(View.GONE);
				}
			}
		}

	}

}
