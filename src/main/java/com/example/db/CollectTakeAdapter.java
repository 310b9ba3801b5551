/*
 * Wraps DiaryDbAdapter for the collect_take table. Each method opens a fresh DiaryDbAdapter, makes
 * one call, and closes it, so no connection outlives a call. GetCollectTake reads one page of 20
 * rows for a given stype and turns each row into a HashMap keyed with list-item names.
 */
package com.example.db;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

public class CollectTakeAdapter {

	  private Context content;
	  public CollectTakeAdapter(Context context){
		  content=context;
	  }
	  

	public ArrayList<HashMap<String, String>> GetCollectTake(int pageindex,int stype){    
		ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();

		DiaryDbAdapter diaryadapter=new DiaryDbAdapter(content);
		diaryadapter.open();
		// The page size is fixed at 20 and pageindex starts at 1: page 2 skips the first 20 rows.
		Cursor cr=diaryadapter.fatch_COLLECT_TAKE_BY_PAGE(pageindex,20,stype);

		int count=cr.getCount();
		for(int i=0;i<count;i++){
			cr.moveToPosition(i);
			// Column indexes follow the CREATE order: 0 _id, 1 title, 2 format, 3 resid, 4
			// rsssize, 5 stype, 6 uptime. Index 5 is never read.
			String KEY_TITLE=cr.getString(1);
			String KEY_Format=cr.getString(2);
			String KEY_RES_ID=cr.getString(3);
			String KEY_RES_SIZE=cr.getString(4);
			String KEY_UP_TIME=cr.getString(6);

			// creating new HashMap
			HashMap<String, String> map = new HashMap<String, String>();

			String thumu_url="http://m.resource-site.example/skin/img/"+KEY_Format+".png";
			map.put("id", KEY_RES_ID);
			map.put("title", KEY_TITLE);
			// The map reuses list-item keys: uptime goes under "artist", size under "duration",
			// and the thumbnail address is a fixed prefix plus the format value and ".png";
			// "point" is always "0".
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
		long lon=diaryadapter.insert_COLLECT_TAKE(title,format,resID,size,upTime,stype);
		diaryadapter.close();
		return lon;
	}

	/**
	 * Despite its name this checks collect_take; it returns true when no row matches, meaning the
	 * item is not yet collected.
	 */
	public Boolean ck_DOWN_HISTORY_BY_RESID(int resid,int stype){
		DiaryDbAdapter diaryadapter=new DiaryDbAdapter(content);
		diaryadapter.open();
		Boolean b=diaryadapter.ck_COLLECT_TAKE_BY_RESID(resid,stype);
		diaryadapter.close();
		return b;
	}
	/**
	 * Rows are matched on the resid column, not _id, and every stype with that resid is removed.
	 */
	public void Delete(int resid){
		DiaryDbAdapter diaryadapter=new DiaryDbAdapter(content);
		diaryadapter.open();
		diaryadapter.delete_COLLECT_TAKE_BY_ID(resid);
		diaryadapter.close();
	}
}
