/*
 * Feeds an auto-complete field with Loupan rows, queried by keyword from a SQLite file opened at
 * construction. When a row is turned into text, its district, hot area and address are written
 * into the activity's static instance. A UI-update message is then sent through the handler, so
 * converting a suggestion also fills those other fields.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.support.v4.widget.SimpleCursorAdapter;

import cn.gardalio.yofangmobile.activity.PublishCooperationActivity;
import cn.gardalio.yofangmobile.db.dao.LoupanSelectDao;

import org.apache.commons.lang3.StringUtils;

public class LoupanAutoCompleteAdapter extends SimpleCursorAdapter {
	private Context context;
	private String queryField;
	private SQLiteDatabase db;
	private Handler handler;

	public LoupanAutoCompleteAdapter(Context context, int layout, Cursor c,
			String from, int to, String dbPath, Handler handler) {
		super(context, layout, c, new String[] { from }, new int[] { to });
		this.context = context;
		this.queryField = from;
		this.handler = handler;
		// Opened once here; runQueryOnBackgroundThread queries it on the filter's background
		// thread.
		this.db = SQLiteDatabase.openDatabase(dbPath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// A null constraint returns a null cursor, so no suggestions are shown.
		if (constraint != null) {
			return LoupanSelectDao.queryLoupanByKey(db, constraint.toString());
		} else {
			return null;
		}
	}

	@Override
	public CharSequence convertToString(Cursor cursor) {
		// The cursor must hold the queryField, DISTRICT, HOTAREA and ADDRESS columns, and
		// PublishCooperationActivity.instance must be set. An empty district or hot area is
		// replaced by a placeholder text, while the address is passed on unchanged.
		String resultQuery = cursor.getString(cursor
				.getColumnIndex(queryField));
		String district = cursor.getString(cursor.getColumnIndex("DISTRICT"));
		String hotarea = cursor.getString(cursor.getColumnIndex("HOTAREA"));
		String address = cursor.getString(cursor.getColumnIndex("ADDRESS"));
		PublishCooperationActivity.instance
				.setDistrict(StringUtils.isEmpty(district) ? "该分类无内容":district );
		PublishCooperationActivity.instance
				.setHotArea(StringUtils.isEmpty(hotarea) ? "该分类无内容" : hotarea );
		PublishCooperationActivity.instance
				.setAddress(address);
		handler.sendEmptyMessage(PublishCooperationActivity.HANDLE_TYPE_UPDATE_UI);
		return resultQuery;
	}
}
