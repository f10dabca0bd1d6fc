/*
 * Suggests completions for a search box by querying local SQLite files. The constructor opens a
 * base database and, if one exists for the given city, a per-city database. For each typed
 * constraint, runQueryOnBackgroundThread tries the city database first, then the district,
 * hot-area and company lookups in the base database, and returns the first cursor that has rows.
 * convertToString turns the chosen row back into text using the column named by from.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.widget.SimpleCursorAdapter;

import cn.gardalio.yofangmobile.db.dao.CitySelectDao;
import cn.gardalio.yofangmobile.db.dao.LoupanSelectDao;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * 搜索联想
 * 
 */
public class SearchAutoCompleteAdapter extends SimpleCursorAdapter {

	private Context context;
	private String queryField;
	private SQLiteDatabase db;
	
	/**
	 * Stays false, and no city database is opened, when the city spell is empty or the file does
	 * not exist.
	 */
	private boolean hasLoupanDbFlag;
	private String loupanDbPath;
	private SQLiteDatabase loupanDb;
	public SearchAutoCompleteAdapter(Context context,
			int layout, Cursor c, String from, int to,String location) {
		super(context, layout, c, new String[] { from }, new int[] { to });
		this.context = context;
		this.queryField = from;
		this.db = SQLiteDatabase.openDatabase(context.getFilesDir() + "/sqlite-init.db", null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		
		// The spell becomes part of the file name: a spell "xyz" gives "<filesDir>/sqlite-xyz.db".
		String citySpell = CitySelectDao.getSpellByCityName(db, location);
		if(StringUtils.isNotEmpty(citySpell))
		{
			if(isFileExist(context.getFilesDir() + "/sqlite-"+citySpell+".db"))
			{
				loupanDbPath = context.getFilesDir() + "/sqlite-"+citySpell+".db";
				hasLoupanDbFlag = true;
				loupanDb = SQLiteDatabase.openDatabase(
						loupanDbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}else
			{
				loupanDbPath = "";
				hasLoupanDbFlag = false;
			}
		}

	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		String queryString = constraint != null ? constraint.toString() : null;
		Cursor cur = null;
		// moveToFirst is used as a test for rows. An empty cursor is closed before the next source
		// is tried, so only the returned cursor stays open.
		if(hasLoupanDbFlag && loupanDb != null && constraint != null)//先查询楼盘库
		{
			cur = LoupanSelectDao.queryLoupanByKey(loupanDb, queryString);
			// moveToFirst() is only a non-empty test here. It leaves the returned cursor on its
			// first row.
			if(cur != null && cur.moveToFirst())
			{
				return cur;
			}
			if(cur != null) cur.close();
		}
		if(constraint != null)
		{
			//根据district查询地点
			cur = CitySelectDao.queryDistrictByKey(db, queryString);
			
			if(cur != null && cur.moveToFirst())
			{
				return cur;
			}else
			{
				//根据hotarea查询地点
				if(cur != null) cur.close();
				cur = CitySelectDao.queryHotareaByKey(db, queryString);
				
				if(cur != null && cur.moveToFirst())
				{
					return cur;
				}else
				{
					//根据company查询地点
					if(cur != null) cur.close();
					// The company lookup is the last fallback, so its cursor is returned even when
					// it has no rows.
					cur = CitySelectDao.queryCompanyByKey(db, queryString);
					return cur;
				}
			}
		}else
		{
			return null;
		}
		
	}

	@Override
	public CharSequence convertToString(Cursor cursor) {
		// Every cursor returned above must contain a column named by queryField, or getColumnIndex
		// gives -1 and getString fails.
		return cursor.getString(cursor.getColumnIndex(this.queryField));
	}
	
	/**
	 * 检查文件是否存在
	 * @param fileName
	 * @return
	 */
	private boolean isFileExist(String fileName)
	{
		File file = new File(fileName);
		return file.exists();
	}

}
