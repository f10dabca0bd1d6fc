/*
 * Caches chat groups in the local "groups" SQLite table and maps rows to and from ClientGroup
 * objects. Each method gets the database from UserInfoDbOpenHelper and does nothing if it is not
 * open, in which case reads return null. Rows are keyed by group_em_Id: saveOrUpdateGroupInfo
 * looks the id up and then updates or inserts, while the two query methods read the first matching
 * row. The member id list is stored as JSON text and the three flags as the strings "true" or
 * "false", so the write and read paths must keep these encodings in step.
 */
package cn.gardalio.yofangmobile.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.gardalio.server.model.ClientGroup;
import cn.gardalio.yofangmobile.db.dbHelper.UserInfoDbOpenHelper;

import com.alibaba.fastjson.JSON;

public class GroupsDao {

    public static final String TABLE_NAME = "groups";
    public static final String COLUMN_ID_GROUP = "group_em_Id";				//项目ID
    public static final String COLUMN_NAME_GROUP = "group_em_name";			//项目名称
    public static final String COLUMN_PIC_GROUP = "imageUrl";				//项目图片Url
    /**
     * Holds the member id list as a JSON array string, written with JSON.toJSONString and parsed
     * back with JSON.parseArray.
     */
    public static final String COLUMN_IDS_USER = "group_em_userIds";			//群组用户id
    public static final String COLUMN_ID_MANAGER = "group_em_manager";			//群组管理员id
    public static final String COLUMN_CREATE_DATE = "createDate";		//创建时间
    public static final String COLUMN_UPDATE_TIME = "updateTime";			//更新时间
    public static final String COLUMN_DESCRIPTION = "group_em_description";	//描述
    /**
     * Stored as the text of String.valueOf(boolean); the approval and members-only columns use the
     * same encoding.
     */
    public static final String COLUMN_IS_PUBLIC = "group_em_public";	
    /**
     * Integer column; -1 on the ClientGroup means no value, and the save path then leaves this
     * column and the affiliations column out.
     */
    public static final String COLUMN_NUM_MAXUSERS = "group_em_maxusers";	//最大用户数
    public static final String COLUMN_IS_APPROVAL = "group_em_approval";	
    public static final String COLUMN_NUM_NOWUSERS = "group_em_affiliations";
    public static final String COLUMN_IS_MEMBERSONLY = "group_em_membersonly";

    private UserInfoDbOpenHelper dbHelper;

    public GroupsDao(Context context) {
        dbHelper = UserInfoDbOpenHelper.getInstance(context);
    }
    
