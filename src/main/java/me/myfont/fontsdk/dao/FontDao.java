/*
 * Persists Font objects in a SQLite table named after the class, through the readable and writable
 * handles inherited from BaseDao. createTable and dropTable are static and act on a database
 * passed in, while the instance methods insert, update, delete and read rows keyed by fontId.
 * insertFont and updateLocalFont store the local flag as 1 or -1, and readFont turns it back,
 * treating only 1 as local. The label list is kept in one text column, converted by FontLabelUtil
 * in both directions.
 */
package me.myfont.fontsdk.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

import me.myfont.fontsdk.bean.Font;
import me.myfont.fontsdk.util.FontLabelUtil;
import me.myfont.fontsdk.util.Logger;

public class FontDao extends BaseDao<Font>{

	private static final String TAG = FontDao.class.getSimpleName();
	
	/**
	 * The table name comes from the simple class name, so the table is called FontDao; renaming
	 * the class would point every query at a new, empty table.
	 */
	private static final String TABLE_NAME = FontDao.class.getSimpleName();
	
	public FontDao(Context context) {
		super(context);
	}

	public static void createTable(SQLiteDatabase db){
		// Column names here must match the insert statement and the names readFont looks up. The
		// fontExampl spelling is the same in all three places; _id is generated by SQLite and
		// never read back.
		String sqlStr = "create table " + TABLE_NAME + "(_id integer primary key autoincrement, " +
				" fontId text, " +
				" fontName text, " +
				" fontExampl text, " +
				" showPicUrl text, " +
				" id text, " +
				" shareType text, " +
				" status integer, " +
				" stopTime long, " +
				" authorizeDate long, " +
				" fileSize long, " +
				" appId text, " +
				" appName text, " +
				" isLocal integer, " +
				" fontLocalPath text, " +
				" fontDownloadUrl text, " +
				" fontLabelList text, " +
				" shareUrl text, " +
				" mark  integer)" ;
		Logger.d(TAG, "createTable|sqlStr|" + sqlStr);
		db.execSQL(sqlStr);
	}
	
	public static void dropTable(SQLiteDatabase db){
		String sqlStr = "drop table if exists " + TABLE_NAME;
		Logger.d(TAG, "dropTable|sqlStr|" + sqlStr);
		db.execSQL(sqlStr);
	}
	
	/**
	 * Deletes each listed font by fontId with one statement per font and no surrounding
	 * transaction, so a failure partway leaves the earlier deletions in place. A null list is
	 * logged and ignored, and an empty list runs no statement.
	 */
	public void deleteFonts(List<Font> fonts){
		if(fonts == null){
			String sqlStr = "insert|sqlStr|font == null" ;
			Logger.d(TAG, sqlStr);
			return;
		}
		SQLiteDatabase db = super.getWritableDb();
		for (Font font : fonts) {
			String sqlStr = "delete from " + TABLE_NAME +" where fontId = ? " ;
			db.execSQL(sqlStr, new Object[]{
				font.getFontId()
			});
		}
		// Logged once after the loop, showing the placeholder rather than any of the deleted ids.
		String sqlStr = "delete|sqlStr|" + "delete from " + TABLE_NAME + " where fontId = ? " ;
		Logger.d(TAG, sqlStr);
	}
	
	/**
	 * Adds a new row without checking for an existing fontId, so inserting the same font twice
	 * leaves two rows; deleteFont and updateLocalFont then affect both, since they match on fontId
	 * only.
	 */
	public void insertFont(Font font){
		if(font == null){
			String sqlStr = "insert|sqlStr|font == null" ;
			Logger.d(TAG, sqlStr);
			return;
		}
		SQLiteDatabase db = super.getWritableDb();
		String sqlStr = "insert into " + TABLE_NAME + "( fontId, fontName, fontExampl, showPicUrl, id, shareType, status, stopTime, authorizeDate, fileSize, appId, appName, isLocal, fontLocalPath, fontDownloadUrl, fontLabelList, shareUrl, mark) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)" ;
		Logger.d(TAG, "insert|sqlStr|" + sqlStr);
		// Non-local fonts are stored as -1, not 0; readFont treats any value other than 1 as not
		// local, and getLocalFonts selects only 1.
		int isLocal;
		if(font.isLocal()){
			isLocal = 1;
		}else{
			isLocal = -1;
		}
		
		// A failed insert is logged and the exception is passed on to the caller.
		try {
			db.execSQL(sqlStr ,new Object[]{
					font.getFontId(),
					font.getFontName(),
					font.getFontExampl(),
					font.getSdkShowPicUrl(),
					font.getId(),
					font.getShareType(),
					font.getStatus(),
					font.getStopTime(),
					font.getAuthorizeDate(),
					font.getFileSize(), 
					font.getAppId(),
					font.getAppName(),
					isLocal,
					font.getFontLocalPath(),
					font.getFontDownloadUrl(),
					FontLabelUtil.labelListToString(font),
					font.getShareUrl(),
					font.getMark()
			});
		} catch (SQLiteException e) {
			sqlStr= "insert|sqlStr|" + "SQLiteException:"+e.getMessage() ;
			Logger.e(TAG, sqlStr);
			throw e;
		}
		
	}
	
