/*
 * Lists, adds and clears search-history titles through DiaryDbAdapter, opening a new
 * DiaryDbAdapter per call and closing it before returning. GetSearchHistory copies column 1 of
 * each row into a map under "title", in cursor order.
 */
package com.example.db;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchHistoryAdapter {
	
	
	private Context content;
	
	public SearchHistoryAdapter(Context context) {
		this.content = context;
	}
	

	public ArrayList<HashMap<String, String>> GetSearchHistory(){
		

		 ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String,String>>();
		 
		
			DiaryDbAdapter diaryadapter = new DiaryDbAdapter(this.content);
			diaryadapter.open();
			Cursor cr = diaryadapter.fetchAll_SEARCH_HISTORY();
					
			
			int count = cr.getCount();
			for(int i=0;i<count;i++){
				cr.moveToPosition(i);
				
				// Column 1 is the stored search text; other columns are not read.
				String KEY_TITLE = cr.getString(1);
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("title", KEY_TITLE);
				
				songsList.add(map);
			}

			cr.close();//关闭光标
			diaryadapter.close();
		
		return songsList;
	}
	

	
	
	public long insert(String title){
		
		DiaryDbAdapter diaryadapter = new DiaryDbAdapter(this.content);
		diaryadapter.open();
		
		// The caller gets whatever insert_SEARCH_HISTORY returns.
		long lon = diaryadapter.insert_SEARCH_HISTORY(title);

		diaryadapter.close();
		
		return lon;
		
	}
	
	
	//删除
	public void delete(){
		DiaryDbAdapter diaryadapter = new DiaryDbAdapter(this.content);
		diaryadapter.open();

		// Clears the whole history in one call; there is no per-entry delete here.
		diaryadapter.delete_ALL_SEARCH_HISTORY();

		diaryadapter.close();
		
	}
	
	
	
}
