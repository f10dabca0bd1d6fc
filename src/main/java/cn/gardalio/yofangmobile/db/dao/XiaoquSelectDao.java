/*
 * Static lookups on the XIAOQU table of a database the caller supplies: a partial-name search for
 * suggestions, and an exact name-to-XIAOQUID lookup that returns "" when nothing matches or the
 * database is closed.
 */
package cn.gardalio.yofangmobile.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class XiaoquSelectDao {
	private static final String TABLE_XIAOQU_NAME = "XIAOQU";
	public static final String FIELD_XIAOQU_XIAOQUID = "XIAOQUID";
	public static final String FIELD_XIAOQU_NAME = "NAME";
	
	public static Cursor queryXiaoquByKey(SQLiteDatabase mDb, String key) {
		if (mDb.isOpen()) {
			// ID is aliased as _id, the column CursorAdapter needs, and at most 15 rows come back.
			// The returned cursor already sits on its first row, and the caller must close it.
			Cursor cursor = mDb.query(TABLE_XIAOQU_NAME, new String[]{"ID AS _id", "NAME", "XIAOQUID"}, "NAME LIKE ? ", new String[]{"%" + key + "%"}, null, null, null, "15");
			if (cursor.moveToNext()) {
				return cursor;
			} else {
				cursor.close();
				return null;
			}
		}
		return null;
	}
	
	public static String getXiaoquId(SQLiteDatabase mDb, String xiaoquName) {
		if (mDb.isOpen()) {
			String xiaoquId = "";
			Cursor cursor = mDb.query(TABLE_XIAOQU_NAME, null, "NAME = ? ", new String[]{xiaoquName}, null, null, null, null);
			if (cursor.moveToNext()) {
				xiaoquId = cursor.getString(cursor.getColumnIndex(FIELD_XIAOQU_XIAOQUID));
			} 
			cursor.close();
			return xiaoquId;
		}
		return "";
	}
}