	public void deleteFont(Font font){
		if(font == null){
			String sqlStr = "insert|sqlStr|font == null" ;
			Logger.d(TAG, sqlStr);
			return;
		}
		SQLiteDatabase db = super.getWritableDb();
		String sqlStr = "delete from " + TABLE_NAME + " where fontId = ?" ;
		Logger.d(TAG, "delete|sqlStr|" + sqlStr);
		db.execSQL(sqlStr ,new Object[]{
				font.getFontId()
		});
	}
	
	/**
	 * Changes only the local path and local flag of rows matching the font's fontId; other columns
	 * keep what insertFont stored, and no row is created if none matches.
	 */
	public void updateLocalFont(Font font){
		if(font == null){
			String sqlStr = "insert|sqlStr|font == null" ;
			Logger.d(TAG, sqlStr);
			return;
		}
		SQLiteDatabase db = super.getWritableDb();
		int isLocal;
		if(font.isLocal()){
			isLocal = 1;
		}else{
			isLocal = -1;
		}
		String sqlStr = "update " + TABLE_NAME  + " set fontLocalPath = ? , isLocal = ? where fontId = ? " ;
		db.execSQL(sqlStr ,new Object[]{
				font.getFontLocalPath(), isLocal, font.getFontId()
		});
	}
	
	/**
	 * Removes every row but keeps the table; dropTable is what removes the table itself.
	 */
	public void clearFonts(){
		SQLiteDatabase db = super.getWritableDb();
		String sqlStr = "delete from " + TABLE_NAME  + " ";
		Logger.d(TAG, "delete|sqlStr|" + sqlStr);
		db.execSQL(sqlStr, new Object[]{
				
		});
	}
	
	/**
	 * Binds the string 1 as the parameter, matching rows whose isLocal was written as 1 by
	 * insertFont or updateLocalFont. All rows are copied into Font objects before the cursor is
	 * closed, and only then logged.
	 */
	public List<Font> getLocalFonts(){
		List<Font> fonts = new ArrayList<Font>();
		SQLiteDatabase db = super.getReadableDb();
		String sqlStr = "select * from " + TABLE_NAME + " where isLocal = ?";
		Logger.d(TAG, "getLocalFonts|sqlStr|" + sqlStr);
		Cursor cursor =	db.rawQuery(sqlStr , new String[]{
				"1"
		});
		while (cursor.moveToNext()) {
			fonts.add(readFont(cursor));
		}
		cursor.close();
		for (Font font : fonts) {
			Logger.d(TAG, "getLocalFonts|font|" + font+"\n");
		}
		return fonts;
	}

	public List<Font> getAllFonts(){
		Logger.d(TAG, "getAllFonts||\n");
		List<Font> fonts = new ArrayList<Font>();
		SQLiteDatabase db = super.getReadableDb();
		String sqlStr = "select * from " + TABLE_NAME ;
		Logger.d(TAG, "getAllFonts|sqlStr|" + sqlStr);
		Cursor cursor =	db.rawQuery(sqlStr, new String[]{
				
		});
		while (cursor.moveToNext()) {
			fonts.add(readFont(cursor));
		}
		cursor.close();
		for (Font font : fonts) {
			Logger.d(TAG, "getAllFonts|font|" + font+"\n");
		}
		return fonts;
	}
	
	/**
	 * Looks each column up by name, so the column order returned by select * does not matter. For
	 * example, a row with isLocal -1 yields setLocal(false), and the fontLabelList text is parsed
	 * back into a list by FontLabelUtil.
	 */
	private Font readFont(Cursor cursor) {
		Font font = new Font();
		font.setFontId(cursor.getString(cursor.getColumnIndex("fontId")));
		font.setFontName(cursor.getString(cursor.getColumnIndex("fontName")));
		font.setFontExampl(cursor.getString(cursor.getColumnIndex("fontExampl")));
		font.setSdkShowPicUrl(cursor.getString(cursor.getColumnIndex("showPicUrl")));
		font.setId(cursor.getString(cursor.getColumnIndex("id")));
		font.setShareType(cursor.getString(cursor.getColumnIndex("shareType")));
		font.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		font.setStopTime(cursor.getLong(cursor.getColumnIndex("stopTime")));
		font.setAuthorizeDate(cursor.getLong(cursor.getColumnIndex("authorizeDate")));
		font.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
		font.setAppId(cursor.getString(cursor.getColumnIndex("appId")));
		font.setAppName(cursor.getString(cursor.getColumnIndex("appName")));
		font.setLocal(cursor.getInt(cursor.getColumnIndex("isLocal")) == 1 ? true : false);
		font.setFontLocalPath(cursor.getString(cursor.getColumnIndex("fontLocalPath")));
		font.setFontDownloadUrl(cursor.getString(cursor.getColumnIndex("fontDownloadUrl")));
		font.setFontLabelList(FontLabelUtil.parseLabelList(cursor.getString(cursor.getColumnIndex("fontLabelList"))));
		font.setShareUrl(cursor.getString(cursor.getColumnIndex("shareUrl")));
		font.setMark(cursor.getInt(cursor.getColumnIndex("mark")));
		return font; 
	}

}
