/*
 * Opens the SQLite database gkw.db with four tables and offers insert, count, lookup, delete and
 * paging queries over them. Callers must call open before any query and close afterwards, because
 * each instance holds one database handle in sqliteDatabase. The nested DBHelper creates all
 * tables on first open. When DATABASE_VERSION changes, it drops every table and recreates it
 * empty.
 */
package com.example.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DiaryDbAdapter {
	private Context context;
	private DBHelper dbHelper;
	/**
	 * Null until open runs; every query method uses this handle.
	 */
	private SQLiteDatabase sqliteDatabase;
	
	public static final String KEY_ROWID="_id";
	public static final String KEY_TITLE="title";
	public static final String KEY_Format="format";
	public static final String KEY_RES_ID="resid";
	public static final String KEY_RES_SIZE="rsssize";
	public static final String KEY_STYPE="stype";
	public static final String KEY_UP_TIME="uptime";
	
	/**
	 * Raising this number triggers onUpgrade, which deletes all stored rows.
	 */
	public static final int DATABASE_VERSION=1;
	public static final String DATABASE_TABLE_SEARCH_HISTORY="search_history";
	public static final String DATABASE_TABLE_DOWN_HISTORY="down_history";
	public static final String DATABASE_TABLE_HOME_KEYWORD="home_keyword";
	public static final String DATABASE_TABLE_COLLECT_TAKE="collect_take";
	
	public static final String DATABASE_CREATE_SEARCH_HISTORY="CREATE TABLE "+DATABASE_TABLE_SEARCH_HISTORY+" ("+
	KEY_ROWID+" INTEGER PRIMARY KEY AUTOINCREMENT ,"+
	KEY_TITLE+" text not null)";
	
	/**
	 * down_history and collect_take share the same seven columns; every column is text not null,
	 * so a null value makes insert fail and return -1.
	 */
	public static final String DATABASE_CREATE_DOWN_HISTORY="CREATE TABLE "+DATABASE_TABLE_DOWN_HISTORY+" ("+
			KEY_ROWID+" INTEGER PRIMARY KEY AUTOINCREMENT ,"+
			KEY_TITLE+" text not null,"+
			KEY_Format+" text not null,"+
			KEY_RES_ID+" text not null,"+
			KEY_RES_SIZE+" text not null,"+
			KEY_STYPE+" text not null,"+
			KEY_UP_TIME+" text not null"+
			")";
	
	public static final String DATABASE_CREATE_HOME_KEYWORD="CREATE TABLE "+DATABASE_TABLE_HOME_KEYWORD+" ("+
			KEY_ROWID+" INTEGER PRIMARY KEY AUTOINCREMENT ,"+
			KEY_TITLE+" text not null)";
	
	public static final String DATABASE_CREATE_COLLECT_TAKE="CREATE TABLE "+DATABASE_TABLE_COLLECT_TAKE+" ("+
			KEY_ROWID+" INTEGER PRIMARY KEY AUTOINCREMENT ,"+
			KEY_TITLE+" text not null,"+
			KEY_Format+" text not null,"+
			KEY_RES_ID+" text not null,"+
			KEY_RES_SIZE+" text not null,"+
			KEY_STYPE+" text not null,"+
			KEY_UP_TIME+" text not null"+
			")";
	
	public static final String DATABASE_NAME="gkw.db";

	public DiaryDbAdapter(Context context){
		this.context=context;
	}
	
	
	/**
	 * If a writable handle cannot be obtained, the code falls back to a readable one, and inserts
	 * or deletes on it would then fail.
	 */
	public void open(){
		dbHelper=new DBHelper(context);
		try{
			sqliteDatabase=dbHelper.getWritableDatabase();
		}catch(Exception e){
			sqliteDatabase=dbHelper.getReadableDatabase();
		}
	}
	
	public void close(){
		// Only the database handle is closed; a later open builds a new DBHelper.
		sqliteDatabase.close();
	}
	
	public long insert_HOME_KEYWORD(String title){
		ContentValues content=new ContentValues();
		content.put(KEY_TITLE, title);
		return sqliteDatabase.insert(DATABASE_TABLE_HOME_KEYWORD, null, content);
	}
	public long insert_SEARCH_HISTORY(String title){
		ContentValues content=new ContentValues();
		content.put(KEY_TITLE, title);
		return sqliteDatabase.insert(DATABASE_TABLE_SEARCH_HISTORY, null, content);
	}
	
	public long insert_DOWN_HISTORY(String title,String format,String resID,String size,String upTime,String stype){
		ContentValues content=new ContentValues();
		content.put(KEY_TITLE, title);
		content.put(KEY_Format, format);
		content.put(KEY_RES_ID, resID);
		content.put(KEY_RES_SIZE, size);
		content.put(KEY_STYPE, stype);
		content.put(KEY_UP_TIME, upTime);
		// SQLiteDatabase.insert returns the new row id, or -1 on failure.
		return sqliteDatabase.insert(DATABASE_TABLE_DOWN_HISTORY, null, content);
	}
	public Boolean ck_COLLECT_TAKE_BY_RESID(int resid,int stype){
		// The ints are concatenated into the SQL. Because resid is a text column, SQLite compares
		// 42 as '42', so a stored "042" would not match.
		String sql="SELECT COUNT(*) "+" FROM "+DATABASE_TABLE_COLLECT_TAKE+" WHERE "+KEY_RES_ID+"="+resid+ " and "+KEY_STYPE+"="+stype+";";
		Cursor cu=sqliteDatabase.rawQuery(sql, null);
		int count=0;
		// COUNT(*) yields exactly one row; the result is true when the count is 0, that is, when
		// nothing matches.
		for(int i=0;i<cu.getCount();i++){ 
			cu.moveToPosition(i);
			count=cu.getInt(0); 
		}  
		cu.close();
		return (count==0)?true:false;  
	}
	public long insert_COLLECT_TAKE(String title,String format,String resID,String size,String upTime,String stype){
		ContentValues content=new ContentValues();
		content.put(KEY_TITLE, title);
		content.put(KEY_Format, format);
		content.put(KEY_RES_ID, resID);
		content.put(KEY_RES_SIZE, size);
		content.put(KEY_STYPE, stype);
		content.put(KEY_UP_TIME, upTime);
		return sqliteDatabase.insert(DATABASE_TABLE_COLLECT_TAKE, null, content);
	}
	public Boolean ck_DOWN_HISTORY_BY_RESID(int resid,int stype){
		String sql="SELECT COUNT(*) "+" FROM "+DATABASE_TABLE_DOWN_HISTORY+" WHERE "+KEY_RES_ID+"="+resid+ " and "+KEY_STYPE+"="+stype+";";
		Cursor cu=sqliteDatabase.rawQuery(sql, null);
		int count=0;
		for(int i=0;i<cu.getCount();i++){ 
			cu.moveToPosition(i);
			count=cu.getInt(0); 
		}  
		cu.close();
		return (count==0)?true:false;  
	}
	
	public String get_DOWN_HISTORY_PATH_BY_RESID(int resid){
		// The path is taken from the uptime column; when several rows share the resid, the loop
		// keeps the last one, and it returns "" when there are none.
		String sql="SELECT "+KEY_UP_TIME+" FROM "+DATABASE_TABLE_DOWN_HISTORY+" WHERE "+KEY_RES_ID+"="+resid +";";
		Cursor cu=sqliteDatabase.rawQuery(sql, null);
		String path="";
		for(int i=0;i<cu.getCount();i++){  
			cu.moveToPosition(i); 
			path=cu.getString(0); 
		}  
		cu.close();
		return path;
	}
	public String get_DOWN_HISTORY_STYPE_BY_RESID(int resid){
		String sql="SELECT "+KEY_STYPE+" FROM "+DATABASE_TABLE_DOWN_HISTORY+" WHERE "+KEY_RES_ID+"="+resid +";";
		Cursor cu=sqliteDatabase.rawQuery(sql, null);
		String stype="";
		for(int i=0;i<cu.getCount();i++){  
			cu.moveToPosition(i); 
			stype=cu.getString(0); 
		}  
		cu.close();
		return stype;
	}
	
	public boolean delete_DOWN_HISTORY_BY_ID(long resid){
		// The delete matches on resid rather than _id and reports true when at least one row was
		// removed.
		String where=KEY_RES_ID+"="+resid;
		return sqliteDatabase.delete(DATABASE_TABLE_DOWN_HISTORY, where, null)>0;
	}
	public void delete_ALL_SEARCH_HISTORY(){
		String sql="DELETE FROM "+DATABASE_TABLE_SEARCH_HISTORY+";";
		// DELETE empties the table, but AUTOINCREMENT keeps its counter, so new _id values
		// continue upward.
		sqliteDatabase.execSQL(sql);
	}
	public void delete_ALL_HOME_KEYWORD(){
		String sql="DELETE FROM "+DATABASE_TABLE_HOME_KEYWORD+";";
		sqliteDatabase.execSQL(sql);
	}
	public boolean delete_COLLECT_TAKE_BY_ID(long resid){
		String where=KEY_RES_ID+"="+resid;
		return sqliteDatabase.delete(DATABASE_TABLE_COLLECT_TAKE, where, null)>0;
	}
	
	public Cursor fetchAll_SEARCH_HISTORY(){
		String[] fields={KEY_ROWID,KEY_TITLE};
		return sqliteDatabase.query(DATABASE_TABLE_SEARCH_HISTORY, fields, null, null, null, null, null);
	}

	public Cursor fetchAll_HOME_KEYWORD(){
		String[] fields={KEY_ROWID,KEY_TITLE};
		return sqliteDatabase.query(DATABASE_TABLE_HOME_KEYWORD, fields, null, null, null, null, null);
	}
	
	public Cursor fatch_DOWN_HISTORY_BY_PAGE(int pageindex,int PageSize){
		// Offset is (pageindex-1)*PageSize: page 3 with size 20 skips 40 rows. There is no ORDER
		// BY, so the order of rows across pages is left to SQLite.
		String sql="select * from "+DATABASE_TABLE_DOWN_HISTORY+" Limit "+String.valueOf(PageSize)+" Offset "+String.valueOf((pageindex-1)*PageSize)+";";
		return sqliteDatabase.rawQuery(sql, null);
	}
	public Cursor fatch_COLLECT_TAKE_BY_PAGE(int pageindex,int PageSize,int stype){
		String sql="select * from "+DATABASE_TABLE_COLLECT_TAKE+" where "+KEY_STYPE+"="+stype+" Limit "+String.valueOf(PageSize)+" Offset "+String.valueOf((pageindex-1)*PageSize)+";";
		return sqliteDatabase.rawQuery(sql, null);
	}
	
	/**
	 * Creates the schema on first open and rebuilds it when the version number differs.
	 */
	private static class DBHelper extends SQLiteOpenHelper{
		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}
		public DBHelper(Context context){
			this(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			// If one CREATE fails, the statements after it are skipped and the error is only
			// logged.
			try{
				db.execSQL(DATABASE_CREATE_SEARCH_HISTORY);
				db.execSQL(DATABASE_CREATE_DOWN_HISTORY);
				db.execSQL(DATABASE_CREATE_HOME_KEYWORD);
				db.execSQL(DATABASE_CREATE_COLLECT_TAKE);
			}catch(Exception e){
				Log.v("TAG", "\ufffd\ufffd\ufffd\u047e\ufffd\ufffd\ufffd\ufffd\ufffd");
			}
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every table is dropped before onCreate runs, so an upgrade discards all history,
			// keywords and collected items.
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_SEARCH_HISTORY);
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_DOWN_HISTORY);
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_HOME_KEYWORD);
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_COLLECT_TAKE);
			onCreate(db);
			
		}
	}
}
