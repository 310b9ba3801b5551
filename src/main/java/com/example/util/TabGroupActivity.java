/*
 * Base for activities that host child activities in one window and share a popup menu of sixteen
 * shortcuts. onCreate inflates the popup, fills its grid from three index-aligned arrays through
 * AppsAdapter, and wires a close button; subclasses call super.onCreate first and then show or
 * hide pop themselves. A tapped shortcut closes the popup and, by grid position, either swaps a
 * child activity into this group's content with startChildActivity or starts ResSearchListActivity
 * as a separate activity. onResume and onPause report to MobclickAgent.
 */
package com.example.util;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.gkw.AreaActivity;
import com.example.gkw.BeikeActivity;
import com.example.gkw.CategoryActivity;
import com.example.gkw.ChannelActivity;
import com.example.gkw.GradeActivity;
import com.example.gkw.ResSearchListActivity;
import com.example.gkw.ZhenTiActivity;
import com.umeng.analytics.MobclickAgent;
import com.solnotec.dorraria.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TabGroupActivity extends ActivityGroup {
    /** Popup Window */
    public PopupWindow pop = null;
    /**
     * Labels for the popup grid; their order matters, since ItemClickListener branches on the same
     * positions: 0, 1 to 6, 7, 8, 9 to 11, 12, 13, 14 and 15.
     */
    public String[] names = { "新课标", "试卷", "试题", "教案", "课件", "学案", "素材", "真题", "地区", "高一", "高二", "高三", "学科", "原创",
	    "首发", "热点" };
    /**
     * Icons in the same order as names; getAdapter loops over this array's length, so names and
     * bgimage need at least as many entries.
     */
    private int[] images = { R.drawable.xinkebiao, R.drawable.shijuan, R.drawable.shiti, R.drawable.jiaoan,
	    R.drawable.kejian, R.drawable.xueaan, R.drawable.sucai, R.drawable.zhanti, R.drawable.gaokao_diqu_globe,
	    R.drawable.gaoyiersan, R.drawable.gaoyiersan, R.drawable.gaoyiersan, R.drawable.gaokao_xueke_pie_chart,
	    R.drawable.gaokao_yuanchuang_chart, R.drawable.gaokao_shoufa_flag, R.drawable.gaokao_hot_sun };

    /**
     * Cell background selectors, index-aligned with names and images.
     */
    int[] bgimage = { R.drawable.home_bg_grid_selector, R.drawable.home_bg_grid_selector,
	    R.drawable.home_bg_grid_selector, R.drawable.home_bottom_grid_selector, R.drawable.home_bg_grid_selector,
	    R.drawable.home_bg_grid_selector, R.drawable.home_bg_grid_selector, R.drawable.home_bottom_grid_selector,
	    R.drawable.home_bg_grid_selector, R.drawable.home_bg_grid_selector, R.drawable.home_bg_grid_selector,
	    R.drawable.home_bottom_grid_selector, R.drawable.home_rigth_grid_selector, R.drawable.home_rigth_grid_selector,
	    R.drawable.home_rigth_grid_selector, R.drawable.home_other_grid_selector };

    @Override
    public void onResume() {
	super.onResume();
	// Reports this activity's resume to the analytics agent; onPause sends the matching pause.
	MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
	super.onPause();
	MobclickAgent.onPause(this);
    }

    /**
     * Builds one map per shortcut under the keys image, name and bgimage, which
     * AppsAdapter.getView reads back by the same keys.
     */
    private ListAdapter getAdapter() {
	List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	for (int i = 0; i < images.length; i++) {
	    HashMap<String, Object> map = new HashMap<String, Object>();
	    map.put("image", images[i]);
	    map.put("name", names[i]);
	    map.put("bgimage", bgimage[i]);
	    data.add(map);
	}
	return new AppsAdapter(this, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	View view = LayoutInflater.from(this).inflate(R.layout.activity_popup, null);
	pop = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true); // 参数为1.View
											       // 2.宽度
											       // 3.高度
											       // 4.是否获取焦点
	GridView gridView = (GridView) view.findViewById(R.id.gridView);
	gridView.setAdapter(getAdapter());
	gridView.setOnItemClickListener(new ItemClickListener());
	pop.setAnimationStyle(R.style.AnimationFade);
	// Together with the background set below, lets a touch outside the popup dismiss it.
	pop.setOutsideTouchable(true);
	pop.setFocusable(true);
	pop.setBackgroundDrawable(new BitmapDrawable()); // 要为popWindow设置一个背景才有效
	// The close button only dismisses the popup; it starts nothing.
	ImageView aboutbackbtn = (ImageView) view.findViewById(R.id.aboutbackbtn);
	aboutbackbtn.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (pop.isShowing()) {
		    pop.dismiss(); // 关闭
		}
	    }
	});
    }

    /**
     * Chooses the target by grid position, not by label; the label text is read only to pass on as
     * a title.
     */
    private final class ItemClickListener implements AdapterView.OnItemClickListener {
	private Intent intent;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    if (pop.isShowing()) {
		pop.dismiss(); // 关闭
	    }
	    TextView textView = (TextView) view.findViewById(R.id.textView);
	    String resultText = (String) textView.getText();
	    if (position == 0) {
		intent = new Intent();
		// The parent activity only supplies the Intent's context; startChildActivity then runs the
		// activity inside this group.
		intent.setClass(getParent(), BeikeActivity.class);
		startChildActivity("BeikeActivity", intent);
	    } else if (position > 0 && position < 7) {
		intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("t", Integer.toString(position));
		bundle.putString("name", resultText);
		intent.putExtras(bundle);
		intent.setClass(getParent(), ChannelActivity.class);
		startChildActivity("ChannelActivity", intent);
	    } else if (position == 12) {/* 学科 */
		intent = new Intent();
		intent.setClass(getParent(), CategoryActivity.class);
		startChildActivity("CategoryActivity", intent);
	    } else if (position == 7) {/* 真题 */
		intent = new Intent();
		intent.setClass(getParent(), ZhenTiActivity.class);
		startChildActivity("ZhenTiActivity", intent);
	    } else if (position == 8) {/* 区域 */
		intent = new Intent();
		intent.setClass(getParent(), AreaActivity.class);
		startChildActivity("AreaActivity", intent);
	    } else if (position > 8 && position < 12) {/* 高一至高三 */
		intent = new Intent();
		Bundle bundle = new Bundle();
		String section = "11";
		switch (position) {
		case 9: // 高一 section 11
		    section = "11";
		    break;
		case 10: // 高二 section 12
		    section = "12";
		    break;
		case 11: // 高三 section 13
		    section = "13";
		    break;
		}
		bundle.putString("g", section);
		bundle.putString("name", resultText);
		intent.putExtras(bundle);
		intent.setClass(getParent(), GradeActivity.class);
		startChildActivity("GradeActivity", intent);
	    } else if (position == 13) {
		intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("type", "yuanchuang");
		intent.putExtras(bundle);
		intent.setClass(getParent(), ResSearchListActivity.class);
		startActivity(intent);
	    } else if (position == 14) {
		intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("type", "shoufa");
		intent.putExtras(bundle);
		intent.setClass(getParent(), ResSearchListActivity.class);
		startActivity(intent);
	    } else if (position == 15) {
		intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("type", "hot");
		intent.putExtras(bundle);
		intent.setClass(getParent(), ResSearchListActivity.class);
		startActivity(intent);
	    }
	}
    }

    public void startChildActivity(String Id, Intent intent) {
	// LocalActivityManager keeps one child per Id; the CLEAR_TOP flag is handed to it for the case
	// where a child with that Id already exists.
	Window window = getLocalActivityManager().startActivity(Id, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	if (window != null) {
	    // The child's decor view replaces this group's whole content; a null window leaves the
	    // current content in place.
	    setContentView(window.getDecorView());
	}
    }

    /**
     * Serves the shortcut maps to the popup grid; position doubles as item id.
     */
    private class AppsAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Activity activity;

	private List<HashMap<String, Object>> data;

	public AppsAdapter(Activity activity, List<HashMap<String, Object>> data) {
	    this.activity = activity;
	    this.data = data;
	    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final int getCount() {
	    return data.size();
	}

	@Override
	public final Object getItem(int position) {
	    return data.get(position);
	}

	@Override
	public final long getItemId(int position) {
	    return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View v = convertView;
	    // A recycled cell is reused as is; only a null convertView inflates a new home_l_p cell,
	    // and all three values are set again either way.
	    if (convertView == null) {
		v = inflater.inflate(R.layout.home_l_p, null);
	    }
	    LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.home_bgview);
	    TextView title = (TextView) v.findViewById(R.id.textView); // title
	    ImageView image = (ImageView) v.findViewById(R.id.imageView); // image
	    HashMap<String, Object> item = data.get(position);
	    // Setting all values in gridview
	    title.setText(item.get("name").toString());
	    // The resource ids were stored as boxed Integers in getAdapter, so they are turned into
	    // text here and parsed back into int ids.
	    image.setImageDrawable(getResources().getDrawable(Integer.parseInt(item.get("image").toString())));
	    linearLayout.setBackgroundDrawable(getResources().getDrawable(Integer.parseInt(item.get("bgimage").toString())));

	    return v;
	}

    }
}
