/*
 * Adds and removes push history rows in one table, getting its handles from UserInfoDbOpenHelper
 * as the contact DAO does. Each method fetches a writable handle, and the insert or delete runs
 * only when that handle reports it is open.
 */
package cn.gardalio.yofangmobile.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.gardalio.yofangmobile.db.dbHelper.UserInfoDbOpenHelper;
import cn.gardalio.yofangmobile.domain.PushHistory;

/**
 * Push History关于数据库操作的类
 */
public class PushHistoryDao {
    public static final String TABLE_NAME = "push_history";

    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_TARGET = "target"; //推送对象
    public static final String COLUMN_NAME_CONTENT = "content"; //推送内容
    public static final String COLUMN_NAME_PUSHTIME = "pushtime"; //推送时间

    private UserInfoDbOpenHelper dbHelper;

    public PushHistoryDao(Context context) {
        dbHelper = UserInfoDbOpenHelper.getInstance(context);
    }

    /**
     * 新增推送历史
     * @param history
     */
    public void savePushHistory(PushHistory history) {
        // The id is not put, so its value is left to the table's definition; target, content and
        // push time are stored as given.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_TARGET, history.getTarget());
        values.put(COLUMN_NAME_CONTENT, history.getContent());
        values.put(COLUMN_NAME_PUSHTIME, history.getPushTime());

        if (db.isOpen()) {
            db.insert(TABLE_NAME, null, values);
        }
    }

    /**
     * 删除单个推送历史
     * @param id
     */
    public void deletePushHistoryById(int id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // The int id is bound as a string argument; an id with no matching row deletes
            // nothing.
            db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(id)});
        }
    }

    /**
     * 删除所有推送历史
     */
    public void deletePushHistory() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // A null where clause deletes every row in the table.
            db.delete(TABLE_NAME, null, null);
        }
    }
}
