/*
 * Stores group member profiles in the group_users table, using the same user-info database helper
 * as the friends table, with rows looked up by username. queryInfoByUserId reads one member back.
 * saveOrUpdateUserInfo first checks whether a row exists, then either patches it or inserts a new
 * one. Null strings and an isFriend value of -1 mean "not provided" and are never written.
 */
package cn.gardalio.yofangmobile.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.gardalio.yofangmobile.db.dbHelper.UserInfoDbOpenHelper;
import cn.gardalio.yofangmobile.domain.GroupUserInfo;

/**
 * 群成员用户信息表 group_users
 */
public class GroupUserInfoDao {
    public static final String TABLE_NAME = "group_users";

    /**
     * groupid is not part of the lookup key: each query and update here filters on username alone.
     */
    public static final String COLUMN_NAME_ID = "username";
    public static final String COLUMN_GROUP_ID = "groupid";
    public static final String COLUMN_NAME_NICK = "nick";
    public static final String COLUMN_HEAD_PIC = "headpic";
    public static final String COLUMN_PIC_SMALL = "smallheadpic";
    public static final String COLUMN_PIC_BIG = "bigheadpic";
    /**
     * Integer flag column; -1 on the object means unset and is never stored.
     */
    public static final String COLUMN_IS_FRIEND = "isfriend";

    private UserInfoDbOpenHelper dbHelper;

    public GroupUserInfoDao(Context context) {
        dbHelper = UserInfoDbOpenHelper.getInstance(context);
    }

    /**
     * Returns the first row for the username as a GroupUserInfo, or null when none matches or the
     * database is not open.
     */
    public GroupUserInfo queryInfoByUserId(String userId){
        GroupUserInfo groupUserInfo = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()){
            Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME_ID+" = ? ", new String[]{userId}, null, null, null, null);
            if (cursor.moveToNext()){
                String groupId = cursor.getString(cursor.getColumnIndex(COLUMN_GROUP_ID));
                String nick = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
                String smallHeadPic = cursor.getString(cursor.getColumnIndex(COLUMN_PIC_SMALL));
                String bigHeadPic = cursor.getString(cursor.getColumnIndex(COLUMN_PIC_BIG));
                String headPic = cursor.getString(cursor.getColumnIndex(COLUMN_HEAD_PIC));
                // Read as an int, so a NULL column comes back as 0 from getInt.
                int isFriend = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_FRIEND));

                groupUserInfo = new GroupUserInfo();
                groupUserInfo.setUsername(userId);
                groupUserInfo.setGroupId(groupId);
                groupUserInfo.setNick(nick);
                groupUserInfo.setHeadPic(headPic);
                groupUserInfo.setSmallHeadPic(smallHeadPic);
                groupUserInfo.setBigHeadPic(bigHeadPic);
                groupUserInfo.setIsFriend(isFriend);
            }
            cursor.close();
        }
        return groupUserInfo;
    }

    /**
     * 保存或更新一个群成员信息
     *
     * @param userInfo
     */
    public void saveOrUpdateUserInfo(GroupUserInfo userInfo) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // This existence check decides between update and insert; the check and the write are
            // separate statements with no transaction around them.
            Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME_ID + " = ? ", new String[]{userInfo.getUsername()}, null, null, null);
            if (cursor.moveToNext()){
                ContentValues values = new ContentValues();
                if (userInfo.getGroupId() != null)
                    values.put(COLUMN_GROUP_ID, userInfo.getGroupId());
                if (userInfo.getNick() != null)
                    values.put(COLUMN_NAME_NICK, userInfo.getNick());
                if (userInfo.getHeadPic() != null)
                    values.put(COLUMN_HEAD_PIC, userInfo.getHeadPic());
                if (userInfo.getSmallHeadPic() != null)
                    values.put(COLUMN_PIC_SMALL, userInfo.getSmallHeadPic());
                if (userInfo.getBigHeadPic() != null)
                    values.put(COLUMN_PIC_BIG, userInfo.getBigHeadPic());
                // -1 marks isFriend as unknown, so the stored value is kept; any other value,
                // including 0, overwrites it.
                if (userInfo.getIsFriend() != -1)
                    values.put(COLUMN_IS_FRIEND, userInfo.getIsFriend());
                // Updates every row with this username, so when a groupId is given, all of those
                // rows take that group id.
                db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ? ", new String[]{userInfo.getUsername()});
            }else {
                ContentValues values = new ContentValues();
                // A new row always carries the username; the other columns are omitted when unset.
                values.put(COLUMN_NAME_ID, userInfo.getUsername());
                if (userInfo.getGroupId() != null)
                    values.put(COLUMN_GROUP_ID, userInfo.getGroupId());
                if (userInfo.getNick() != null)
                    values.put(COLUMN_NAME_NICK, userInfo.getNick());
                if (userInfo.getHeadPic() != null)
                    values.put(COLUMN_HEAD_PIC, userInfo.getHeadPic());
                if (userInfo.getSmallHeadPic() != null)
                    values.put(COLUMN_PIC_SMALL, userInfo.getSmallHeadPic());
                if (userInfo.getBigHeadPic() != null)
                    values.put(COLUMN_PIC_BIG, userInfo.getBigHeadPic());
                if (userInfo.getIsFriend() != -1)
                    values.put(COLUMN_IS_FRIEND, userInfo.getIsFriend());
                db.insert(TABLE_NAME, null, values);
            }
            cursor.close();
        }
    }
}
