/*
 * Wraps DiaryDbAdapter for the down_history table. Each method opens a fresh DiaryDbAdapter, makes
 * one call, and closes it. GetDownHistory pages through every row, whatever its stype, 20 at a
 * time, and maps each row to a HashMap with list-item keys. The other methods insert, check,
 * delete, or look up the uptime and stype values for a resid.
 */
package com.example.db;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

public class DownHistoryAdapter {

	  private Context content;
	  public DownHistoryAdapter(Context context){
		  content=context;
	  }
	  

	public ArrayList<HashMap<String, String>> GetDownHistory(int pageindex){    
		ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();

		DiaryDbAdapter diaryadapter=new DiaryDbAdapter(content);
		diaryadapter.open();
		// The page size is fixed at 20 and pageindex starts at 1; unlike the collect adapter, no
		// stype filter is applied.
		Cursor cr=diaryadapter.fatch_DOWN_HISTORY_BY_PAGE(pageindex,20);

		int count=cr.getCount();
		for(int i=0;i<count;i++){
			cr.moveToPosition(i);
			String KEY_TITLE=cr.getString(1);
			String KEY_Format=cr.getString(2);
			String KEY_RES_ID=cr.getString(3);
			String KEY_RES_SIZE=cr.getString(4);
			// Index 6 is uptime and index 5, stype, is skipped, following the column order in the
			// table's CREATE statement.
			String KEY_UP_TIME=cr.getString(6);

			// creating new HashMap
			HashMap<String, String> map = new HashMap<String, String>();

			String thumu_url="http://m.resource-site.example/skin/img/"+KEY_Format+".png";
			map.put("id", KEY_RES_ID);
			map.put("title", KEY_TITLE);
			map.put("artist", KEY_UP_TIME);
			map.put("duration", KEY_RES_SIZE);
			map.put("thumb_url",thumu_url);
			map.put("point","0");

			// adding HashMap to ArrayList
			songsList.add(map);
		}
		cr.close();
		diaryadapter.close();

		return songsList;
	}  


	public long insert(String title,
			String format,
			String resID,
			String size,
			String  upTime,String stype){
		DiaryDbAdapter diaryadapter=new DiaryDbAdapter(content);
		diaryadapter.open();
		long lon=diaryadapter.insert_DOWN_HISTORY(title,format,resID,size,upTime,stype);
		diaryadapter.close();
		return lon;
	}

	/**
	 * Returns true when no down_history row has this resid and stype, meaning the item is not yet
	 * recorded.
	 */
	public Boolean ck_DOWN_HISTORY_BY_RESID(int resid,int stype){
		DiaryDbAdapter diaryadapter=new DiaryDbAdapter(content);
		diaryadapter.open();
		Boolean b=diaryadapter.ck_DOWN_HISTORY_BY_RESID(resid,stype);
		diaryadapter.close();
		return b;
	}
	/**
	 * Removes every row with this resid, whatever its stype.
	 */
	public void Delete(int resid){
		DiaryDbAdapter diaryadapter=new DiaryDbAdapter(content);
		diaryadapter.open();
		diaryadapter.delete_DOWN_HISTORY_BY_ID(resid);
		diaryadapter.close();
	}
	/**
	 * The returned "path" is the uptime column of the last matching row, or "" when none exists.
	 */
	public String get_DOWN_HISTORY_PATH_BY_RESID(int resid){
		DiaryDbAdapter diaryadapter=new DiaryDbAdapter(content);
		diaryadapter.open();
		String path=diaryadapter.get_DOWN_HISTORY_PATH_BY_RESID(resid);
		diaryadapter.close();
		return path;
	}
	/**
	 * Returns the stored stype text of the last matching row, or "" when the resid is absent.
	 */
	public String get_DOWN_HISTORY_STYPE_BY_RESID(int resid){
		DiaryDbAdapter diaryadapter=new DiaryDbAdapter(content);
		diaryadapter.open();
		String stype=diaryadapter.get_DOWN_HISTORY_STYPE_BY_RESID(resid);
		diaryadapter.close();
		return stype;
	}
}
