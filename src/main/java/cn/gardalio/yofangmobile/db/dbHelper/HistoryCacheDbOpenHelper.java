/*
 * Creates and opens a local SQLite file, cache_history.db, holding a visit log table and a
 * blacklist table, through one shared helper. Callers get the helper from getInstance, which
 * builds it lazily from the application context. onCreate lays out both tables the first time the
 * file is opened. closeDB closes the connection and drops the cached helper, so the next
 * getInstance builds a fresh one.
 */
package cn.gardalio.yofangmobile.db.dbHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryCacheDbOpenHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	
	private static final String RESOURCE_VISIT_TABLE_CREATE =
			  "CREATE TABLE resource_visit_list ("
				  + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
				  + "target INTEGER, "
				  + "targetId TEXT, "
				  + "attributes TEXT, "
				  + "visittime TEXT);";
				  
	
	private static final String BLACKLIST_TABLE_CREATE =
			  "CREATE TABLE blacklist ("
				  + "id TEXT PRIMARY KEY, "
				  + "phone TEXT); ";
    
    /**
     * Shared helper, set by the first getInstance call and cleared by closeDB.
     */
    private static HistoryCacheDbOpenHelper instance;

    private HistoryCacheDbOpenHelper(Context context) {
        super(context, "cache_history.db", null, DATABASE_VERSION);
    }

    public static HistoryCacheDbOpenHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so the helper is not tied
            // to any single screen's lifetime.
            instance = new HistoryCacheDbOpenHelper(context.getApplicationContext());
        }
        return instance;
    }
    
    @Override
	public void onCreate(SQLiteDatabase db) {
        db.execSQL(RESOURCE_VISIT_TABLE_CREATE);
        db.execSQL(BLACKLIST_TABLE_CREATE);
	}
    
    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}


    public void closeDB(){
    	if(instance != null){
    		try{
    			SQLiteDatabase db = instance.getWritableDatabase();
    			db.close();
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    		HistoryCacheDbOpenHelper.instance = null;
    	}
    	
    }
}
