/*
 * Backs an auto-complete field with rows from a SQLite database of residential compounds (xiaoqu),
 * querying it with the typed text. The constructor opens the database file at the given path and
 * keeps it for every later query. When the user picks a suggestion, convertToString returns the
 * text to put in the field. Depending on which screen created the adapter, it also passes the
 * chosen row's XIAOQUID to that screen's static instance.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.support.v4.widget.SimpleCursorAdapter;

import cn.gardalio.yofangmobile.activity.EgistrationhouseActivity;
import cn.gardalio.yofangmobile.activity.EgistrationhouseUpdateActivity;
import cn.gardalio.yofangmobile.db.dao.XiaoquSelectDao;

import org.apache.commons.lang3.StringUtils;

/**
 * 自定义适配器
 */
public class XiaoquAutoCompleteAdapter extends SimpleCursorAdapter {
    /**
     * Context
     */
    private Context context;
    /**
     * 查询字段名
     */
    private String queryField;
    /**
     * SQLiteDatabase 对象
     */
    private SQLiteDatabase db;
    /**
     * handler
     */
    private Handler handler;
    /**
     * 用于判断由哪个页面进入
     */
    private String enter;

    /**
     * <p>
     * 描述:构造器
     * </p>
     * 
     * @param context
     *            Context
     * @param layout
     *            layout
     * @param c
     *            Cursor
     * @param from
     *            from
     * @param to
     *            to
     * @param path
     *            String
     * @param handler
     *            Handler
     * @param enter
     *            用于判断是哪个页面进入，不同的页面有不同的操作
     */
    public XiaoquAutoCompleteAdapter(Context context, int layout, Cursor c, String from, int to, String path,
            Handler handler, String enter) {
        // The single queryField column is bound to the single view id given as to, so each
        // suggestion row shows only that column.
        super(context, layout, c, new String[] { from }, new int[] { to });
        this.context = context;
        this.queryField = from;
        this.handler = handler;
        this.enter = enter;
        // Opened without localized collators and kept open for the adapter's lifetime; every
        // runQueryOnBackgroundThread call reuses this handle.
        this.db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    /**
     * @param constraint
     *            CharSequence
     * @return Cursor
     * @see android.support.v4.widget.CursorAdapter#runQueryOnBackgroundThread(java.lang.CharSequence)
     */
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // The framework calls this off the UI thread as text changes; a null constraint yields a
        // null cursor, and any other text is passed whole to XiaoquSelectDao as the search key.
        return constraint != null ? XiaoquSelectDao.queryXiaoquByKey(db, constraint.toString()) : null;
    }

    /**
     * <p>
     * 描述:选中子条目时，根据进入的页面把小区ID设置到对应的页面
     * </p>
     * 
     * @param cursor
     *            Cursor
     * @return CharSequence
     * @see android.support.v4.widget.CursorAdapter#convertToString(android.database.Cursor)
     */
    @Override
    public CharSequence convertToString(Cursor cursor) {
        // The text placed in the field is the same column shown in the suggestion list, read from
        // the cursor's current row.
        String resultQuery = cursor.getString(cursor.getColumnIndex(queryField));
        // enter selects which screen receives the chosen XIAOQUID: "egistrationhouse" and
        // "egistrationhouseUpdate" each push it to their activity's static instance, while an
        // empty or any other value only returns the text.
        if (StringUtils.isNotEmpty(enter)) {
            if (StringUtils.equals("egistrationhouse", enter)) {
                EgistrationhouseActivity.instance.setXiaoquId(cursor.getString(cursor
                        .getColumnIndex("XIAOQUID")));
            } else if (StringUtils.equals("egistrationhouseUpdate", enter)) {
                EgistrationhouseUpdateActivity.instance.setXiaoquId(cursor.getString(cursor
                        .getColumnIndex("XIAOQUID")));
            }
        }
        return resultQuery;
    }
}
