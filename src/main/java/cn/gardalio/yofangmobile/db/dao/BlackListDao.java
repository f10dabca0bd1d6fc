/*
 * Stores blacklisted phone numbers in the blacklist table of the history-cache database and reads
 * them back. The constructor gets one writable database from the shared helper and keeps it for
 * the object's lifetime. The list, save and delete methods first check that it is still open and
 * otherwise return an empty list or do nothing. The batch save reuses the single-row save. The
 * batch delete re-reads the table afterwards, so the caller gets back the rows that remain.
 */
package cn.gardalio.yofangmobile.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.gardalio.yofangmobile.db.dbHelper.HistoryCacheDbOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * blacklist dao
 */
public class BlackListDao {

	private SQLiteDatabase db;

    public BlackListDao(Context context){
        HistoryCacheDbOpenHelper dbHelper = HistoryCacheDbOpenHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();
    }
	
	/** 表名 */
	public static final String TABLE_NAME = "blacklist";
	/** 用户手机 */
	public static final String COLUMN_NAME_PHONE = "phone";
    public static final String COLUMN_NAME_ID = "id";


    /**
     * 获得黑名单数据
     * @return
     */
    public List<String> getBlackLists(){
        List<String> blackLists = new ArrayList<String>();
        if(db.isOpen()){
            Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null,null);
            while(cursor.moveToNext()){
                blackLists.add(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_PHONE)));
            }
            cursor.close();
        }
        return  blackLists;
    }


    /**
     *  删除黑名单，并返回最新的黑名单
     * @param blackListsTemp
     * @return
     */
    public List<String>  deleteBlackListBatch(List<String> blackListsTemp){
        List<String> blackLists = new ArrayList<String>();
        if(db.isOpen()){
            for (String blackName: blackListsTemp){
                // Removes every row holding this phone, so duplicates go together; a phone that is
                // not in the table changes nothing.
                db.delete(TABLE_NAME, COLUMN_NAME_PHONE + " = ?", new String[]{blackName});
            }

            Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null,null);
            while(cursor.moveToNext()){
                blackLists.add(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_PHONE)));
            }
            cursor.close();
        }
        return  blackLists;
    }

	
	/**
	 * 保存黑名单用户信息
	 * @param blackListName
	 */
	public void saveBlackListInfo(String blackListName) {

        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME_PHONE, blackListName);
            // Does not check for duplicates, so saving the same phone twice gives two rows;
            // isExist can be used to check first.
            db.insert(TABLE_NAME, null, values);
        }
	}



    /**
     * 保存黑名单用户信息（列表）
     * @param blackListName
     */
    public void saveBatchBlackListInfo(List<String> blackListName) {
        if (db.isOpen()) {
          for(String item : blackListName){
              saveBlackListInfo(item);
          }
        }
    }

    public boolean isExist(String mobile){
        String[] selectionArgs = new String[] { mobile};
        String sql = "select * from " + TABLE_NAME+" Where "+COLUMN_NAME_PHONE +" = ?";
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        boolean exists;
        // True as soon as one matching row exists, however many duplicates there are.
        if (cursor.moveToNext()){
            exists = true;
        }else {
            exists =false;
        }
        cursor.close();
        return  exists;
    }
}
