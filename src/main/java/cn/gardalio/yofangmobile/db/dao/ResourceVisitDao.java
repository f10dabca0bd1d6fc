/*
 * Records resource-visit entries in a history-cache table and finds one entry by its target and
 * target id. Each method asks the singleton helper for a database on every call rather than
 * holding one in a field.
 */
package cn.gardalio.yofangmobile.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.gardalio.yofangmobile.db.dbHelper.HistoryCacheDbOpenHelper;
import cn.gardalio.yofangmobile.domain.ResVisitInfo;

public class ResourceVisitDao {
    public static final String TABLE_NAME = "resource_visit_list";
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_TARGET = "target";
    public static final String COLUMN_NAME_TARGET_ID = "targetId";
    public static final String COLUMN_NAME_ATTRIBUTES = "attributes";
    public static final String COLUMN_NAME_VISIT_TIME = "visittime";

    private HistoryCacheDbOpenHelper dbHelper;

    public ResourceVisitDao(Context context) {
        dbHelper = HistoryCacheDbOpenHelper.getInstance(context);
    }

    /**
     * 保存资源访问信息
     * 
     * @param res
     */
    public void saveResVisitInfo(ResVisitInfo res) {
        // No id is put, so the stored id comes from the table definition. insertOrThrow raises an
        // SQLException on failure instead of returning -1. Entries with the same target and
        // targetId are not checked, so they can pile up.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_TARGET, res.getTarget());
        values.put(COLUMN_NAME_TARGET_ID, res.getTargetId());
        values.put(COLUMN_NAME_ATTRIBUTES, res.getAttributes());
        values.put(COLUMN_NAME_VISIT_TIME, res.getVisittime());
        if (db.isOpen()) {
            db.insertOrThrow(TABLE_NAME, null, values);
        }
    }

    public void clearResVisitInfo() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // A null where clause removes every row in the table.
            db.delete(TABLE_NAME, null, null);
        }
    }

    /**
     * 获取资源访问信息
     * 
     * @param target
     * @param targetId
     * @return
     */
    public ResVisitInfo getResVisitInfoById(int target, String targetId) {
        // When several rows match, each pass replaces res, so the last row read is returned. The
        // result is null when nothing matches.
        ResVisitInfo res = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor c = db.query(TABLE_NAME, null, COLUMN_NAME_TARGET + " = ? AND " + COLUMN_NAME_TARGET_ID + " = ?",
                    new String[] { String.valueOf(target), targetId }, null, null, null, null);
            while (c.moveToNext()) {
                res = new ResVisitInfo();
                res.setId(c.getInt(c.getColumnIndex(COLUMN_NAME_ID)));
                res.setTarget(c.getInt(c.getColumnIndex(COLUMN_NAME_TARGET)));
                res.setTargetId(c.getString(c.getColumnIndex(COLUMN_NAME_TARGET_ID)));
                res.setAttributes(c.getString(c.getColumnIndex(COLUMN_NAME_ATTRIBUTES)));
                // visittime is read as text and parsed with Long.valueOf, so "1000" gives 1000. A
                // null value would throw NumberFormatException.
                res.setVisittime(Long.valueOf(c.getString(c.getColumnIndex(COLUMN_NAME_VISIT_TIME))));
            }
            c.close();
        }
        return res;
    }
}
