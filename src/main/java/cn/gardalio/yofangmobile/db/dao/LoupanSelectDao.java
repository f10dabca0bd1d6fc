/*
 * Searches the LOUPAN table for rows whose SIMPLESPELL, SPELL or NAME column contains a key,
 * trying those columns in that order and returning the cursor of the first query that finds a row.
 * The caller supplies the open database and must close the returned cursor.
 */
package cn.gardalio.yofangmobile.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class LoupanSelectDao {
	private static final String TABLE_LOUPAN_NAME = "LOUPAN";
	public static final String FIELD_LOUPAN_NAME = "NAME";
	public static final String FIELD_LOUPAN_CITY = "CITY";
	public static final String FIELD_LOUPAN_DISTRICT = "DISTRICT";
	public static final String FIELD_LOUPAN_HOTAREA = "HOTAREA";
	public static final String FIELD_LOUPAN_ADDRESS = "ADDRESS";
	private static final String FIELD_LOUPAN_SPELL = "SPELL";
	private static final String FIELD_LOUPAN_SIMPLENAME = "SIMPLESPELL";
	
	/**
	 * Returns at most 15 rows, with the cursor already moved to its first row by the moveToNext
	 * check; returns null if the database is not open or no column matches.
	 */
	public static Cursor queryLoupanByKey(SQLiteDatabase db, String key) {
		if (db.isOpen()) {
			String selection = FIELD_LOUPAN_SIMPLENAME + " LIKE ? ";
			// ID is renamed _id, the column name Android's CursorAdapter needs; the key is wrapped
			// in % so it matches anywhere, e.g. "ab" becomes "%ab%".
			Cursor cursor = db.query(TABLE_LOUPAN_NAME, new String[] {
					"ID AS _id", "OBJECTID", FIELD_LOUPAN_NAME,
					FIELD_LOUPAN_SPELL, FIELD_LOUPAN_SIMPLENAME,
					FIELD_LOUPAN_CITY, FIELD_LOUPAN_DISTRICT,
					FIELD_LOUPAN_HOTAREA, FIELD_LOUPAN_ADDRESS, }, selection,
					new String[] { "%" + key + "%" }, null, null, null, "15");

			if (cursor.moveToNext()) {
				return cursor;
			}
			// The empty cursor is closed before the variable is reused for the SPELL query.
			cursor.close();
			selection = FIELD_LOUPAN_SPELL + " LIKE ? ";
			cursor = db.query(TABLE_LOUPAN_NAME, new String[] { "ID AS _id",
					"OBJECTID", FIELD_LOUPAN_NAME, FIELD_LOUPAN_SPELL,
					FIELD_LOUPAN_SIMPLENAME, FIELD_LOUPAN_CITY,
					FIELD_LOUPAN_DISTRICT, FIELD_LOUPAN_HOTAREA,
					FIELD_LOUPAN_ADDRESS, }, selection,
					new String[] { "%" + key + "%" }, null, null, null, "15");
			if (cursor.moveToNext()) {
				return cursor;
			}
			cursor.close();
			selection = FIELD_LOUPAN_NAME + " LIKE ? ";
			cursor = db.query(TABLE_LOUPAN_NAME, new String[] { "ID AS _id",
					"OBJECTID", FIELD_LOUPAN_NAME, FIELD_LOUPAN_SPELL,
					FIELD_LOUPAN_SIMPLENAME, FIELD_LOUPAN_CITY,
					FIELD_LOUPAN_DISTRICT, FIELD_LOUPAN_HOTAREA,
					FIELD_LOUPAN_ADDRESS, }, selection,
					new String[] { "%" + key + "%" }, null, null, null, "15");

			if (cursor.moveToNext()) {
				return cursor;
			}
			cursor.close();
		}
		// Reached when the database is not open or all three queries come back empty.
		return null;
	}
	
}
