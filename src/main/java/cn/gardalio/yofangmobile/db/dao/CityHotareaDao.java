/*
 * Offers static lookups over three tables that form a chain: CITY rows, DISTRICT rows linked by
 * CITYID, and HOTAREA rows linked by DISTRICTID. The caller owns the SQLiteDatabase. These methods
 * neither open nor close it, and when it is not open the lists and the array come back empty and
 * the ID lookups return -1. Each name-to-ID lookup returns the first matching row's ID, and that
 * ID is what the next level's list query takes. Every query reads the columns named "NAME" and
 * "ID".
 */
package cn.gardalio.yofangmobile.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityHotareaDao {
	/**查询所有城市名称*/
	public static List<String> queryAllCity(SQLiteDatabase db){
		List<String> dataList = new ArrayList<String>();
		if(db.isOpen()){
			Cursor cursor = db.query(TABLE_NAME_CITY,null,null, null, null, null, null,null);
			while(cursor.moveToNext()){
				String data = cursor.getString(cursor.getColumnIndex("NAME"));
				dataList.add(data);
			}
			cursor.close();
		}
		
		return dataList;
	}

	/**根据城市名称查询城市Id*/
    public static int queryCityIdByCityName(SQLiteDatabase db,String cityName){
        if(db.isOpen()){
            // Exact name match; only the first row counts, and -1 means no row matched or the
            // database was closed.
            Cursor cursor = db.query(TABLE_NAME_CITY,null,"NAME = ?", new String[]{cityName}, null, null, null,null);
            if (cursor.moveToNext()){
                int i = cursor.getInt(cursor.getColumnIndex("ID"));
                cursor.close();
                return  i;
            }
            cursor.close();
        }
        return  -1;
    }

	
	public static final String TABLE_NAME_CITY = "CITY";
	
	/**根据城市ID查询该城市下面所有的区*/
	public static List<String> queryAllDistrictByCityId(SQLiteDatabase db,int CityId){
		List<String> dataList = new ArrayList<String>();
		if(db.isOpen()){
			// The int ID is bound as text because query selection arguments are strings.
			Cursor cursor = db.query(TABLE_NAME_DISTRICT,null,"CITYID = ?", new String[]{String.valueOf(CityId)}, null, null, null,null);
			while(cursor.moveToNext()){
				String data = cursor.getString(cursor.getColumnIndex("NAME"));
				dataList.add(data);
			}
			cursor.close();
		}
		
		return dataList;
	}

    /**根据区域名称查询区域ID*/
    public static int queryDistrictIdByDistrictName(SQLiteDatabase db,String district){
        if(db.isOpen()){
            Cursor cursor = db.query(TABLE_NAME_DISTRICT,null,"NAME = ?", new String[]{district}, null, null, null,null);
            if (cursor.moveToNext()){
                int i = cursor.getInt(cursor.getColumnIndex("ID"));
                cursor.close();
                return  i;
            }
            cursor.close();
        }
        return  -1;
    }
	
	public static final String TABLE_NAME_DISTRICT = "DISTRICT";
	/**根据区ID查询该区下面所有的商圈*/
	public static List<String> queryAllhotAreaByDistrictId(SQLiteDatabase db,int districtId){
		List<String> dataList = new ArrayList<String>();
		if(db.isOpen()){
			// Returns the names in the order the query yields them; an unknown ID gives an empty
			// list.
			Cursor cursor = db.query(TABLE_NAME_HOTAREA,null,"DISTRICTID = ?", new String[]{String.valueOf(districtId)}, null, null, null,null);
			while(cursor.moveToNext()){
				String data = cursor.getString(cursor.getColumnIndex("NAME"));
				dataList.add(data);
			}
			cursor.close();
		}
		
		return dataList;
	}
	
	public static final String TABLE_NAME_HOTAREA = "HOTAREA";

    /**根据商圈名称查询商圈ID*/
    public static int queryHotAreaIdByHotAreaName(SQLiteDatabase db,String hotAreaName){
        if(db.isOpen()){
            Cursor cursor = db.query(TABLE_NAME_HOTAREA,null,"NAME = ?", new String[]{hotAreaName}, null, null, null,null);
            if (cursor.moveToNext()){
                int i = cursor.getInt(cursor.getColumnIndex("ID"));
                cursor.close();
                return  i;
            }
            cursor.close();
        }
        return  -1;
    }

	
	/**根据城市ID查询该城市下面所有的区（数组）*/
	public static String[] queryDistrictByCityId(SQLiteDatabase db, String cityId){
		List<String> districtList = new ArrayList<String>();
		 
		if(db.isOpen()){
			Cursor cursor = db.query(TABLE_NAME_DISTRICT,null,"CITYID = ?", new String[]{cityId}, null, null, null,null);
			while(cursor.moveToNext()){
				String district = cursor.getString(cursor.getColumnIndex("NAME"));
				districtList.add(district);
			}
			cursor.close();
		}
		
		// Never returns null: no rows or a closed database give an empty array, which callers can
		// size from with length.
		String[] array = districtList.toArray(new String[districtList.size()]);
		return array;
	}

    /**根据城市名称模糊查询城市id和名称*/
    public static Map<String,String> queryIdByCity(SQLiteDatabase db, String cityName){
        Map<String,String> districtList = new HashMap<String, String>();
        if(db.isOpen()){
            // Substring match: a key "X" matches any city name that contains X, so one key can
            // return several cities.
            Cursor cursor = db.query(TABLE_NAME_CITY,null,"NAME like ?", new String[]{"%"+cityName+"%"}, null, null, null,null);
            while(cursor.moveToNext()){
                Integer ID = cursor.getInt(cursor.getColumnIndex("ID"));
                String city = cursor.getString(cursor.getColumnIndex("NAME"));
                // Keyed by the ID as text, so each city appears once; the HashMap keeps no row
                // order.
                districtList.put(String.valueOf(ID),city);
            }
            cursor.close();
        }
        return districtList;
    }
}
