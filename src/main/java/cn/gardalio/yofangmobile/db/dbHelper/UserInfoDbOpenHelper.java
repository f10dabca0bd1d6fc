/*
 * Opens a per-user SQLite file holding friends, strangers, proprietors, friend requests, collected
 * items, push history, group members, push messages and groups. The file name comes from the
 * current user name in MainApplication when the shared helper is first built, so one helper serves
 * one user until closeDB clears it. onCreate creates all nine tables on a first open, and
 * onUpgrade adds the proprietors table for older files. tabIsExist lets callers query
 * sqlite_master before touching a table.
 */
package cn.gardalio.yofangmobile.db.dbHelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.gardalio.yofangmobile.application.MainApplication;

/**
 * 用的sqlite数据库
 * 
 *
 */
public class UserInfoDbOpenHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes SQLite call onUpgrade on files stored at a lower version, while
	 * fresh files go through onCreate and record this version.
	 */
	private static final int DATABASE_VERSION = 3;
	// 好友表
	private static final String USERNAME_TABLE_CREATE = "CREATE TABLE "
			+ "friends" + " ("
			+ "nick" + " TEXT, "
			+ "username" + " TEXT PRIMARY KEY, "
			+ "smallheadpic" + " TEXT, "
			+ "bigheadpic" + " TEXT, "
			+ "headpic" + " TEXT, "
			+ "sourceheadpic" + " TEXT,"
			+ "account" + " TEXT, "
			+ "mobile" + " TEXT, "
			+ "city" + " TEXT, "
			+ "district" + " TEXT, "
			+ "hotarea" + " TEXT, "
			+ "sex" + " TEXT, "
			+ "birthday" + " TEXT, "
			+ "email" + " TEXT, "
			+ "grade" + " TEXT, "
			+ "companyname" + " TEXT, "
			+ "shopname" + " TEXT, "
			+ "carebusiness" + " TEXT, "
			+ "presentation" + " TEXT, "
			+ "cooperationcount" + " TEXT, "
			+ "lat" + " TEXT, "
			+ "lng" + " TEXT, "
			+ "huanxin" + " TEXT, "
			+ "jpush" + " TEXT, "
			+ "updatetime" + " TEXT);";

	// 陌生人表
	private static final String STRANGERS_TABLE_CREATE = "CREATE TABLE "
			+ "strangers" + " ("
			+ "nick" + " TEXT, "
			+ "username" + " TEXT PRIMARY KEY, "
			+ "smallheadpic" + " TEXT, "
			+ "bigheadpic" + " TEXT, "
			+ "headpic" + " TEXT, "
			+ "sourceheadpic" + " TEXT,"
			+ "account" + " TEXT, "
			+ "mobile" + " TEXT, "
			+ "city" + " TEXT, "
			+ "district" + " TEXT, "
			+ "hotarea" + " TEXT, "
			+ "sex" + " TEXT, "
			+ "birthday" + " TEXT, "
			+ "email" + " TEXT, "
			+ "grade" + " TEXT, "
			+ "companyname" + " TEXT, "
			+ "shopname" + " TEXT, "
			+ "carebusiness" + " TEXT, "
			+ "presentation" + " TEXT, "
			+ "cooperationcount" + " TEXT, "
			+ "lat" + " TEXT, "
			+ "lng" + " TEXT, "
			+ "huanxin" + " TEXT, "
			+ "jpush" + " TEXT, "
			+ "updatetime" + " TEXT);";

	// 业主表
	private static final String PROPRIETORS_TABLE_CREATE = "CREATE TABLE "
			+ "proprietors" + " ("
			+ "openid" + " TEXT, "
			+ "nick" + " TEXT, "
			+ "username" + " TEXT PRIMARY KEY, "
			+ "smallheadpic" + " TEXT, "
			+ "bigheadpic" + " TEXT, "
			+ "headpic" + " TEXT, "
			+ "sourceheadpic" + " TEXT,"
			+ "account" + " TEXT, "
			+ "mobile" + " TEXT, "
			+ "city" + " TEXT, "
			+ "district" + " TEXT, "
			+ "hotarea" + " TEXT, "
			+ "sex" + " TEXT, "
			+ "birthday" + " TEXT, "
			+ "email" + " TEXT, "
			+ "grade" + " TEXT, "
			+ "companyname" + " TEXT, "
			+ "shopname" + " TEXT, "
			+ "carebusiness" + " TEXT, "
			+ "presentation" + " TEXT, "
			+ "cooperationcount" + " TEXT, "
			+ "lat" + " TEXT, "
			+ "lng" + " TEXT, "
			+ "huanxin" + " TEXT, "
			+ "jpush" + " TEXT, "
			+ "updatetime" + " TEXT);";

	// 新的朋友表
	private static final String INIVTE_MESSAGE_TABLE_CREATE = "CREATE TABLE "
			+ "new_friends_msgs" + " ("
			+ "id"
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "username" + " TEXT, "
			+ "realname" + " TEXT, "
			+ "headpic" + " TEXT, "
			+ "groupid" + " TEXT, "
			+ "groupname" + " TEXT, "
			+ "reason" + " TEXT, "
			+ "status" + " INTEGER, "
			+ "isInviteFromMe"
			+ " INTEGER, " + "time"
			+ " TEXT);";

	// 收藏列表
	private static final String COLLECT_TABLE_CREATE = "CREATE TABLE "
			+ "collect_list" + " ("
			+ "id"
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "target" + " INTEGER, "
			+ "targetId" + " TEXT, "
			+ "attributes" + " TEXT, "
			+ "uploadstate" + " INTEGER, "
			+ "uploadtime" + " TEXT);";

	// 推送历史记录表
	private static final String PUSHHISTORY_TABLE_CREATE = "CREATE TABLE "
			+ "push_history" + " ("
			+ "id"
			+ " INTEGER , "
			+ "target" + " INTEGER, "
			+ "content" + " TEXT, "
			+ "pushtime" + " TEXT);";

	/**
	 * username is the primary key here, so each user can have only one row in this table and
	 * therefore only one groupid, even if they belong to several groups.
	 */
	private static final String GROUPUSERS_TABLE_CREATE = "CREATE TABLE "
			+ "group_users" + " (" + "groupid"
			+ " TEXT, " + "username"
			+ " TEXT PRIMARY KEY, " + "nick"
			+ " TEXT, " + "isfriend" + " INTEGER, "
			+ "smallheadpic" + " TEXT, "
			+ "bigheadpic" + " TEXT, "
			+ "headpic" + " TEXT);";
	/**
	 * Unlike the table of the same name in System_public.db, id here is not a key, so rows with
	 * duplicate ids are allowed.
	 */
	private static final String PUSHMESSAGE_TABLE_CREATE = "CREATE TABLE "
			+ "pushmessage" + " (" + "id"
			+ " TEXT, " + "type" + " INTEGER, "
			+ "title" + " TEXT, "
			+ "content" + " TEXT, "
			+ "attributes" + " TEXT, "
			+ "status" + " INTEGER, "
			+ "pubDate" + " TEXT, "
			+ "date" + " LONG);";
	// 群组表
	private static final String GROUPS_TABLE_CREATE = "CREATE TABLE "
			+ "groups (group_em_manager TEXT, group_em_name TEXT, group_em_Id TEXT PRIMARY KEY, "
			+ "group_em_userIds TEXT, imageUrl TEXT, createDate TEXT, updateTime TEXT, "
			+ "group_em_description TEXT, group_em_public TEXT, "
			+ "group_em_maxusers INTEGER, group_em_approval TEXT, group_em_affiliations INTEGER, "
			+ "group_em_membersonly TEXT);";

	/**
	 * Cached helper for the user whose name was current when it was built; closeDB resets it.
	 */
	private static UserInfoDbOpenHelper instance;

	private UserInfoDbOpenHelper(Context context, String dbName) {
		super(context, dbName, null, DATABASE_VERSION);
	}

	public static UserInfoDbOpenHelper getInstance(Context context) {
		if (instance == null) {
			// The database name is resolved only here, so a change of user name is not seen until
			// closeDB has cleared the cached helper.
			instance = new UserInfoDbOpenHelper(context.getApplicationContext(), getUserDatabaseName());
		}
		return instance;
	}

	private static String getUserDatabaseName() {
		// With no user name the shared file System_userinfo.db is used; for a user named user01
		// the file is user01_userinfo.db.
		return MainApplication.getInstance().getUserName() == null ? "System_userinfo.db"
				: MainApplication.getInstance().getUserName() + "_userinfo.db";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(USERNAME_TABLE_CREATE);
		db.execSQL(STRANGERS_TABLE_CREATE);
		db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);
		db.execSQL(COLLECT_TABLE_CREATE);
		db.execSQL(PUSHHISTORY_TABLE_CREATE);
		db.execSQL(GROUPUSERS_TABLE_CREATE);
		db.execSQL(PUSHMESSAGE_TABLE_CREATE);
		db.execSQL(GROUPS_TABLE_CREATE);
		db.execSQL(PROPRIETORS_TABLE_CREATE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs for any file stored below version 3 and only adds the proprietors table, leaving
		// the other tables as they are.
		db.execSQL(PROPRIETORS_TABLE_CREATE);
	}

	public void closeDB() {
		if (instance != null) {
			try {
				// getWritableDatabase returns the open connection, opening one if needed, and
				// closing it releases the file. A failure is printed, and the helper is still
				// dropped below.
				SQLiteDatabase db = instance.getWritableDatabase();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Clearing the static field makes the next getInstance build a new helper and read the
			// user name again.
			UserInfoDbOpenHelper.instance = null;
		}

	}

	// 检查表是否存在
	public boolean tabIsExist(String tabName) {
		// Stays false for a null name, a missing table, or any error while querying, since
		// exceptions are swallowed.
		boolean result = false;
		if (tabName == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
			// The name is trimmed and bound as a parameter, so " groups " matches the groups
			// table, and count(*) always yields exactly one row.
			cursor = db.rawQuery(sql, new String[] { tabName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {

		} finally {
			// The cursor is closed on every path, including when rawQuery or getInt throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

}
