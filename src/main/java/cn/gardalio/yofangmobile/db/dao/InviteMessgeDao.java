/*
 * Reads and writes the new_friends_msgs table through the database helper from
 * UserInfoDbOpenHelper.getInstance. getMessagesList maps every row to an InviteMessage ordered by
 * id descending, and saveMessage inserts one row. The updateMessage overloads change rows by id or
 * by sender, and deleteMessage removes all of a sender's rows. Each operation first checks
 * db.isOpen and does nothing when the database is not open.
 */
package cn.gardalio.yofangmobile.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.gardalio.yofangmobile.db.dbHelper.UserInfoDbOpenHelper;
import cn.gardalio.yofangmobile.domain.InviteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的朋友消息表 new_friends_msgs
 */
public class InviteMessgeDao {
    public static final String TABLE_NAME = "new_friends_msgs";

    public static final String COLUMN_NAME_ID = "id";
    /**
     * The sender column is named "username" and holds the sender's chat user name.
     */
    public static final String COLUMN_NAME_FROM = "username";
    public static final String COLUMN_NAME_REALNAME = "realname";
    public static final String COLUMN_NAME_HEADPIC = "headpic";
    public static final String COLUMN_NAME_GROUP_ID = "groupid";
    public static final String COLUMN_NAME_GROUP_NAME = "groupname";
    public static final String COLUMN_NAME_REASON = "reason";
    public static final String COLUMN_NAME_STATUS = "status";

    private UserInfoDbOpenHelper dbHelper;

    public InviteMessgeDao(Context context) {
        dbHelper = UserInfoDbOpenHelper.getInstance(context);
    }

    /**
     * 全部消息，新的在前
     */
    public List<InviteMessage> getMessagesList() {
        List<InviteMessage> msgs = new ArrayList<InviteMessage>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            // No filter: every row is read, with no limit.
            Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_NAME_ID + " desc");
            while (cursor.moveToNext()) {
                InviteMessage msg = new InviteMessage();
                msg.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID)));
                msg.setFrom(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FROM)));
                msg.setRealName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REALNAME)));
                msg.setHeadPic(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HEADPIC)));
                msg.setGroupId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUP_ID)));
                msg.setGroupName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUP_NAME)));
                msg.setReason(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REASON)));
                // Status is stored as the enum ordinal and read back by position, so ordinal 1
                // becomes the second constant; reordering or inserting constants changes the
                // meaning of stored rows.
                msg.setStatus(InviteMessage.InviteMesageStatus.values()[cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS))]);
                msgs.add(msg);
            }
            // Only the cursor is closed; the database stays open for later calls.
            cursor.close();
        }
        return msgs;
    }

    /**
     * 保存一条消息(用户信息由新的朋友页面补全)
     */
    public void saveMessage(InviteMessage message) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // id is not supplied, so its value comes from the table definition; realname and
            // headpic are left out, and status is written as its ordinal with bound arguments.
            db.execSQL("insert into " + TABLE_NAME + " (" + COLUMN_NAME_FROM + ", " + COLUMN_NAME_GROUP_ID + ", "
                    + COLUMN_NAME_GROUP_NAME + ", " + COLUMN_NAME_REASON + ", " + COLUMN_NAME_STATUS + ") values (?, ?, ?, ?, ?)",
                    new Object[]{message.getFrom(), message.getGroupId(), message.getGroupName(), message.getReason(),
                            message.getStatus().ordinal()});
        }
    }

    /**
     * 按消息id更新
     */
    public void updateMessage(int msgId, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Only the columns present in values change; the int id is passed as a string to fill
            // the placeholder.
            db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(msgId)});
        }
    }

    /**
     * 按申请人(环信用户名)更新其全部消息
     */
    public void updateMessage(String username, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Updates every row from this sender, not just the newest.
            db.update(TABLE_NAME, values, COLUMN_NAME_FROM + " = ?", new String[]{username});
        }
    }

    /**
     * 删除某人的全部消息
     */
    public void deleteMessage(String username) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.delete(TABLE_NAME, COLUMN_NAME_FROM + " = ?", new String[]{username});
        }
    }

    public void closeDB() {
        // Closes through the helper obtained from getInstance.
        dbHelper.closeDB();
    }
}
