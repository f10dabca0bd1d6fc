/*
 * Manages System_public.db, a SQLite file with a single pushmessage table, through one lazily
 * built shared helper. getInstance creates the helper from the application context, and onCreate
 * builds the table on a first open. onUpgrade adds the date column when an older file is opened,
 * and closeDB closes the connection and forgets the helper.
 */
package cn.gardalio.yofangmobile.db.dbHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PublicDbOpenHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 2;
	
	private static final String PUSHMESSAGE_TABLE_CREATE =
			  "CREATE TABLE pushmessage ("
			  + "id TEXT PRIMARY KEY, "
			  + "type INTEGER, "
			  + "title TEXT, "
			  + "content TEXT, "
			  + "attributes TEXT, "
			  + "pubDate TEXT, "
			  + "date LONG, "
			  + "status INTEGER); ";
    
    private static PublicDbOpenHelper instance;
    
    private static final String PUSHMESSAGE_TABLE_ADD_DATE =
    		 "ALTER TABLE pushmessage ADD COLUMN date LONG";

    private PublicDbOpenHelper(Context context) {
        super(context, "System_public.db", null, DATABASE_VERSION);
    }

    public static PublicDbOpenHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PublicDbOpenHelper(context.getApplicationContext());
        }
        return instance;
    }
    
    @Override
	public void onCreate(SQLiteDatabase db) {
        db.execSQL(PUSHMESSAGE_TABLE_CREATE);
	}
    
    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// SQLite calls this only when the file's stored version is below 2. A fresh install
    	// already gets the date column from onCreate and skips this step.
    	db.execSQL(PUSHMESSAGE_TABLE_ADD_DATE);
	}


    public void closeDB(){
    	if(instance != null){
    		try{
    			SQLiteDatabase db = instance.getWritableDatabase();
    			db.close();
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    		PublicDbOpenHelper.instance = null;
    	}
    	
    }
}
