/*
 * Shows the remembered user's message list, fetched page by page as XML, and opens a detail screen
 * for a message's sender when a row is tapped. onCreate fills the URL template with the encoded
 * user name and starts MessageTimeTask for page 1. Each task downloads XML in the background,
 * appends one row map per PageResult element to the shared songsList, and binds a new
 * messageAdapter over that list. myScrollStateChanaged starts the next page's task once the
 * loading footer is shown, the list is idle and no task is pending or running. page, count,
 * lastItem, SelectId and nextPageTask are the state shared between the task and the scroll
 * listener.
 */
package com.example.gkw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.file.mode.UserInfo;
import com.example.util.ImageLoader;
import com.example.util.NetHelper;
import com.example.util.UserInfoSerializer;
import com.example.util.XMLParser;
import com.umeng.analytics.MobclickAgent;
import com.solnotec.dorraria.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MessageActivity extends Activity {
	// All Static variables
	static final String KEY_ID = "id";
	static final String KEY_TITLE = "title";
	static final String KEY_ARTIST = "artist";
	static final String KEY_SONG = "song";
	static final String KEY_DURATION = "duration";
	static final String KEY_THUMB_URL = "thumb_url";
	/**
	 * Format template until onCreate overwrites it with the filled-in base URL; every request then
	 * appends "&p=" and a page number.
	 */
	private String URL = "http://m.edu-portal.example/app/activity/ActivityMessageHandler.ashx"+
			"?mod=initmessage&ac=message&op=base&inajax=1&username=%1$s";
	/**
	 * Next page to request; it advances only after a non-empty page has been appended.
	 */
	private int page=1;
	private int subidIndex=1;
	/**
	 * First visible row recorded by onScroll, restored after each rebind so a new page does not
	 * jump the list back to the top.
	 */
	private int SelectId=0;
	/**
	 * Rows loaded so far; the footer sits right after them, so the footer's index equals count.
	 */
	private int count;
	/**
	 * Index of the last visible list entry, footer included.
	 */
	private int lastItem;
	private View moreView;
	private MessageTimeTask nextPageTask;
	private ListView list;
	private ProgressBar resprogressBar;
	/**
	 * Rows accumulated across all pages; every adapter built in onPostExecute wraps this same
	 * list.
	 */
	private ArrayList<HashMap<String, String>> songsList;
	private UserInfoSerializer userinfoserializer;
	private UserInfo userInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		MobclickAgent.onKillProcess(getApplicationContext());
		TextView titleText = (TextView) findViewById(R.id.titleText);
		ImageView iv = (ImageView) findViewById(R.id.progressImage);
		iv.setImageDrawable(getResources().getDrawable(R.drawable.right_title_return));
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Get ListView object from xml
		list = (ListView) findViewById(R.id.lv);
		songsList = new ArrayList<HashMap<String, String>>();
		resprogressBar = (ProgressBar) findViewById(R.id.classprogressBar);
		resprogressBar.setVisibility(View.VISIBLE);
		String title = this.getString(R.string.title_activity_message);
		titleText.setText(title);
		userinfoserializer=new UserInfoSerializer(getApplicationContext());
		userInfo=userinfoserializer.getIsRemberUser();
		// The field is replaced in place, so later page URLs reuse the encoded name; URLEncoder
		// turns a name "a b" into "a+b".
		URL=String.format(URL,encodeParam(userInfo.getUserName()));
		MessageTimeTask messaeTimeTask=new MessageTimeTask(); 
		String U=(URL)+"&p="+page;
		messaeTimeTask.execute(U);
	}
	/**
	 * String.valueOf turns a null value into the text "null"; UTF-8 is always supported, so the
	 * catch only satisfies the checked exception.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	/**
	 * Takes a full page URL and yields the raw XML text; both onCreate and the scroll listener
	 * create a fresh instance per page, because an AsyncTask runs only once.
	 */
	private class MessageTimeTask  extends AsyncTask<String, Void, String> { 
		// Cancel the request when there is no network
		@Override
		protected void onPreExecute() {
			// Cancelling inside onPreExecute means onPostExecute never runs for this task, so
			// page, count and the rows stay unchanged.
			boolean isHaveInternet=NetHelper.IsHaveInternet(MessageActivity.this);
			if(!isHaveInternet){
				Toast.makeText(MessageActivity.this, "当前网络不可用，请稍后再试。",
						Toast.LENGTH_SHORT).show();
				cancel(true);
				return;
			}
			// The footer is added only by the first task; later tasks just show it again. Passing
			// false keeps it unselectable, so it never triggers the item click handler.
			if (list.getFooterViewsCount() == 0) {  
				moreView = getLayoutInflater().inflate(  
						R.layout.list_res_loading, null);  
				list.addFooterView(moreView, null, false); // 设置列表底部视图  
			}else{
				moreView.setVisibility(View.VISIBLE);
			}
			// A new listener is set per task; it holds no state of its own, only the outer fields.
			list.setOnScrollListener(new myScrollStateChanaged());				

		}

		@Override
		protected String doInBackground(String... params) {
			XMLParser parser = new XMLParser();
			// Runs off the main thread; its return value is handed to onPostExecute.
			return parser.getXmlFromUrl(params[0]); // getting XML from URL
		}


		@Override
		protected void onPostExecute(String xml) {			
			XMLParser parser = new XMLParser();
			// A null document shows the no-data toast and leaves page, count and the footer as
			// they were.
			Document doc = parser.getDomElement(xml); // getting DOM element
			if (doc==null) {
				Toast.makeText(MessageActivity.this, "没有任何数据",
						Toast.LENGTH_LONG).show();
			} else {
				NodeList nl = doc.getElementsByTagName("PageResult");
				if(nl.getLength()!=0){	
					// looping through all PageResult nodes
					for (int i = 0; i < nl.getLength(); i++) {
						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();
						Element e = (Element) nl.item(i);
						// adding each child node to HashMap key => value
						String thumu_url=parser.getValue(e, "photo");
						String sender=parser.getValue(e, "sender");
						String username=sender;
						// Sender "0" gets the fixed administrator label for display, while the raw
						// sender is still stored under KEY_ID for the click handler.
						if(sender.trim().equals("0"))
						 username="系统管理员";
						map.put(KEY_ID, sender);
						map.put(KEY_TITLE, username + "  对您说："
								+ parser.getValue(e, "msg"));
						map.put(KEY_ARTIST, parser.getValue(e, "dtime"));
						// For example, an rcount of "3" is shown as "共3条".
						map.put(KEY_DURATION, "共"+parser.getValue(e, "rcount")+"条");
						map.put(KEY_THUMB_URL, thumu_url);
						// adding HashMap to ArrayList
						songsList.add(map);
					}

					resprogressBar.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
					// A new adapter over the same list is bound for each page; setSelection below
					// then restores the position saved in SelectId.
					messageAdapter adapter = new messageAdapter(MessageActivity.this,
							songsList);
					list.setAdapter(adapter);
					page++;
					// Set after appending, so two pages of 10 rows give count 20 and a footer
					// index of 20.
					count=songsList.size();
					list.setSelection(SelectId);
					
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The sender is read back from the row's res_id view, which the
							// adapter filled with the KEY_ID value.
							TextView resid = (TextView) view
									.findViewById(R.id.res_id);
							String sender = resid.getText()
									.toString();
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("sender",
									sender);
							intent.putExtras(bundle); 
							intent.setClass(MessageActivity.this, MessageMoreActivity.class);
							startActivity(intent);
						}
					});
				}else{
				   // Once the footer is removed, the last index is count-1, so lastItem can never
				   // equal count again and paging stops.
				   list.removeFooterView(moreView);
				   Toast.makeText(MessageActivity.this, "没有任何数据",
						Toast.LENGTH_LONG).show();}

			}

		}
	}
	private class myScrollStateChanaged implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// 计算最后可见条目的索引  
			lastItem = firstVisibleItem + visibleItemCount - 1 ; 
			SelectId=firstVisibleItem;
		}
		/**
		 * Loads the next page only when the footer is visible and the list has stopped. With count
		 * 10, the footer is index 10, so lastItem is 10 only when it shows. The nextPageTask check
		 * blocks a second request while one is still running.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 所有条目已经渲染完并且列表为空闲状态  
			if (lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && (nextPageTask == null || nextPageTask.getStatus() == AsyncTask.Status.FINISHED)) {
				moreView.setVisibility(View.VISIBLE);
				nextPageTask=new MessageTimeTask();
				String u=(URL)+"&p="+page;
				nextPageTask.execute(u);
			}
		}
	}
	/**
	 * Binds each row map to a message_item view. The static inflater is reassigned by every
	 * constructor.
	 */
	private static class messageAdapter extends BaseAdapter{
		private static LayoutInflater inflater = null;
		public ImageLoader imageLoader; 
		private Activity activity; 
		private ArrayList<HashMap<String, String>> data;
		static final String KEY_ID = "id";
		static final String KEY_TITLE = "title";
		static final String KEY_ARTIST = "artist";
		static final String KEY_SONG = "song";
		static final String KEY_DURATION = "duration";
		static final String KEY_THUMB_URL = "thumb_url";
		public messageAdapter(Activity a, ArrayList<HashMap<String, String>> d) {  
			activity = a;  
			data=d;  
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			imageLoader=new ImageLoader(activity.getApplicationContext());
		}  
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi=convertView;  
			// Reuses the recycled row when one is given; the child lookups below still run for
			// every call.
			if(convertView==null)  
				vi = inflater.inflate(R.layout.message_item, null);  
			TextView resid=(TextView) vi.findViewById(R.id.res_id);
			TextView title = (TextView)vi.findViewById(R.id.title); // title  
			TextView artist = (TextView)vi.findViewById(R.id.artist); // artist name  
			TextView duration = (TextView)vi.findViewById(R.id.duration); // duration 
			ImageView thumb_image=(ImageView)vi.findViewById(R.id.list_image); // thumb image  
			HashMap<String, String> song = new HashMap<String, String>();  
			song = data.get(position);  
			// Setting all values in listview  
			resid.setText(song.get(KEY_ID));
			title.setText(song.get(KEY_TITLE));  
			artist.setText(song.get(KEY_ARTIST));  
			duration.setText(song.get(KEY_DURATION));  
			// Hands the row's photo URL and image view to ImageLoader.
			imageLoader.DisplayImage(song.get(KEY_THUMB_URL), thumb_image);  

			return vi;  
		}

	}
}
