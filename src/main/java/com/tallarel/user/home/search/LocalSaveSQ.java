/*
 * Opens the local search-history database at version 1; onCreate builds one table of auto-numbered
 * ids and non-null text entries, and onUpgrade does nothing.
 */
package com.tallarel.user.home.search;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocalSaveSQ extends SQLiteOpenHelper{
	/**
	 * Used both as the database file name in the constructor and as the table name in onCreate.
	 */
	public static final String TABLE_NAME = "localSaveSQ"; // 数据库名称
	public static final String ID = "_id";
	public static final String CONTENT = "content";
	
	public LocalSaveSQ(Context context) {
		super(context, TABLE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + TABLE_NAME 
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,content TEXT NOT NULL)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
