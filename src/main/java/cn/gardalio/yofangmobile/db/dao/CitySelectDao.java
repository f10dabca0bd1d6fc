/*
 * Gives keyword searches and name lookups for choosing a city, company, district or hot area from
 * the CITY, COMPANY, DISTRICT and HOTAREA tables. Each search returns a Cursor with ID renamed to
 * _id, the column name Android's CursorAdapter needs, and at most 15 rows. When a query finds
 * nothing it tries the next column. The first non-empty cursor is returned open, and the caller
 * must close it. Null means nothing matched or the database was closed.
 */
package cn.gardalio.yofangmobile.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 城市选择模块数据库的DAO类
 * 
 */
public class CitySelectDao {
	
	private static final String TABLE_CITY_NAME = "CITY";
	private static final String FIELD_CITY_NAME = "NAME";
	private static final String FIELD_CITY_SPELL = "SPELL";
	public static final String FIELD_COMPANY_NAME = "NAME";
	public static final String FIELD_COMPANY_SIMPLENAME = "SIMPLENAME";
	public static final String FIELD_HOTAREA_NAME = "NAME";
	public static final String FIELD_HOTAREA_SPELL = "SPELL";
	public static final String FIELD_HOTAREA_SIMPLESPELL = "SIMPLESPELL";
	/**
	 * Several of these constants share the value "NAME" because each table names its display
	 * column the same way.
	 */
	public static final String FIELD_DISTRICT_NAME = "NAME";
	private static final String TABLE_COMPANY_NAME = "COMPANY";
	private static final String TABLE_HOTAREA_NAME = "HOTAREA";
	private static final String TABLE_DISTRICT_NAME = "DISTRICT";
	
	/**根据关键字查询公司名称信息*/
	public static Cursor queryCompanyByKey(SQLiteDatabase db,String key){
		if(db.isOpen()){
			//先根据关键字简称查询
			Cursor cursor = db.query(TABLE_COMPANY_NAME,new String[]{"ID AS _id","CITY",FIELD_COMPANY_NAME,FIELD_COMPANY_SIMPLENAME},FIELD_COMPANY_SIMPLENAME+" LIKE ? ", new String[]{"%"+key+"%"}, null, null, null,"15");
			
			// moveToNext has already placed the returned cursor on its first row, so a reader
			// should move to a position explicitly rather than begin with moveToNext.
			if (cursor.moveToNext()){
				return cursor;
			}
			
			cursor.close();
			// Second try: the same key against the full company name, used only when the short
			// name matched nothing.
			cursor = db.query(TABLE_COMPANY_NAME,new String[]{"ID AS _id","CITY",FIELD_COMPANY_NAME,FIELD_COMPANY_SIMPLENAME},FIELD_COMPANY_NAME+" LIKE ? ", new String[]{"%"+key+"%"}, null, null, null,"15");
			if (cursor.moveToNext()){
				return cursor;
			}
			cursor.close();
		}
		
		return null;
	}
	
	
	/**根据关键字查询行政区域信息*/
	public static Cursor queryDistrictByKey(SQLiteDatabase db,String key){
		if(db.isOpen()){
			// District search has a single pass; the key may match any part of the name.
			Cursor cursor = db.query(TABLE_DISTRICT_NAME,new String[]{"ID AS _id",FIELD_DISTRICT_NAME,"CITYID"},FIELD_DISTRICT_NAME+" LIKE ? ", new String[]{"%"+key+"%"}, null, null, null,"15");
			if (cursor.moveToNext()){
				return cursor;
			}
			cursor.close();
		}
		
		return null;
	}
	
	/**根据关键字查询商圈信息*/
	public static  Cursor queryHotareaByKey(SQLiteDatabase db,String key){
		if(db.isOpen()){
			//先根据关键字简称(比如商圈拼音等)查询
			Cursor cursor = db.query(TABLE_HOTAREA_NAME,new String[]{"ID AS _id",FIELD_HOTAREA_NAME,FIELD_HOTAREA_SPELL,FIELD_HOTAREA_SIMPLESPELL,"CITYID","DISTRICTID"},FIELD_HOTAREA_SIMPLESPELL+" LIKE ? ", new String[]{"%"+key+"%"}, null, null, null,"15");
			
			if (cursor.moveToNext()){
				return cursor;
			}
			
			cursor.close();
			// Second try on the full spelling; third below on the Chinese name, each reached only
			// when the earlier one returned no rows.
			cursor = db.query(TABLE_HOTAREA_NAME,new String[]{"ID AS _id",FIELD_HOTAREA_NAME,FIELD_HOTAREA_SPELL,FIELD_HOTAREA_SIMPLESPELL,"CITYID","DISTRICTID"},FIELD_HOTAREA_SPELL+" LIKE ? ", new String[]{"%"+key+"%"}, null, null, null,"15");
			if (cursor.moveToNext()){
				return cursor;
			}
			
			cursor.close();
			cursor = db.query(TABLE_HOTAREA_NAME,new String[]{"ID AS _id",FIELD_HOTAREA_NAME,FIELD_HOTAREA_SPELL,FIELD_HOTAREA_SIMPLESPELL,"CITYID","DISTRICTID"},FIELD_HOTAREA_NAME+" LIKE ? ", new String[]{"%"+key+"%"}, null, null, null,"15");
			if (cursor.moveToNext()){
				return cursor;
			}
			cursor.close();
		}
		
		return null;	
	}
	
	/**根据城市名称查询全拼*/
	public static String getSpellByCityName(SQLiteDatabase db,String cityName){
		if(db.isOpen()){
			// Exact name match; returns the SPELL of the first matching row, or null when none
			// matches or the database is closed.
			Cursor cursor = db.query(TABLE_CITY_NAME,null,"NAME = ?", new String[]{cityName}, null, null, null,null);
			if (cursor.moveToNext()){
				String spell = cursor.getString(cursor.getColumnIndex("SPELL"));
				cursor.close();
				return spell;
			}
			cursor.close();
		}
		return null;		
	}
	
	/**查询所有城市名称*/
	public static List<String> queryAllCity(SQLiteDatabase db){
		List<String> dataList = new ArrayList<String>();
			
		// Reads every city row and returns the NAME values in the order the query yields them.
		Cursor cursor = db.query(TABLE_CITY_NAME,null,null, null, null, null, null,null);
		while(cursor.moveToNext()){
			String data = cursor.getString(cursor.getColumnIndex("NAME"));
			dataList.add(data);
		}
		cursor.close();
		
		return dataList;
	}
}
