/*
 * Lets the user pick pictures from external storage, folder by folder, and hands the selection on.
 * onCreate wires the grid, the folder button and the OK button, then ScanImages walks storage off
 * the main thread and fills dirs. Its onPostExecute builds the folder popup and shows the fullest
 * folder. Grid taps toggle paths in imgs, which the shared binder reads to draw each tick. OK
 * forwards imgs together with the incoming extras to the next screen.
 */
package com.zhy.imageloader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnotec.dorraria.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 从手机的图片文件夹中选图：已选的路径("imgs")保持选中，完成时带着文字("bundle")和所选路径回到
 * Add_Card_Activity(Struts 0)或 FanKui_Activity(Struts 1)
 */
public class Add_CardPicActivity extends Activity {
	/** 文件夹路径 → 其中的图片 */
	private Map<String, ArrayList<String>> dirs = new TreeMap<String, ArrayList<String>>();
	private ArrayList<String> imgs;
	private GridView gridView;
	private TextView chooseDir;
	private TextView totalCount;
	private PopupWindow pop;
	/**
	 * The picture grid and the folder list share this binder. The tick view shows as selected when
	 * its path is in imgs, and any other ImageView loads the path as a local file. Returning false
	 * leaves TextViews to SimpleAdapter's default text binding.
	 */
	private SimpleAdapter.ViewBinder binder = new SimpleAdapter.ViewBinder() {
		@Override
		public boolean setViewValue(View view, Object data, String text) {
			if (view.getId() == R.id.id_item_select) {
				((ImageView) view).setImageResource(imgs.contains(text) ? R.drawable.pictures_selected
						: R.drawable.picture_unselected);
				return true;
			}
			if (view instanceof ImageView) {
				ImageLoader.getInstance().displayImage("file://" + text, (ImageView) view);
				return true;
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_add_pics);
		imgs = getIntent().getStringArrayListExtra("imgs");
		// Earlier picks may come in with the intent; when the extra is missing the list starts
		// empty, so contains and remove never meet null.
		if (imgs == null) {
			imgs = new ArrayList<String>();
		}
		gridView = (GridView) findViewById(R.id.id_gridView);
		chooseDir = (TextView) findViewById(R.id.id_choose_dir);
		totalCount = (TextView) findViewById(R.id.id_total_count);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = (String) ((Map<?, ?>) parent.getItemAtPosition(position)).get("image");
				// remove returns true only when the path was already picked, so one tap unpicks a
				// picture and the next tap picks it again. The refresh then redraws the ticks.
				if (!imgs.remove(path)) {
					imgs.add(path);
				}
				((SimpleAdapter) gridView.getAdapter()).notifyDataSetChanged();
			}
		});
		findViewById(R.id.id_bottom_ly).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pop exists only after the scan has finished and found pictures, so taps before
				// that, or when no pictures were found, do nothing.
				if (pop != null) {
					pop.showAsDropDown(v);
				}
			}
		});
		findViewById(R.id.card_add_btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = getIntent().getBundleExtra("bundle");
				// Struts 0 returns to Add_Card_Activity and any other value goes to
				// FanKui_Activity. The user, the bundle and the picks are carried over, and this
				// screen finishes.
				Intent intent = new Intent(getApplicationContext(),
						bundle.getInt("Struts") == 0 ? Add_Card_Activity.class : FanKui_Activity.class);
				intent.putExtra("user", getIntent().getSerializableExtra("user"));
				intent.putExtra("bundle", bundle);
				intent.putStringArrayListExtra("imgs", imgs);
				startActivity(intent);
				finish();
			}
		});
		new ScanImages().execute();
	}

	private void scan(File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null for an unreadable folder, which is then skipped.
		if (files == null) {
			return;
		}
		for (File f : files) {
			String name = f.getName().toLowerCase();
			// Folders whose names start with a dot are not entered. A matching file is filed under
			// its own folder's path, so dirs only holds folders with at least one picture.
			if (f.isDirectory() && !name.startsWith(".")) {
				scan(f);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				if (!dirs.containsKey(dir.getPath())) {
					dirs.put(dir.getPath(), new ArrayList<String>());
				}
				dirs.get(dir.getPath()).add(f.getPath());
			}
		}
	}

	/** 在网格中显示一个文件夹的图片 */
	private void showDir(String dir) {
		List<HashMap<String, Object>> pics = new ArrayList<HashMap<String, Object>>();
		for (String path : dirs.get(dir)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("image", path);
			// Both keys hold the same path: "image" feeds the picture view and "select" feeds the
			// tick view through binder.
			map.put("select", path);
			pics.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, pics, R.layout.card_grid_item, new String[] { "image",
				"select" }, new int[] { R.id.id_item_image, R.id.id_item_select });
		adapter.setViewBinder(binder);
		gridView.setAdapter(adapter);
		chooseDir.setText(new File(dir).getName());
		totalCount.setText(pics.size() + "张");
	}

	class ScanImages extends AsyncTask<Void, Integer, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a worker thread; dirs is read again only in onPostExecute, after the walk is
			// done.
			scan(Environment.getExternalStorageDirectory());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (dirs.isEmpty()) {
				Toast.makeText(Add_CardPicActivity.this, "没有找到图片", Toast.LENGTH_SHORT).show();
				return;
			}
			// 文件夹列表弹窗，先显示图片最多的文件夹
			final List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
			String most = null;
			// dirs is a TreeMap, so folders are listed in path order, each with its first picture
			// as the cover and its count.
			for (Map.Entry<String, ArrayList<String>> e : dirs.entrySet()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("dir", e.getKey());
				map.put("image", e.getValue().get(0));
				map.put("name", new File(e.getKey()).getName());
				map.put("count", e.getValue().size() + "张");
				items.add(map);
				// Strict greater-than keeps the earliest folder on a tie: counts 3, 5, 5 pick the
				// second folder.
				if (most == null || e.getValue().size() > dirs.get(most).size()) {
					most = e.getKey();
				}
			}
			View view = LayoutInflater.from(Add_CardPicActivity.this).inflate(R.layout.card_add_list_dir, null);
			ListView list = (ListView) view.findViewById(R.id.id_list_dir);
			SimpleAdapter adapter = new SimpleAdapter(Add_CardPicActivity.this, items, R.layout.card_add_list_dir_item,
					new String[] { "image", "name", "count" }, new int[] { R.id.id_dir_item_image,
							R.id.id_dir_item_name, R.id.id_dir_item_count });
			adapter.setViewBinder(binder);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					showDir((String) items.get(position).get("dir"));
					pop.dismiss();
				}
			});
			pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setOutsideTouchable(true);
			// most cannot be null here, because dirs was checked to be non-empty.
			showDir(most);
		}
	}
}