    /**
     * Builds a new ClientGroup from the first row whose group_em_Id equals the argument, or
     * returns null when no row matches or the database is not open.
     */
    public ClientGroup queryInfoByGroupId(String group_em_id){
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	ClientGroup clientGroup=null;
    	if (db.isOpen()) {
    		String sql = "group_em_Id" + " = ? ";
            // A null column list selects every column, so each getColumnIndex below finds its
            // column.
            Cursor cursor = db.query(TABLE_NAME, null, sql,
                    new String[] { group_em_id }, null, null, null, null);
            // On a fresh cursor moveToNext moves to the first row; any further rows with the same
            // id are ignored.
            if(cursor.moveToNext()){
            	String group_em_manager=cursor.getString(cursor.getColumnIndex(COLUMN_ID_MANAGER));
            	String group_em_name=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUP));
            	String group_id=cursor.getString(cursor.getColumnIndex(COLUMN_ID_GROUP));
            	String group_userIds=cursor.getString(cursor.getColumnIndex(COLUMN_IDS_USER));
            	String group_imageUrl=cursor.getString(cursor.getColumnIndex(COLUMN_PIC_GROUP));
            	String group_createDate=cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_DATE));
            	String group_updateTime=cursor.getString(cursor.getColumnIndex(COLUMN_UPDATE_TIME));
            	String group_description=cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION));
            	String group_isPublic=cursor.getString(cursor.getColumnIndex(COLUMN_IS_PUBLIC));
            	// getInt turns a NULL column into 0, so a count that was never written reads back
            	// as 0, not -1.
            	int group_maxusers=cursor.getInt(cursor.getColumnIndex(COLUMN_NUM_MAXUSERS));
            	String group_approval=cursor.getString(cursor.getColumnIndex(COLUMN_IS_APPROVAL));
            	int group_affiliations=cursor.getInt(cursor.getColumnIndex(COLUMN_NUM_NOWUSERS));
            	String group_membersonly=cursor.getString(cursor.getColumnIndex(COLUMN_IS_MEMBERSONLY));
            	
            	
            	clientGroup=new ClientGroup();
            	clientGroup.setGroup_em_manager(group_em_manager);
            	clientGroup.setGroup_em_name(group_em_name);
            	clientGroup.setGroup_em_Id(group_id);
            	// Reverses the JSON.toJSONString encoding used when saving.
            	clientGroup.setGroup_em_userIds(JSON.parseArray(group_userIds, String.class));
            	clientGroup.setImageUrl(group_imageUrl);
            	clientGroup.setCreateDate(group_createDate);
            	clientGroup.setUpdateTime(group_updateTime);
            	clientGroup.setGroup_em_description(group_description);
            	// parseBoolean gives true only for "true" ignoring case, so a NULL or any other
            	// stored text reads as false.
            	clientGroup.setGroup_em_public(Boolean.parseBoolean(group_isPublic));
            	clientGroup.setGroup_em_maxusers(group_maxusers);
            	clientGroup.setGroup_em_approval(Boolean.parseBoolean(group_approval));
            	clientGroup.setGroup_em_affiliations(group_affiliations);
            	clientGroup.setGroup_em_membersonly(Boolean.parseBoolean(group_membersonly));
            	
             }
            // Reached on both the match and the no-match path.
            cursor.close();
    	}
        return clientGroup;
    }
    
    /**
     * Reads only the image URL of the first matching row; null when no row matches, the stored URL
     * is NULL or the database is not open.
     */
    public String queryImageUrlByGroupId(String group_em_id){
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	String imageUrl=null;
    	if (db.isOpen()) {
    		String sql = "group_em_Id" + " = ? ";
            Cursor cursor = db.query(TABLE_NAME, null, sql,
                    new String[] { group_em_id }, null, null, null, null);
            if(cursor.moveToNext()){
            	imageUrl=cursor.getString(cursor.getColumnIndex(COLUMN_PIC_GROUP));
             }
            cursor.close();
    	}
        return imageUrl;
    }
    
    /**
     * Removes every row with this id; nothing happens when none matches or the database is not
     * open.
     */
    public void deleteGroupInfo(String group_em_id){
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	if (db.isOpen()) 
    		db.delete(TABLE_NAME, "group_em_Id = ? ", new String[]{group_em_id});
    }
    
    /**
     * A lookup on group_em_Id decides between update and insert, and the lookup cursor is closed
     * only after the write.
     */
    public void saveOrUpdateGroupInfo(ClientGroup clientGroup) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			String sql = "group_em_Id" + " = ? ";
			Cursor cursor = db.query(TABLE_NAME, null, sql,
					new String[] { clientGroup.getGroup_em_Id()}, null, null, null);
			// A row with this id exists, so only the fields set on the object overwrite it.
			if (cursor.moveToNext()) {
				// 如果存在，则更新
				ContentValues values = new ContentValues();
				// Null strings and a null id list are skipped, so the stored values for those
				// columns are kept rather than cleared.
				if (clientGroup.getGroup_em_manager() != null) values.put(COLUMN_ID_MANAGER,clientGroup.getGroup_em_manager());
				if (clientGroup.getGroup_em_name() != null) values.put(COLUMN_NAME_GROUP, clientGroup.getGroup_em_name());
				if (clientGroup.getGroup_em_Id() != null) values.put(COLUMN_ID_GROUP, clientGroup.getGroup_em_Id());
				if (clientGroup.getGroup_em_userIds() != null) values.put(COLUMN_IDS_USER, JSON.toJSONString(clientGroup.getGroup_em_userIds()));
				if (clientGroup.getImageUrl() != null) values.put(COLUMN_PIC_GROUP,  clientGroup.getImageUrl());
				if (clientGroup.getCreateDate() != null) values.put(COLUMN_CREATE_DATE, clientGroup.getCreateDate());
				if (clientGroup.getUpdateTime() != null) values.put(COLUMN_UPDATE_TIME, clientGroup.getUpdateTime());
				if (clientGroup.getGroup_em_description() != null) values.put(COLUMN_DESCRIPTION, clientGroup.getGroup_em_description());
				// Booleans have no unset state, so the three flags are always written; an object
				// with isGroup_em_public false sets the column to "false" even if it held "true".
				values.put(COLUMN_IS_PUBLIC, String.valueOf(clientGroup.isGroup_em_public()));
				// Example: maxusers -1 with affiliations 12 updates the affiliations column and
				// leaves the stored maximum as it was.
				if (clientGroup.getGroup_em_maxusers() != -1)values.put(COLUMN_NUM_MAXUSERS, clientGroup.getGroup_em_maxusers());
				values.put(COLUMN_IS_APPROVAL, String.valueOf(clientGroup.isGroup_em_approval()));
				if (clientGroup.getGroup_em_affiliations() != -1)values.put(COLUMN_NUM_NOWUSERS, clientGroup.getGroup_em_affiliations());
				values.put(COLUMN_IS_MEMBERSONLY, String.valueOf(clientGroup.isGroup_em_membersonly()));
				// The selection matches the lookup, so every row with this id is updated.
				db.update(TABLE_NAME, values, "group_em_Id = ? ",
						new String[] { clientGroup.getGroup_em_Id() });
			} else {
				// 否则，添加
				ContentValues values = new ContentValues();
				// Same field rules as the update branch; skipped columns are left out of the
				// inserted row.
				if (clientGroup.getGroup_em_manager() != null) values.put(COLUMN_ID_MANAGER,clientGroup.getGroup_em_manager());
				if (clientGroup.getGroup_em_name() != null) values.put(COLUMN_NAME_GROUP, clientGroup.getGroup_em_name());
				if (clientGroup.getGroup_em_Id() != null) values.put(COLUMN_ID_GROUP, clientGroup.getGroup_em_Id());
				if (clientGroup.getGroup_em_userIds() != null) values.put(COLUMN_IDS_USER, JSON.toJSONString(clientGroup.getGroup_em_userIds()));
				if (clientGroup.getImageUrl() != null) values.put(COLUMN_PIC_GROUP,  clientGroup.getImageUrl());
				if (clientGroup.getCreateDate() != null) values.put(COLUMN_CREATE_DATE, clientGroup.getCreateDate());
				if (clientGroup.getUpdateTime() != null) values.put(COLUMN_UPDATE_TIME, clientGroup.getUpdateTime());
				if (clientGroup.getGroup_em_description() != null) values.put(COLUMN_DESCRIPTION, clientGroup.getGroup_em_description());
				values.put(COLUMN_IS_PUBLIC, String.valueOf(clientGroup.isGroup_em_public()));
				if (clientGroup.getGroup_em_maxusers() != -1)values.put(COLUMN_NUM_MAXUSERS, clientGroup.getGroup_em_maxusers());
				values.put(COLUMN_IS_APPROVAL, String.valueOf(clientGroup.isGroup_em_approval()));
				if (clientGroup.getGroup_em_affiliations() != -1)values.put(COLUMN_NUM_NOWUSERS, clientGroup.getGroup_em_affiliations());
				values.put(COLUMN_IS_MEMBERSONLY, String.valueOf(clientGroup.isGroup_em_membersonly()));
				db.insert(TABLE_NAME, null, values);
			}
			cursor.close();
		}
	}
    
  //关闭数据库
    public void closeDB(){
    	// Passes the close on to the helper; the DAO keeps no database reference between calls,
    	// since each method fetches one itself.
    	dbHelper.closeDB();
    }

}
