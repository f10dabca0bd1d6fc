/*
 * Stores push messages in a table named pushmessage that exists in two SQLite databases, a
 * per-user one and a public one, both taken from singleton helpers. Most methods pick the database
 * from the message type: 6, 7 and 9 go to the user database and also carry pubDate, other types
 * above 2 go to the public database, and types 2 and below go to the user database. isExists,
 * deletePushMessageById, getPushMessageList, getHouseIDList and getUnreadCountType depart from
 * this split in their own ways. Dates are written as epoch milliseconds and rebuilt into Date
 * objects. Attributes are stored as JSON text and parsed back into a map with the shared Gson
 * instance. Both databases are opened once in the constructor and stay open until closeDB.
 */
package cn.gardalio.yofangmobile.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.gardalio.yofangmobile.db.dbHelper.PublicDbOpenHelper;
import cn.gardalio.yofangmobile.db.dbHelper.UserInfoDbOpenHelper;
import cn.gardalio.yofangmobile.receiver.PushMessage;
import cn.gardalio.yofangmobile.utils.RepeatKeyMap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 推送信息 数据持久层操作类
 */
public class PushMessageDao {

    /**
     * The same table and column names are used in both databases. The date column holds epoch
     * milliseconds, and pubDate is read back as text and matched as a string argument.
     */
    public static final String TABLE_NAME = "pushmessage";
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_TYPE = "type";
    public static final String COLUMN_NAME_TITLE = "title";
    public static final String COLUMN_NAME_CONTENT = "content";
    public static final String COLUMN_NAME_ATTRIBUTES = "attributes";
    public static final String COLUMN_NAME_STATUS = "status";
    public static final String COLUMN_NAME_DATE = "date";
    public static final String COLUMN_NAME_PUBDATE = "pubDate";

    /**
     * Both helpers are obtained through getInstance, and closeDB later closes these same helper
     * objects.
     */
    private UserInfoDbOpenHelper dbHelper;
    private PublicDbOpenHelper pdbHelper;

    /**
     * Holds the user database. Types 6, 7 and 9 and types 2 and below are stored here, along with
     * every type read by getPushMessageList and getHouseIDList.
     */
    private SQLiteDatabase db;
    /**
     * Holds the public database. Types above 2 other than 6, 7 and 9 are stored here, and
     * getUnreadCountType reads from it.
     */
    private SQLiteDatabase publicDb;
    /**
     * One Gson instance is reused to turn every attributes JSON string back into a map.
     */
    private Gson gson = new Gson();

    /**
     * Both databases are opened writable straight away, so construction may create or upgrade them
     * through the helpers. Every method then shares these two handles.
     */
    public PushMessageDao(Context context) {
        dbHelper = UserInfoDbOpenHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();

        pdbHelper = PublicDbOpenHelper.getInstance(context);
        publicDb = pdbHelper.getWritableDatabase();
    }

