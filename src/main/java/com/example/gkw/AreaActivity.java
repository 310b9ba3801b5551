/*
 * Shows a list of areas read from the R.xml.area resource and opens ResSearchListActivity for the
 * area the user taps. The title-bar image toggles the popup held in the inherited pop field.
 * onCreate runs initView before initData because initData uses the views that initView looks up.
 */
package com.example.gkw;

import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.util.TabGroupActivity;
import com.solnotec.dorraria.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AreaActivity extends TabGroupActivity implements View.OnClickListener {
	private TextView titleText;
	private ListView listview;
	private ImageView iv;
	private XmlResourceParser xrp;
	private List<HashMap<String, Object>> data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area);
		initView();
		initData();
	}

	private void initView() {
		titleText = (TextView) findViewById(R.id.titleText);
		iv = (ImageView) findViewById(R.id.progressImage);
		listview = (ListView) findViewById(R.id.listview);
		// Building the adapter here parses the whole XML resource on the main thread before the
		// list is shown.
		listview.setAdapter(getAreaAdapter());
	}

	private void initData() {
		String s = this.getString(R.string.title_activity_area);
		titleText.setText(s);
		iv.setImageDrawable(getResources().getDrawable(
				R.drawable.right_title_btn));
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(this);

		listview.setOnItemClickListener(new ItemClickListener());
	}

	@Override
	public void onClick(View v) {
		// Shows the popup anchored to the tapped view at the top, or hides it if it is already
		// visible.
		if ( pop.isShowing() ) {
			pop.dismiss();
		} else {
			pop.showAtLocation(v, Gravity.TOP, 0, 0);
		}
	}

	public ListAdapter getAreaAdapter() {
		xrp = getResources().getXml(R.xml.area);

		data = new ArrayList<HashMap<String, Object>>();
		try {
			// Walks every pull-parser event until the document ends and advances with next() on
			// each pass.
			while (xrp.getEventType() != XmlPullParser.END_DOCUMENT) {
				if ( xrp.getEventType() == XmlPullParser.START_TAG ) {
					if ( xrp.getName().equals("item") ) {
						HashMap<String, Object> item = new HashMap<String, Object>();
						// Relies on attribute order: attribute 0 is stored as "value" and
						// attribute 1 as "name", whatever their names in the XML.
						item.put("value", xrp.getAttributeValue(0));
						item.put("name", xrp.getAttributeValue(1));
						data.add(item);
					} else if ( xrp.getEventType() != XmlPullParser.END_TAG ) {
						xrp.getEventType();
					}
				}
				xrp.next();
			}
		} catch (XmlPullParserException e) {
			// On a parse or read error the loop stops, and the adapter still gets the items
			// collected so far.
			e.printStackTrace();
		} catch ( IOException e ) {
			e.printStackTrace();
		}
		// Maps "value" to R.id.value and "name" to R.id.title in each area_item row.
		return new SimpleAdapter(this, data, R.layout.area_item, new String[] { "value", "name" },
				new int[] { R.id.value, R.id.title });
	}

	public final class ItemClickListener implements AdapterView.OnItemClickListener {

		private TextView textView;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The area value is read back from the row's R.id.value text rather than from the data
			// list.
			textView = (TextView) view.findViewById(R.id.value);
			String resultText = (String) textView.getText();

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Passes type "prv" together with the tapped value under "diqu" to the search list.
			bundle.putString("type", "prv");
			bundle.putString("diqu", resultText);
			intent.putExtras(bundle);
			intent.setClass(AreaActivity.this, ResSearchListActivity.class);
			startActivity(intent);
		}
	}

}
