/*
 * Keeps a local SQLite history of login accounts and passwords in one table, whose rows get
 * increasing autoincrement ids. Readers order by _id descending, so the most recently inserted row
 * comes first, and query turns the rows into LoginDataInfo objects for LoginActivity. Writes go
 * through insert, deleteJson by account, and delete and update by id; insert and deleteJson print
 * and swallow their exceptions.
 */
package com.jallatro.sdk.login;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class LoginDbHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes onUpgrade drop and recreate the table, which discards every stored
	 * login.
	 */
	private static final int DATABASE_VERSION =1;    //数据库版本
	private static final String DATABASE_NAME = "login_db";   //数据库名字
	private static final String TABLE_NAME = "login_list"; 
	public static final String FIELD_ID = "_id";
	public static final String FIELD_PWD = "login_pwd";
	public static final String FIELD_ACCOUNT = "login_account";
	
	 public LoginDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
	   }
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建表
		String sql = "Create table " + TABLE_NAME + "(" + FIELD_ID+" integer primary key autoincrement,"+FIELD_ACCOUNT+" text,"+FIELD_PWD+" text);";
		db.execSQL(sql);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 删除旧表
		String sql=" DROP TABLE IF EXISTS "+TABLE_NAME; 
		 db.execSQL(sql);  
		// 创建新表
		 onCreate(db);
	}
	/**
	 * 查询
	 */
	    public Cursor select(){
	    SQLiteDatabase db = this.getReadableDatabase();  
		 // The caller owns the returned cursor and must close it.
		 Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null,FIELD_ID+" desc");
		return cursor; 
	 }
	    
	    public Cursor getSelect(){
		    SQLiteDatabase db = this.getReadableDatabase();  
			 // Same newest-first order as select, with only the account column.
			 Cursor cursor = db.query(TABLE_NAME, new String[] {FIELD_ACCOUNT}, null, null, null, null,FIELD_ID+" desc");
			return cursor; 
		 }
	    /**
	     * 插入
	     */
	public long insert(String account,String pwd){  
		  // Returns the new row id, or 0 if an exception was thrown; SQLiteDatabase.insert itself
		  // returns -1 when the insert fails.
		  long ret = 0;
		try {
		  SQLiteDatabase db = this.getWritableDatabase();  
		  ContentValues cv = new ContentValues();
		  cv.put(FIELD_ACCOUNT, account);  
		  cv.put(FIELD_PWD, pwd);  
		  ret = db.insert(TABLE_NAME, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		  
		  return ret;    
	}
	
	 /**
	  * 删除
	  */
	    public void delete(int id){    
	    SQLiteDatabase db = this.getWritableDatabase();   
		 String where = FIELD_ID+ "=?";  
		String[] whereValue ={Integer.toString(id)};  
		 db.delete(TABLE_NAME, where, whereValue);   
	    }
	    
	    /**
	     * Removes every row whose account equals accountid exactly; errors are printed and
	     * ignored.
	     */
	    public void deleteJson(String accountid){    
		    try {
				SQLiteDatabase db = this.getWritableDatabase();   
				 String where = FIELD_ACCOUNT+ "=?";  
				 String[] whereValue ={accountid};  
				 db.delete(TABLE_NAME, where, whereValue);  
			 } catch (Exception e) {
					e.printStackTrace();
				}
	      }
	    
	    /**
	     * Changes only the account of the row with this id and leaves its password as it is.
	     */
	    public void update(int id,String account){ 
	    SQLiteDatabase db = this.getWritableDatabase();   
		 String where = FIELD_ID + "=?";  
		 String[] whereValue ={Integer.toString(id)};  
		 ContentValues cv = new ContentValues();
		 cv.put(FIELD_ACCOUNT, account);
		 db.update(TABLE_NAME, cv, where, whereValue);   
	}   
	    /**
	     * Always returns a list, which is empty if the table has no rows or the read fails; the
	     * cursor is closed in finally in either case.
	     */
	    public ArrayList<LoginDataInfo> query(){
	    	ArrayList<LoginDataInfo> list =new ArrayList<LoginDataInfo>();
	    	Cursor cursor =null;
	    	SQLiteDatabase db = this.getReadableDatabase();
	    	try {
				cursor = db.query(TABLE_NAME, null, null, null, null, null,FIELD_ID+" desc");
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					while(!cursor.isAfterLast()){
						list.add(parseLoginInfo(cursor));
						cursor.moveToNext();
					}
				}
	     	} catch(Exception e) {
			e.printStackTrace();
	    	} finally {
				if (cursor != null) {
					cursor.close();
				}
	    	}
	    	return list;
	    }
	
	/**
	 * Columns are looked up by name, so this does not depend on their order in the query.
	 */
	private LoginDataInfo parseLoginInfo(Cursor cursor){
		LoginDataInfo dataInfo=new LoginDataInfo();
		dataInfo.setPwd(cursor.getString(cursor.getColumnIndex(FIELD_PWD)));
		dataInfo.setAccountid(cursor.getString(cursor.getColumnIndex(FIELD_ACCOUNT)));
		return dataInfo;
	}
	
	class LoginDataInfo{
		String pwd;
		String accountid;
		public String getAccountid() {
			return accountid;
		}
		public void setAccountid(String accountid) {
			this.accountid = accountid;
		}
		public String getPwd() {
			return pwd;
		}
		public void setPwd(String pwd) {
			this.pwd = pwd;
		}
	}

}
