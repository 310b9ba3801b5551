/*
 * Reads, adds and clears home-screen keyword rows through DiaryDbAdapter. Each method opens its
 * own DiaryDbAdapter and closes it before returning, so no connection is held between calls.
 * GetHomeKeyword turns each row into a map with the title wrapped in '#' and a grid selector
 * drawable picked by row position.
 */
package com.example.db;

import android.content.Context;
import android.database.Cursor;

import com.solnotec.dorraria.R;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeKeywordAdapter {
	
	
	private Context content;
	
	public HomeKeywordAdapter(Context context) {
		this.content = context;
	}
	

	public ArrayList<HashMap<String, Object>> GetHomeKeyword(){
		
		// Background selectors in display order, four entries; a row's position indexes into this
		// array.
		int []bgimage = {R.drawable.home_bg_grid_selector,R.drawable.home_bottom_grid_selector,R.drawable.home_rigth_grid_selector,R.drawable.home_other_grid_selector};
		 ArrayList<HashMap<String, Object>> songsList = new ArrayList<HashMap<String,Object>>();
		 
		
			DiaryDbAdapter diaryadapter = new DiaryDbAdapter(this.content);
			diaryadapter.open();
			Cursor cr = diaryadapter.fetchAll_HOME_KEYWORD();
					
			
			int count = cr.getCount();
			for(int i=0;i<count;i++){
				cr.moveToPosition(i);
				
				// Column 1 holds the keyword text, so a stored "sale" is shown as "#sale#".
				String KEY_TITLE = cr.getString(1);
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name","#"+ KEY_TITLE+"#");
				// Row i takes bgimage[i], so positions 0 to 3 are the covered range; row 0 gets
				// home_bg_grid_selector.
				map.put("bgimage", bgimage[i]);
				
				songsList.add(map);
			}

			cr.close();//关闭光标
			diaryadapter.close();
		
		return songsList;
	}
	

	
	
	public long insert(String title){
		
		DiaryDbAdapter diaryadapter = new DiaryDbAdapter(this.content);
		diaryadapter.open();
		
		// The result of insert_HOME_KEYWORD is passed back to the caller unchanged.
		long lon = diaryadapter.insert_HOME_KEYWORD(title);

		diaryadapter.close();
		
		return lon;
		
	}
	
	
	//删除
	public void delete(){
		DiaryDbAdapter diaryadapter = new DiaryDbAdapter(this.content);
		diaryadapter.open();

		// Removes every keyword row, not a single entry.
		diaryadapter.delete_ALL_HOME_KEYWORD();

		diaryadapter.close();
		
	}
	
	
	
}
