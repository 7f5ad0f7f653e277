/*
 * Stores download segments in a SQLite table named ThreadInfo, one row per segment with its start
 * and end positions and how far it has got. A segment is identified by the tag column together
 * with the integer id, which exists and updateFinished use as a pair, while deleteByTag and
 * getThreadInfosByTag act on all segments of one tag. The table is created and dropped through
 * static methods that take the database as an argument, and the other methods use the handles
 * inherited from BaseDao.
 */
package me.myfont.fontsdk.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import me.myfont.fontsdk.util.Logger;

public class ThreadInfoDao extends BaseDao<DownloadSegment>{
	
	private static final String TAG = ThreadInfoDao.class.getSimpleName();
	
	/**
	 * A fixed name, unlike FontDao, which derives its table name from the class name.
	 */
	private static final String TABLE_NAME = "ThreadInfo";
	
	public ThreadInfoDao(Context context) {
		super(context);
	}

	/**
	 * Tag and id are not declared unique, so insertThreadInfo on an existing pair adds a second
	 * row; exists is the way to check beforehand.
	 */
	public static void createTable(SQLiteDatabase db) {
		String sqlStr = "create table " + TABLE_NAME + "(_id integer primary key autoincrement, "+
				"id integer, " + 
				"tag text, " + 
				"uri text, " +
				"start long, " +
				"end long, " +
				"finished long)"; 
		db.execSQL(sqlStr);
	}
	
	public static void dropTable(SQLiteDatabase db) {
		String sqlStr = "drop table if exists " + TABLE_NAME ;
		db.execSQL(sqlStr);
	}
	
	/**
	 * Removes every segment stored under the tag, whatever its id.
	 */
	public void deleteByTag(String tag) {
		SQLiteDatabase db = getWritableDb();
		String sqlStr = "delete from " + TABLE_NAME + " where tag = ?";
		db.execSQL(sqlStr, new Object[]{
			tag
		});
	}

	/**
	 * Updates only the finished column; if no row has this tag and id, nothing changes and no
	 * error is raised.
	 */
	public void updateFinished(String tag, int i, long finished) {
			SQLiteDatabase db = super.getWritableDb();
			String sqlStr = "update " + TABLE_NAME + " set finished = ? where tag = ? and id = ? ";
			db.execSQL(sqlStr, new Object[]{
				finished,
				tag,
				i	
			});
	}

	public void insertThreadInfo(DownloadSegment threadInfo) {
		SQLiteDatabase db = super.getWritableDb();
		String sqlStr = "insert into " + TABLE_NAME + "(id, tag, uri, start, end, finished) values(?, ?, ?, ?, ?, ?)";
		db.execSQL(sqlStr, new Object[]{
			threadInfo.getId(),
			threadInfo.getTag(),
			threadInfo.getUri(),
			threadInfo.getStart(),
			threadInfo.getEnd(),
			threadInfo.getFinished()
		});
	}

	/**
	 * The id is bound as the text of i, so i = 2 binds "2". The result is true when at least one
	 * row matches; only the first row is stepped to before the cursor is closed.
	 */
	public boolean exists(String tag, int i) {
		SQLiteDatabase db = getReadableDb();
		String sqlStr = "select * from " + TABLE_NAME + " where tag = ? and id = ?";
		Cursor cursor = db.rawQuery(sqlStr, new String[]{
				tag,
				"" + i
		});
		boolean result = cursor.moveToNext();
		cursor.close();
		return result;
	}

	/**
	 * Builds one DownloadSegment per matching row, reading columns by name; an unknown tag yields
	 * an empty list.
	 */
	public List<DownloadSegment> getThreadInfosByTag(String tag) {
		List<DownloadSegment> list = new ArrayList<DownloadSegment>();
		SQLiteDatabase db = getReadableDb();
		String sqlStr = "select * from " + TABLE_NAME  + " where tag = ?";
		Cursor cursor = db.rawQuery(sqlStr, new String[]{
				tag
		});
		while(cursor.moveToNext()){
			DownloadSegment threadInfo = new DownloadSegment();
			threadInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
			threadInfo.setTag(cursor.getString(cursor.getColumnIndex("tag")));
			threadInfo.setUri(cursor.getString(cursor.getColumnIndex("uri")));
			threadInfo.setEnd(cursor.getLong(cursor.getColumnIndex("end")));
			threadInfo.setStart(cursor.getLong(cursor.getColumnIndex("start")));
			threadInfo.setFinished(cursor.getLong(cursor.getColumnIndex("finished")));
			list.add(threadInfo);
		}
		cursor.close();
		return list;
	}

	/**
	 * Deletes every segment of every tag, keeping the table.
	 */
	public void clearThreadInfos() {
		SQLiteDatabase db = super.getWritableDb();
		String sqlStr = "delete from " + TABLE_NAME + " ";
		db.execSQL(sqlStr, new Object[]{
				
		});
	}

	/**
	 * Same query and row mapping as getAllThreadInfos, but without any logging.
	 */
	public List<DownloadSegment> getThreadInfoList() {
		List<DownloadSegment> list = new ArrayList<DownloadSegment>();
		SQLiteDatabase db = getReadableDb();
		String sqlStr = "select * from " + TABLE_NAME ;
		Cursor cursor = db.rawQuery(sqlStr, new String[]{
				
		});
		while(cursor.moveToNext()){
			DownloadSegment threadInfo = new DownloadSegment();
			threadInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
			threadInfo.setTag(cursor.getString(cursor.getColumnIndex("tag")));
			threadInfo.setUri(cursor.getString(cursor.getColumnIndex("uri")));
			threadInfo.setEnd(cursor.getLong(cursor.getColumnIndex("end")));
			threadInfo.setStart(cursor.getLong(cursor.getColumnIndex("start")));
			threadInfo.setFinished(cursor.getLong(cursor.getColumnIndex("finished")));
			list.add(threadInfo);
		}
		cursor.close();
		return list;
	}

	/**
	 * Logs the call and then each segment after the cursor is closed, so the returned list is
	 * already complete when logging runs.
	 */
	public List<DownloadSegment> getAllThreadInfos() {
		Logger.d(TAG, "getAllThreadInfos||\n");
		List<DownloadSegment> list = new ArrayList<DownloadSegment>();
		SQLiteDatabase db = getReadableDb();
		String sqlStr = "select * from " + TABLE_NAME ;
		Cursor cursor = db.rawQuery(sqlStr, new String[]{
				
		});
		while(cursor.moveToNext()){
			DownloadSegment threadInfo = new DownloadSegment();
			threadInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
			threadInfo.setTag(cursor.getString(cursor.getColumnIndex("tag")));
			threadInfo.setUri(cursor.getString(cursor.getColumnIndex("uri")));
			threadInfo.setEnd(cursor.getLong(cursor.getColumnIndex("end")));
			threadInfo.setStart(cursor.getLong(cursor.getColumnIndex("start")));
			threadInfo.setFinished(cursor.getLong(cursor.getColumnIndex("finished")));
			list.add(threadInfo);
		}
		cursor.close();
		for (DownloadSegment font : list) {
			Logger.d(TAG, "getAllThreadInfos|font|" + font+"\n");
		}
		return list;
	}

}