    /**
     * 获取最新的一条信息
     * @param type
     * @return
     */
    public PushMessage queryLastPushMessage(int type) {
        // Reads only the user database, whatever the type. Sorting by date descending with limit 1
        // picks the newest row: rows dated 1000 and 2000 give the 2000 row. Only id, type, title
        // and date are filled in, and the result is null when there is no match or the database is
        // closed.
        String sql = "select * from " + TABLE_NAME + " Where type = '" + type
                + "' order by date desc limit 1 ";
        PushMessage msg = null;
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery(sql, null);
            // Runs at most once because of the limit 1.
            while (cursor.moveToNext()) {
                msg = new PushMessage();
                msg.setOid(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
                msg.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_TYPE)));
                msg.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TITLE)));

                // The stored epoch milliseconds are turned back into a Date, so 1000 becomes a
                // Date of 1000 ms.
                long date = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_DATE));
                Date d = new Date();
                d.setTime(date);
                msg.setDate(d);
            }
            cursor.close();
            return msg;
        }
        return msg;
    }

    /**
     * 保存 PushMessage
     * 
     * @param msg
     */
    public void savePushMessage(PushMessage msg) {
        // Types 6, 7 and 9 go to the user database with pubDate, and they are inserted without an
        // isExists check. get and update match these types on pubDate as well as on id and type.
        ContentValues values;
        if (msg.getType() == 6 || msg.getType() == 7 || msg.getType() == 9) {
            if (db.isOpen()) {
                values = new ContentValues();
                values.put(COLUMN_NAME_ID, msg.getOid());
                values.put(COLUMN_NAME_TYPE, msg.getType());
                values.put(COLUMN_NAME_TITLE, msg.getTitle());
                values.put(COLUMN_NAME_CONTENT, msg.getContent());
                values.put(COLUMN_NAME_ATTRIBUTES, msg.getAttributesJson());
                values.put(COLUMN_NAME_STATUS, msg.getStatus());//推送信息状态(0,已读;1,未读)
                // msg.getDate() must be non-null, because getTime() is called on it to store epoch
                // milliseconds.
                values.put(COLUMN_NAME_DATE, msg.getDate().getTime());
                values.put(COLUMN_NAME_PUBDATE, msg.getPubDate());
                db.insert(TABLE_NAME, null, values);
            }
        } else if (msg.getType() > 2) { // public 数据库
            // Covers types above 2 other than 6, 7 and 9, such as 3, 4, 5, 8 and 10. A message
            // whose id and type already exist is silently not inserted again.
            if (publicDb.isOpen() && !isExists(msg.getOid(), msg.getType())) {
                values = new ContentValues();
                values.put(COLUMN_NAME_ID, msg.getOid());
                values.put(COLUMN_NAME_TYPE, msg.getType());
                values.put(COLUMN_NAME_TITLE, msg.getTitle());
                values.put(COLUMN_NAME_CONTENT, msg.getContent());
                values.put(COLUMN_NAME_ATTRIBUTES, msg.getAttributesJson());
                values.put(COLUMN_NAME_STATUS, msg.getStatus());//推送信息状态(0,已读;1,未读)
                values.put(COLUMN_NAME_PUBDATE, msg.getPubDate());
                values.put(COLUMN_NAME_DATE, msg.getDate().getTime());
                publicDb.insert(TABLE_NAME, null, values);
            }
        } else {
            // Covers type 2 and every lower value, including 0 and negatives. Duplicates by id and
            // type are skipped, and pubDate is not written, so the column keeps whatever the table
            // gives it.
            if (db.isOpen() && !isExists(msg.getOid(), msg.getType())) {
                values = new ContentValues();
                values.put(COLUMN_NAME_ID, msg.getOid());
                values.put(COLUMN_NAME_TYPE, msg.getType());
                values.put(COLUMN_NAME_TITLE, msg.getTitle());
                values.put(COLUMN_NAME_CONTENT, msg.getContent());
                values.put(COLUMN_NAME_ATTRIBUTES, msg.getAttributesJson());
                values.put(COLUMN_NAME_STATUS, msg.getStatus());//推送信息状态(0,已读;1,未读)
                values.put(COLUMN_NAME_DATE, msg.getDate().getTime());
                db.insert(TABLE_NAME, null, values);
            }
        }
    }

    /**
     * 判断pushmessage 是否存在
     * 
     * @param oid
     * @param type
     * @return
     */
    public boolean isExists(String oid, int type) {
        // Routes differently from savePushMessage: only 6 and 9 look in the user database, while 7
        // and the other types above 2 look in the public one. A message exists when the cursor
        // yields at least one row. The result is false if the chosen database is closed.
        Cursor cursor;
        boolean exist = false;
        if (type == 6 || type == 9) {
            String sql = "select * from " + TABLE_NAME + " Where id = ? and type = ? ";
            // Concatenating with "" turns a null oid into the text "null", so a null id searches
            // for that text instead of throwing.
            String[] selectionArgsForAppointment = { oid + "", String.valueOf(type) };
            if (db.isOpen()) {
                cursor = db.rawQuery(sql, selectionArgsForAppointment);
                exist = cursor.moveToNext();
                cursor.close();
            }
        } else if (type > 2) { // 公共数据库
            String sql = "select * from " + TABLE_NAME + " Where id = ? and type = ? ";
            String[] selectionArgs = { oid + "", String.valueOf(type) };
            if (publicDb.isOpen()) {
                cursor = publicDb.rawQuery(sql, selectionArgs);
                exist = cursor.moveToNext();
                cursor.close();
            }
        } else {
            String sql = "select * from " + TABLE_NAME + " Where id = ? and type = ? ";
            String[] selectionArgs = { oid + "", String.valueOf(type) };
            if (db.isOpen()) {
                cursor = db.rawQuery(sql, selectionArgs);
                exist = cursor.moveToNext();
                cursor.close();
            }
        }
        return exist;
    }

    /**
     * 获取 PushMessage
     * 
     * @param oid
     * @param type
     * @return
     */
    public PushMessage get(String oid, int type, String pubDate) {
        // pubDate is only used for types 6, 7 and 9 and is ignored otherwise. When several rows
        // match, each loop pass replaces msg, so the last row read is returned. The result is null
        // when there is no row or the chosen database is closed.
        PushMessage msg = null;
        Cursor cursor;
        String sql = "select * from " + TABLE_NAME + " Where id = ? and type = ? ";
        String[] selectionArgs = { oid + "", String.valueOf(type) };
        if (type == 6 || type == 7 || type == 9) {
            // The query is rebuilt with a third placeholder so that the id, type and pubDate must
            // all match.
            sql = "select * from " + TABLE_NAME + " Where id = ? and type = ? and " + COLUMN_NAME_PUBDATE + " = ? ";
            String[] selectionArgsForAppointment = { oid + "", String.valueOf(type), pubDate };
            if (db.isOpen()) {
                cursor = db.rawQuery(sql, selectionArgsForAppointment);
                while (cursor.moveToNext()) {
                    msg = new PushMessage();
                    msg.setOid(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
                    msg.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_TYPE)));
                    msg.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TITLE)));
                    msg.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CONTENT)));
                    String attr = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ATTRIBUTES));
                    msg.setAttributesJson(attr);
                    msg.setStatus(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS)));
                    msg.setPubDate(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PUBDATE)));
                    long date = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_DATE));
                    Date d = new Date();
                    d.setTime(date);
                    msg.setDate(d);
                    Map<String, String> map = new HashMap<String, String>();
                    // The TypeToken tells Gson the target is Map<String, String>, so attribute
                    // values are read as strings.
                    map = gson.fromJson(attr, new TypeToken<Map<String, String>>() {
                    }.getType());
                    msg.setAttributes(map);
                }
                cursor.close();
                return msg;
            }
            return null;
        } else if (type > 2) { // public 数据库
            // In the public database only id and type are matched, and the pubDate argument plays
            // no part.
            if (publicDb.isOpen()) {
                cursor = publicDb.rawQuery(sql, selectionArgs);
                while (cursor.moveToNext()) {
                    msg = new PushMessage();
                    msg.setOid(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
                    msg.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_TYPE)));
                    msg.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TITLE)));
                    msg.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CONTENT)));
                    String attr = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ATTRIBUTES));
                    msg.setStatus(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS)));
                    msg.setPubDate(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PUBDATE)));
                    long date = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_DATE));
                    Date d = new Date();
                    d.setTime(date);
                    msg.setDate(d);
                    Map<String, String> map = new HashMap<String, String>();
                    // The empty HashMap only supplies HashMap.class as the target type. Gson
                    // therefore parses without the String value type that the user-database branch
                    // passes in.
                    map = gson.fromJson(attr, map.getClass());
                    msg.setAttributes(map);
                }
                cursor.close();
                return msg;
            }
            return null;
        } else {
            // For type 2 and below, pubDate is neither matched nor read into the message.
            if (db.isOpen()) {
                cursor = db.rawQuery(sql, selectionArgs);
                while (cursor.moveToNext()) {
                    msg = new PushMessage();
                    msg.setOid(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
                    msg.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_TYPE)));
                    msg.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TITLE)));
                    msg.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CONTENT)));
                    String attr = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ATTRIBUTES));
                    msg.setAttributesJson(attr);
                    msg.setStatus(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS)));
                    long date = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_DATE));
                    Date d = new Date();
                    d.setTime(date);
                    msg.setDate(d);
                    Map<String, String> map = new HashMap<String, String>();
                    map = gson.fromJson(attr, map.getClass());
                    msg.setAttributes(map);
                }
                cursor.close();
                return msg;
            }
            return null;
        }
    }

    /**
     * 更新 PushMessage信息
     * 
     * @param msg
     */
    public void update(PushMessage msg) {
        // No isOpen check is made here, so the chosen database must still be open. Every column,
        // including id and type, is overwritten with the message's own values. If no row matches
        // the condition, nothing is written, and no new row is inserted in that case.
        ContentValues values;
        if (msg.getType() == 6 || msg.getType() == 7 || msg.getType() == 9) {
            values = new ContentValues();
            values.put(COLUMN_NAME_ID, msg.getOid());
            values.put(COLUMN_NAME_TYPE, msg.getType());
            values.put(COLUMN_NAME_TITLE, msg.getTitle());
            values.put(COLUMN_NAME_CONTENT, msg.getContent());
            values.put(COLUMN_NAME_ATTRIBUTES, msg.getAttributesJson());
            values.put(COLUMN_NAME_STATUS, msg.getStatus());//推送信息状态(0,已读;1,未读)
            values.put(COLUMN_NAME_DATE, msg.getDate().getTime());
            values.put(COLUMN_NAME_PUBDATE, msg.getPubDate());
            // Types 6, 7 and 9 are matched on id, type and pubDate. Rows with the same id but a
            // different pubDate are left unchanged.
            db.update(TABLE_NAME, values, " id = ? and type = ? and " + COLUMN_NAME_PUBDATE + " = ? ",
                    new String[] { msg.getOid(), String.valueOf(msg.getType()), msg.getPubDate() });
        } else if (msg.getType() > 2) { // public 数据库
            values = new ContentValues();
            values.put(COLUMN_NAME_ID, msg.getOid());
            values.put(COLUMN_NAME_TYPE, msg.getType());
            values.put(COLUMN_NAME_TITLE, msg.getTitle());
            values.put(COLUMN_NAME_CONTENT, msg.getContent());
            values.put(COLUMN_NAME_ATTRIBUTES, msg.getAttributesJson());
            values.put(COLUMN_NAME_STATUS, msg.getStatus());//推送信息状态(0,已读;1,未读)
            values.put(COLUMN_NAME_DATE, msg.getDate().getTime());
            values.put(COLUMN_NAME_PUBDATE, msg.getPubDate());
            // Public types are matched on id and type only, but pubDate is still overwritten from
            // the message.
            publicDb.update(TABLE_NAME, values, " id = ? and type = ? ",
                    new String[] { msg.getOid(), String.valueOf(msg.getType()) });
        } else {
            values = new ContentValues();
            values.put(COLUMN_NAME_ID, msg.getOid());
            values.put(COLUMN_NAME_TYPE, msg.getType());
            values.put(COLUMN_NAME_TITLE, msg.getTitle());
            values.put(COLUMN_NAME_CONTENT, msg.getContent());
            values.put(COLUMN_NAME_ATTRIBUTES, msg.getAttributesJson());
            values.put(COLUMN_NAME_STATUS, msg.getStatus());//推送信息状态(0,已读;1,未读)
            values.put(COLUMN_NAME_DATE, msg.getDate().getTime());
            // For type 2 and below, pubDate is not part of the values, so the stored pubDate is
            // kept.
            db.update(TABLE_NAME, values, " id = ? and type = ? ",
                    new String[] { msg.getOid(), String.valueOf(msg.getType()) });
        }
    }

    /**
     * 获取一类推送消息ID列表
     * 
     * @param type
     * @return
     */
    public List<String> getPushMessageList(Integer type) {
        // Always reads the user database, but ids are collected only for types 2 and 7. Any other
        // type returns an empty list even when rows exist. type must not be null, because 2 ==
        // type unboxes it.
        List<String> lst = new ArrayList<String>();
        Cursor cursor;
        if (db.isOpen()) {
            cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_NAME_TYPE + " = ? ",
                    new String[] { "" + type });
            if (2 == type) {
                while (cursor.moveToNext()) {
                    String oid = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
                    lst.add(oid);
                }
            } else if (7 == type) {
                while (cursor.moveToNext()) {
                    String oid = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
                    lst.add(oid);
                }
            }
            cursor.close();
        }
        return lst;
    }

    /**
     * 获取以 business 属性为键的推送消息ID（type 为 1）
     * 
     * @return
     */
    public RepeatKeyMap getHouseIDList() {
        // Scans type 1 rows in the user database and adds each row's id under the value of its
        // business attribute. Every such row needs a JSON object in attributes, because the parsed
        // map is read without a null check.
        RepeatKeyMap repeatKeyMap = new RepeatKeyMap();
        Cursor cursor;
        if (db.isOpen()) {
            cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_NAME_TYPE + " = ? ",
                    new String[] { "1" });
            while (cursor.moveToNext()) {
                String cOid = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
                String attr = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ATTRIBUTES));
                Map<String, String> map = new HashMap<String, String>();
                map = gson.fromJson(attr, map.getClass());
                String business = map.get("business");
                repeatKeyMap.add(business, cOid);
            }
            cursor.close();
        }
        return repeatKeyMap;
    }

    /**
     * 获取一类推送消息列表
     * 
     * @param type
     * @return
     */
    public List<PushMessage> getPushMessageList2(Integer type) {
        // Every branch returns an empty list rather than null when the chosen database is closed
        // or nothing matches.
        PushMessage msg = null;
        Cursor cursor;
        List<PushMessage> lst = new ArrayList<PushMessage>();
        // Only 6, 7 and 9 are read from the user database, newest date first. Other types have no
        // ORDER BY, so their order is whatever SQLite returns.
        if (type == 6 || type == 7 || type == 9) {
            if (db.isOpen()) {
                // The sort is on the date column, so the largest epoch milliseconds come first:
                // 3000, then 2000, then 1000.
                cursor = db.query(TABLE_NAME, null, COLUMN_NAME_TYPE + " = ?",
                        new String[] { "" + type }, null, null, COLUMN_NAME_DATE + " DESC", null);
                while (cursor.moveToNext()) {
                    msg = new PushMessage();
                    msg.setOid(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
                    msg.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_TYPE)));
                    msg.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TITLE)));
                    msg.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CONTENT)));
                    String attr = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ATTRIBUTES));
                    msg.setStatus(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS)));
                    msg.setPubDate(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PUBDATE)));

                    long date = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_DATE));
                    Date d = new Date();
                    d.setTime(date);
                    msg.setDate(d);
                    Map<String, String> map = new HashMap<String, String>();
                    map = gson.fromJson(attr, map.getClass());
                    msg.setAttributes(map);
                    lst.add(msg);
                }
                cursor.close();
            }
        } else if (type > 2) { // public数据库
            // Public types are looked up by type only, and every matching row becomes one message
            // in the list.
            if (publicDb.isOpen()) {
                cursor = publicDb.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_NAME_TYPE + " = ? ",
                        new String[] { "" + type });
                while (cursor.moveToNext()) {
                    msg = new PushMessage();
                    msg.setOid(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
                    msg.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_TYPE)));
                    msg.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TITLE)));
                    msg.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CONTENT)));
                    String attr = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ATTRIBUTES));
                    msg.setStatus(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS)));
                    msg.setPubDate(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PUBDATE)));

                    long date = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_DATE));
                    Date d = new Date();
                    d.setTime(date);
                    msg.setDate(d);
                    Map<String, String> map = new HashMap<String, String>();
                    map = gson.fromJson(attr, map.getClass());
                    msg.setAttributes(map);
                    lst.add(msg);
                }
                cursor.close();
            }
        } else {
            // Rows for type 2 and below carry no pubDate, so it is not read here.
            if (db.isOpen()) {
                cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_NAME_TYPE + " = ? ",
                        new String[] { "" + type });
                while (cursor.moveToNext()) {
                    msg = new PushMessage();
                    msg.setOid(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
                    msg.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_TYPE)));
                    msg.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TITLE)));
                    msg.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CONTENT)));
                    String attr = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ATTRIBUTES));
                    msg.setStatus(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS)));

                    long date = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_DATE));
                    Date d = new Date();
                    d.setTime(date);
                    msg.setDate(d);
                    Map<String, String> map = new HashMap<String, String>();
                    map = gson.fromJson(attr, map.getClass());
                    msg.setAttributes(map);
                    lst.add(msg);
                }
                cursor.close();
            }
        }
        return lst;

    }

    /**
     * 删除所有推送信息
     * 
     */
    public void deleteAllPushMessage() {
        // Removes every row of every type from both databases, each guarded by its own isOpen
        // check.
        if (db.isOpen()) {
            db.delete(TABLE_NAME, null, null);
        }
        if (publicDb.isOpen()) {
            publicDb.delete(TABLE_NAME, null, null);
        }
    }
    
    /**
     * 删除所有业主推送消息
     * 
     */
    public void deleteAllPushMessageOfYezhu() {
        // Both databases are cleared. savePushMessage writes type 7 to the user database, while
        // isExists routes it to the public one.
        if (db.isOpen()) {
            db.delete(TABLE_NAME, COLUMN_NAME_TYPE + " = ?",new String[]{"7"});
        }
        if (publicDb.isOpen()) {
            publicDb.delete(TABLE_NAME, COLUMN_NAME_TYPE + " = ?",new String[]{"7"});
        }
    }

    /**
     * 删除指定推送消息
     * 
     * @param type
     * @param targetId
     */
    public void deletePushMessageById(int type, String targetId, long date) {

        // A null or empty targetId deletes every row of that type. Only 6 and 9 also match date,
        // which must be the stored epoch milliseconds (1000 for a Date of 1000 ms). For all other
        // types date is ignored. Type 7 is deleted from the user database, like types 2 and below.
        if (type == 6 || type == 9) {
            // A non-empty targetId deletes only the row whose date is exactly equal to the date
            // passed in. A row saved with a Date of 1000 ms needs 1000 here.
            if (db.isOpen()) {
                if (StringUtils.isEmpty(targetId)) {
                    db.delete(TABLE_NAME, COLUMN_NAME_TYPE + " = ?", new String[] { String.valueOf(type) });
                } else {
                    db.delete(TABLE_NAME, COLUMN_NAME_TYPE + " = ? AND " + COLUMN_NAME_ID + " = ? AND "
                            + COLUMN_NAME_DATE + " = ? ",
                            new String[] { String.valueOf(type), targetId, date + "" });
                }
            }
        } else if (type > 2 && type != 7) {
            // Public types are deleted by type and id only.
            if (publicDb.isOpen()) {
                if (StringUtils.isEmpty(targetId)) {
                    publicDb.delete(TABLE_NAME, COLUMN_NAME_TYPE + " = ?", new String[] { String.valueOf(type) });
                } else {
                    publicDb.delete(TABLE_NAME, COLUMN_NAME_TYPE + " = ? AND " + COLUMN_NAME_ID + " = ?",
                            new String[] { String.valueOf(type), targetId });
                }
            }
        } else {
            if (db.isOpen()) {
                if (StringUtils.isEmpty(targetId)) {
                    db.delete(TABLE_NAME, COLUMN_NAME_TYPE + " = ?", new String[] { String.valueOf(type) });
                } else {
                    db.delete(TABLE_NAME, COLUMN_NAME_TYPE + " = ? AND " + COLUMN_NAME_ID + " = ?",
                            new String[] { String.valueOf(type), targetId });
                }
            }
        }

    }

    /**
     * 获取未读某类型的推送信息个数
     * 
     * @param type
     * @return
     */
    public long getUnreadCountType(String type) {
        // Counts only rows in the public database, so messages saved to the user database are
        // never included. Status 1 marks a message as unread: three rows of type "5" with status
        // 1, 0 and 1 give 2.
        long res = 0;
        if (publicDb.isOpen()) {
            String sql = "select count(*) from " + TABLE_NAME + " where " + COLUMN_NAME_TYPE + " = ? and "
                    + COLUMN_NAME_STATUS + " = 1";
            Cursor cursor = publicDb.rawQuery(sql, new String[] { type });
            // count(*) always returns exactly one row, so res becomes the count, and it is 0 when
            // nothing matches.
            if (cursor.moveToFirst()) {
                res = cursor.getLong(0);
            }
            cursor.close();
        }
        return res;
    }

    /**
     * 关闭Db
     */
    public void closeDB() {
        // The handles are closed before their helpers. Afterwards the methods guarded by isOpen do
        // nothing and return empty, null, 0 or false, while update has no such guard, so call this
        // last.
        db.close();
        publicDb.close();
        dbHelper.closeDB();
        pdbHelper.closeDB();
    }
}
