/*
 * Keeps the user's collected items in the collect_list table of the user-info database. Each row
 * holds a target type, a targetId, a JSON attributes string, an upload state and an upload time.
 * Reads rebuild CollectInfo objects and use Gson to turn the attributes into the model class that
 * matches the target. Each method asks the shared helper for a database on every call instead of
 * keeping one. saveCollectList replaces the whole table and saveCollectInfo adds one row. Updates,
 * deletes and lookups match rows on target plus targetId.
 */
package cn.gardalio.yofangmobile.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.gardalio.server.model.Chuzu;
import cn.gardalio.server.model.Cooperation;
import cn.gardalio.server.model.Office;
import cn.gardalio.server.model.Project;
import cn.gardalio.server.model.Shop;
import cn.gardalio.server.model.UserSale;
import cn.gardalio.yofangmobile.db.dbHelper.UserInfoDbOpenHelper;
import cn.gardalio.yofangmobile.domain.CollectInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CollectDao {
	
	public static final String TABLE_NAME = "collect_list";
	
	public static final String COLUMN_NAME_ID = "id";

	public static final String COLUMN_NAME_PARENT_ID = "target";

	public static final String COLUMN_NAME_ATTRIBUTES = "attributes";
	
	public static final String COLUMN_NAME_ITEM_ID = "targetId";
	
	public static final String COLUMN_NAME_UPLOADSTATE = "uploadstate";
	
	public static final String COLUMN_NAME_UPLOADTIME = "uploadtime";
	
	private UserInfoDbOpenHelper dbHelper;
	
	/**
	 * One Gson instance is reused for every row this DAO parses.
	 */
	private  Gson gson = new Gson();//json字符串转换为实体
	

	/**
	 * @param context
	 */
	public CollectDao(Context context) {
		dbHelper = UserInfoDbOpenHelper.getInstance(context);
	}
	
	/**
	 * 在数据库写入多条收藏的记录，采用覆盖的方式
	 * @param collectList
	 */
	public void saveCollectList(List<CollectInfo> collectList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Clears the whole table first, so the table ends up matching the list; an empty list
			// leaves the table empty.
			db.delete(TABLE_NAME, null, null);

			for (CollectInfo collectInfo : collectList) {
				ContentValues values = new ContentValues();
				// The id comes from the object here, unlike saveCollectInfo, which writes none.
				values.put(COLUMN_NAME_ID, collectInfo.getId());
				values.put(COLUMN_NAME_PARENT_ID, collectInfo.getTarget());
				values.put(COLUMN_NAME_ITEM_ID, collectInfo.getTargetId());
				values.put(COLUMN_NAME_ATTRIBUTES, collectInfo.getAttributes());
				values.put(COLUMN_NAME_UPLOADSTATE, collectInfo.getUploadState());
				values.put(COLUMN_NAME_UPLOADTIME, collectInfo.getUploadTime());

				db.insert(TABLE_NAME, null, values);
			}
		}
	}

	/**
	 * 获得收藏的数据
	 * @return
	 */
	public List<CollectInfo> getCollectList(List<Integer> condition) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<CollectInfo> collectList = new ArrayList<CollectInfo>();
		
		// The query below has exactly four placeholders, so at most four target types fit; a fifth
		// would overflow this array. Unused slots keep the text "null", e.g. condition [1, 3]
		// binds "1", "3", "null", "null".
		String[] selectionArgs = new String[]{"null","null","null","null"};
		for (int i = 0; i < condition.size(); i++){
			selectionArgs[i] = ""+String.valueOf(condition.get(i));
		}
		
		if(db.isOpen()){
			Cursor cursor = db.rawQuery("select * from "
						+ TABLE_NAME+" where "+ COLUMN_NAME_PARENT_ID +" in(?,?,?,?) ", selectionArgs);
			
			while(cursor.moveToNext()){
				CollectInfo collectInfo = new CollectInfo();
				collectInfo.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID)));
				collectInfo.setTarget(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_PARENT_ID)));
				collectInfo.setTargetId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ITEM_ID)));	
				String jsonSrc = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ATTRIBUTES));
				
				// The target column picks the model class for the JSON; a target that matches none
				// of the six cases leaves every model field unset.
				if (CollectInfo.PROJECT == cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_PARENT_ID))){
					Project project = new Project();
					 // The object made on the line above is replaced by the one Gson builds from
					 // the stored JSON.
					 project = gson.fromJson(jsonSrc, new TypeToken<Project>() {}.getType());
					 collectInfo.setProject(project);
				}else if (CollectInfo.COOPERATION == cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_PARENT_ID))){
					Cooperation cooperation = new Cooperation();
					 cooperation = gson.fromJson(jsonSrc, new TypeToken<Cooperation>() {}.getType());
					 collectInfo.setCooperation(cooperation);
				}else if (CollectInfo.USERSALE == cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_PARENT_ID))){
					UserSale userSale = new UserSale();
					 userSale = gson.fromJson(jsonSrc, new TypeToken<UserSale>() {}.getType());
					 collectInfo.setUserSale(userSale);
				}else if (CollectInfo.CHUZU == cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_PARENT_ID))){
					Chuzu chuzu = new Chuzu();
					 chuzu = gson.fromJson(jsonSrc, new TypeToken<Chuzu>() {}.getType());
					 collectInfo.setChuzu(chuzu);
				}else if (CollectInfo.SHOP == cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_PARENT_ID))){
					Shop shop = new Shop();
					 shop = gson.fromJson(jsonSrc, new TypeToken<Shop>() {}.getType());
					 collectInfo.setShop(shop);
				}else if (CollectInfo.OFFICE == cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_PARENT_ID))){
					Office office = new Office();
					 office= gson.fromJson(jsonSrc, new TypeToken<Office>() {}.getType());
					 collectInfo.setOffice(office);
				}
	        
				collectInfo.setUploadState(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_UPLOADSTATE)));
		        // Read back as text and parsed with Long.valueOf, which throws
		        // NumberFormatException if the column is empty or not numeric.
		        collectInfo.setUploadTime(Long.valueOf((cursor.getString(cursor.getColumnIndex(COLUMN_NAME_UPLOADTIME)))));
		        
		        collectList.add(collectInfo);
			}
			cursor.close();
		}
		
		return collectList;
	}
	
	/**
	 * 存储新的收藏对象
	 * @param collectInfo
	 */
	public void saveCollectInfo(CollectInfo collectInfo) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// No id is written here, unlike saveCollectList.
		values.put(COLUMN_NAME_PARENT_ID, collectInfo.getTarget());
		values.put(COLUMN_NAME_ITEM_ID, collectInfo.getTargetId());
		values.put(COLUMN_NAME_ATTRIBUTES, collectInfo.getAttributes());
		values.put(COLUMN_NAME_UPLOADSTATE, collectInfo.getUploadState());
		// The upload time is always the current time, not the time held in collectInfo.
		values.put(COLUMN_NAME_UPLOADTIME, System.currentTimeMillis());

		if (db.isOpen()) {
			db.insert(TABLE_NAME, null, values);
		}
	}

    /**
     * True when at least one row has this target and targetId; false when there is none or the
     * database is closed.
     */
    public boolean exsistById(int target,String targetId){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        boolean flag = false;
        String[] selectionArgs = new String[] { String.valueOf(target), targetId};
        String sql = "select * from " + TABLE_NAME + " Where "+ COLUMN_NAME_PARENT_ID +" = ? and "+ COLUMN_NAME_ITEM_ID +" = ? ";
        if(db.isOpen()){
            Cursor cursor = db.rawQuery(sql,selectionArgs);
            if (cursor.moveToNext()){
                flag = true;
            }else {
                flag =false;
            }
            cursor.close();
        }
        return flag;
    }
	
	
	/**
	 * 根据id查询收藏信息
	 * @param target
	 * @param targetId
	 * @return
	 */
	public CollectInfo findById(int target,String targetId) {
		
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] selectionArgs = new String[] { String.valueOf(target), targetId};
		String sql = "select * from " + TABLE_NAME + " Where "+ COLUMN_NAME_PARENT_ID +" = ? and "+ COLUMN_NAME_ITEM_ID +" = ? ";
		// Returned even when no row matches, so a miss gives an empty CollectInfo rather than
		// null; exsistById tells the two apart.
		CollectInfo collectInfo = new CollectInfo();
		
		if(db.isOpen()){
			Cursor cursor = db.rawQuery(sql,selectionArgs);
			if (cursor.moveToNext()){
        
			collectInfo.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID)));
			collectInfo.setTarget(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_PARENT_ID)));
			collectInfo.setTargetId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ITEM_ID)));
	        
			// Branches on the target argument rather than the stored column; they agree because
			// the query matched on it.
			if (CollectInfo.PROJECT == target){
				Project project = new Project();
				String jsonSrc = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ATTRIBUTES));
				 project = gson.fromJson(jsonSrc, new TypeToken<Project>() {}.getType());
				 collectInfo.setProject(project);
			}else if (CollectInfo.COOPERATION == target){
				Cooperation cooperation = new Cooperation();
				String jsonSrc = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ATTRIBUTES));
				cooperation = gson.fromJson(jsonSrc, new TypeToken<Cooperation>() {}.getType());
				 collectInfo.setCooperation(cooperation);
			}else if (CollectInfo.USERSALE == target){
				UserSale userSale = new UserSale();
				String jsonSrc = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ATTRIBUTES));
				userSale = gson.fromJson(jsonSrc, new TypeToken<UserSale>() {}.getType());
				 collectInfo.setUserSale(userSale);
			}else if (CollectInfo.CHUZU == target){
				Chuzu chuzu = new Chuzu();
				String jsonSrc = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ATTRIBUTES));
				 chuzu = gson.fromJson(jsonSrc, new TypeToken<Chuzu>() {}.getType());
				 collectInfo.setChuzu(chuzu);
			}else if (CollectInfo.SHOP == target){
				Shop shop = new Shop();
				String jsonSrc = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ATTRIBUTES));
				 shop = gson.fromJson(jsonSrc, new TypeToken<Shop>() {}.getType());
				 collectInfo.setShop(shop);
			}else if (CollectInfo.OFFICE == target){
				Office office = new Office();
				String jsonSrc = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ATTRIBUTES));
				 office= gson.fromJson(jsonSrc, new TypeToken<Office>() {}.getType());
				 collectInfo.setOffice(office);
			}
        
			collectInfo.setUploadState(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_UPLOADSTATE)));
	        // Same parsing as in getCollectList, with the same exception on a non-numeric value.
	        collectInfo.setUploadTime(Long.valueOf((cursor.getString(cursor.getColumnIndex(COLUMN_NAME_UPLOADTIME)))));
			}
			cursor.close();
		}

        return collectInfo;
    
	}
	
	
	 /**
     * 根据id更新收藏的上传状态
     * @param target
     * @param targetId
     * @param uploadState
     */

	public void setUploadStateById(int target,String targetId, int uploadState){
    	SQLiteDatabase db = dbHelper.getWritableDatabase();    	
        ContentValues values = new ContentValues();      
        values.put(COLUMN_NAME_UPLOADSTATE, uploadState);
        
        if(db.isOpen()){
        	// Changes the upload state of every row with this target and targetId pair; no match
        	// changes nothing.
        	db.update(TABLE_NAME, values, COLUMN_NAME_PARENT_ID + " = ? AND "+COLUMN_NAME_ITEM_ID + " = ?",new String[]{String.valueOf(target),targetId});
        }        
    }


	
	/**
	 * 删除收藏信息，targetId为空时删除该类型下的全部收藏
	 * @param target
	 * @param targetId
	 */
	public void deleteCollectInfoById(int target,String targetId){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		if(db.isOpen()){
			// StringUtils.isEmpty is true for both null and "", and either one deletes every
			// collection of that target type.
			if (StringUtils.isEmpty(targetId)){
				db.delete(TABLE_NAME, COLUMN_NAME_PARENT_ID + " = ?", new String[]{String.valueOf(target)});	
			}else{
				db.delete(TABLE_NAME, COLUMN_NAME_PARENT_ID + " = ? AND "+COLUMN_NAME_ITEM_ID + " = ?", new String[]{String.valueOf(target),targetId});
			}			
		}	
	}
	
}
