/*
 * Creates and migrates the app's CarRace SQLite database. onCreate builds all nine tables in their
 * current form, while onUpgrade moves an older file forward one version at a time, each step in
 * its own transaction. Column additions go through existsColumnInTable, so a step skips columns
 * that are already there. The step from version 5 to 6 also fills the new Record car columns from
 * the stored Personal row.
 */
package com.soldanix.itracktouge.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.soldanix.itracktouge.personal.IPersonalModel;
import com.soldanix.itracktouge.personal.IPersonalView;
import com.soldanix.itracktouge.personal.Personal;

public class DBHelper extends SQLiteOpenHelper {

	/** 資料庫名稱 */
	private static final String DB_NAME = "CarRace";

	/** 資料庫版本 */
	private static final int DB_VERSION = 6;

	private SQLiteDatabase mDataBase = null;
	private Context mContext = null;

	/**
	 * Every shorter constructor ends here; DBHelper(context) uses DB_NAME and DB_VERSION. The
	 * context is kept in mContext; the upgrade to version 6 reads Personal through its own db.
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);

		mContext = context;
	}

	public DBHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	public DBHelper(Context context, String name) {
		this(context, name, DB_VERSION);
	}

	public DBHelper(Context context) {
		this(context, DB_NAME);
	}

	public static String getDBName() {
		return DB_NAME;
	}

	@Override
	public synchronized void close() {
		if(mDataBase != null) {
			mDataBase.close();
		}

		super.close();
	}

	/**
	 * Runs for a new file and already includes every column that the upgrade steps add, so a
	 * schema change must be made both here and as a new upgrade case.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createRecordTable(db);
		createRecordForLapsTable(db);
		createCarInfoTable(db);
		createPersonalTable(db);
		createSpeedwayTable(db);
		createSpeedwayMapTable(db);
		createAdvertisingTable(db);
		createRunTable(db);
		createSectionReportTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each pass handles one version step. For example, old 3 and new 6 runs case 3
		// (Advertising.mapid), then case 4 (Advertising.brand), then case 5, ending with
		// oldVersion at 6.
		while(newVersion > oldVersion) {
			db.beginTransaction();
			boolean success = false;
			switch(oldVersion) {
				case 1:
					createSpeedwayMapTable(db);
					oldVersion++;
					success = true;
					break;
				case 2:
					createAdvertisingTable(db);
					oldVersion++;
					success = true;
					break;
				case 3:
					addAdvertisingColumn(db);
					oldVersion++;
					success = true;
					break;
				case 4:
					addAdvertisingBrandColumn(db);
					oldVersion++;
					success = true;
					break;
				// The largest step: Speedway gains reportcode and twelve section and camera
				// columns, Run and SectionReport are created, and Record gains car columns filled
				// from Personal.
				case 5:
					addSpeedwayReportCodeColumn(db);
					createRunTable(db);
					addSpeedwaySecPointAndCameraColumn(db);
					createSectionReportTable(db);
					addRecordsColumn(db);
					oldVersion++;
					success = true;
					break;
			}

			// Only a step that ran is marked successful; endTransaction without this mark rolls
			// the pass back.
			if(success) {
				db.setTransactionSuccessful();
			}

			db.endTransaction();
		}
	}

	/**
	 * id autoincrements; brand and the car types are created here on new files and added to older
	 * files by the step from version 5 to 6.
	 */
	private void createRecordTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE Record (" +
						"id            INTEGER PRIMARY KEY AUTOINCREMENT," +
						"account       TEXT," +
						"date_time     INTEGER," +
						"speedway_id   TEXT," +
						"speedway_name TEXT," +
						"fastest_time  TEXT," +
						"fastest_speed TEXT," +
						"isUpload      BOOLEAN," +
						"canUpload     BOOLEAN," +
						"brand         TEXT," +
						"car_type_1    TEXT," +
						"car_type_2    TEXT" +
					");";
		db.execSQL(sql);
	}

	private void createRecordForLapsTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE RecordForLaps ("+
						 "record_id     INTEGER,"+
						 "laps          INT,"+
						 "time          TEXT,"+
	                     "extra_time    TEXT,"+
						 "is_fastest    BOOLEAN"+
					 ");";
		db.execSQL(sql);
	}

	/**
	 * Source of CarInfo's choice lists; nothing here makes rows unique, which its brand and type 1
	 * queries handle with GROUP BY.
	 */
	private void createCarInfoTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE CarInfo ("+
						"id         INTEGER PRIMARY KEY AUTOINCREMENT,"+
						"brand      TEXT,"+
						"car_type_1 TEXT,"+
						"car_type_2 TEXT"+
					");";

		db.execSQL(sql);
	}

	/**
	 * Has no key column; addRecordsColumn copies its last row into Record.
	 */
	private void createPersonalTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE Personal ("+
						 "account    TEXT,"+
						 "nick_name  TEXT,"+
						 "brand      TEXT,"+
						 "car_type_1 TEXT,"+
						 "car_type_2 TEXT,"+
						 "logintime  TEXT "+
					 ");";

		db.execSQL(sql);
	}

	/**
	 * Built with reportcode and the section and camera columns that older files only get in the
	 * step from version 5 to 6.
	 */
	private void createSpeedwayTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE Speedway ("+
						 "id              INTENT,"+
						 "stat            INTENT,"+
						 "name            TEXT,"+
						 "info            TEXT,"+
						 "lap_time_check  TEXT,"+
						 "lap_j_start     TEXT,"+
						 "lap_w_start     TEXT,"+
						 "lap_j_end       TEXT,"+
						 "lap_w_end       TEXT,"+
						 "lap_j_m         TEXT,"+
						 "lap_w_m         TEXT,"+
						 "reportcode      TEXT,"+
						 "secPointW1      TEXT,"+
						 "secPointJ1      TEXT,"+
						 "secPointW2      TEXT,"+
						 "secPointJ2      TEXT,"+
						 "secPointW3      TEXT,"+
						 "secPointJ3      TEXT,"+
						 "cameraW1        TEXT,"+
						 "cameraJ1        TEXT,"+
						 "cameraW2        TEXT,"+
						 "cameraJ2        TEXT,"+
						 "cameraW3        TEXT,"+
	                     "cameraJ3        TEXT"+
					 ");";

		db.execSQL(sql);
	}

	/**
	 * Added to older files by the step from version 1 to 2.
	 */
	private void createSpeedwayMapTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE SpeedwayMap ("+
						 "pic            TEXT,"+
						 "ver            TEXT"+
					 ");";
		db.execSQL(sql);
	}

	/**
	 * Created with mapid and brand; files that got this table at version 2 receive those two
	 * columns in the next two steps.
	 */
	private void createAdvertisingTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE Advertising ("+
						 "location       TEXT,"+
						 "adpic          TEXT,"+
						 "adver          TEXT,"+
						 "adurl          TEXT,"+
						 "adphone        TEXT,"+
						 "mapid          TEXT,"+
						 "brand          TEXT"+
					 ");";
		db.execSQL(sql);
	}

	/**
	 * Holds one mapid column; older files get it in the step from version 5 to 6.
	 */
	private void createRunTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE Run ("+
						 "mapid       TEXT"+
					 ");";
		db.execSQL(sql);
	}

	/**
	 * SQLite rejects ADD COLUMN for a column that already exists, so each add checks first and the
	 * step also works on a table that already has the column.
	 */
	private void addAdvertisingColumn(SQLiteDatabase db) {
		boolean result = existsColumnInTable(db, "Advertising", "mapid");
		if(result == false) {
			String sql = "ALTER TABLE Advertising ADD COLUMN mapid TEXT;";
			db.execSQL(sql);
		}
	}

	private void addAdvertisingBrandColumn(SQLiteDatabase db) {
		boolean result = existsColumnInTable(db, "Advertising", "brand");
		if(result == false) {
			String sql = "ALTER TABLE Advertising ADD COLUMN brand TEXT;";
			db.execSQL(sql);
		}
	}

	private void addSpeedwayReportCodeColumn(SQLiteDatabase db) {
		boolean result = existsColumnInTable(db, "Speedway", "reportcode");
		if(result == false) {
			String sql = "ALTER TABLE Speedway ADD COLUMN reportcode TEXT;";
			db.execSQL(sql);
		}
	}
	
	/**
	 * Each of the twelve columns is checked on its own, so a table that holds some of them only
	 * gains the missing ones.
	 */
	private void addSpeedwaySecPointAndCameraColumn(SQLiteDatabase db) {
		boolean result = existsColumnInTable(db, "Speedway", "secPointW1");
		if(result == false) {
			String sql = "ALTER TABLE Speedway ADD COLUMN secPointW1 TEXT;";
			db.execSQL(sql);
		}
		result = existsColumnInTable(db, "Speedway", "secPointJ1");
		if(result == false) {
			String sql = "ALTER TABLE Speedway ADD COLUMN secPointJ1 TEXT;";
			db.execSQL(sql);
		}
		result = existsColumnInTable(db, "Speedway", "secPointW2");
		if(result == false) {
			String sql = "ALTER TABLE Speedway ADD COLUMN secPointW2 TEXT;";
			db.execSQL(sql);
		}
		result = existsColumnInTable(db, "Speedway", "secPointJ2");
		if(result == false) {
			String sql = "ALTER TABLE Speedway ADD COLUMN secPointJ2 TEXT;";
			db.execSQL(sql);
		}
		result = existsColumnInTable(db, "Speedway", "secPointW3");
		if(result == false) {
			String sql = "ALTER TABLE Speedway ADD COLUMN secPointW3 TEXT;";
			db.execSQL(sql);
		}
		result = existsColumnInTable(db, "Speedway", "secPointJ3");
		if(result == false) {
			String sql = "ALTER TABLE Speedway ADD COLUMN secPointJ3 TEXT;";
			db.execSQL(sql);
		}
		
		result = existsColumnInTable(db, "Speedway", "cameraW1");
		if(result == false) {
			String sql = "ALTER TABLE Speedway ADD COLUMN cameraW1 TEXT;";
			db.execSQL(sql);
		}
		result = existsColumnInTable(db, "Speedway", "cameraJ1");
		if(result == false) {
			String sql = "ALTER TABLE Speedway ADD COLUMN cameraJ1 TEXT;";
			db.execSQL(sql);
		}
		result = existsColumnInTable(db, "Speedway", "cameraW2");
		if(result == false) {
			String sql = "ALTER TABLE Speedway ADD COLUMN cameraW2 TEXT;";
			db.execSQL(sql);
		}
		result = existsColumnInTable(db, "Speedway", "cameraJ2");
		if(result == false) {
			String sql = "ALTER TABLE Speedway ADD COLUMN cameraJ2 TEXT;";
			db.execSQL(sql);
		}
		result = existsColumnInTable(db, "Speedway", "cameraW3");
		if(result == false) {
			String sql = "ALTER TABLE Speedway ADD COLUMN cameraW3 TEXT;";
			db.execSQL(sql);
		}
		result = existsColumnInTable(db, "Speedway", "cameraJ3");
		if(result == false) {
			String sql = "ALTER TABLE Speedway ADD COLUMN cameraJ3 TEXT;";
			db.execSQL(sql);
		}

	}

	/**
	 * Also created for older files by the step from version 5 to 6.
	 */
	private void createSectionReportTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE SectionReport ("+
						 "recordForLapsId  TEXT,"+
	                     "loginId          TEXT,"+
						 "mapId            TEXT,"+
	                     "section          TEXT,"+
						 "sectionTime      TEXT,"+
					     "totalTime        TIME"+
					 ");";
		db.execSQL(sql);
	}

	/**
	 * Adds any missing Record car columns, then writes the Personal row's brand and types into
	 * them.
	 */
	private void addRecordsColumn(SQLiteDatabase db) {
		boolean result = existsColumnInTable(db, "Record", "brand");
		if(result == false) {
			String sql = "ALTER TABLE Record ADD COLUMN brand TEXT;";
			db.execSQL(sql);
		}

		result = existsColumnInTable(db, "Record", "car_type_1");
		if(result == false) {
			String sql = "ALTER TABLE Record ADD COLUMN car_type_1 TEXT;";
			db.execSQL(sql);
		}
		result = existsColumnInTable(db, "Record", "car_type_2");

		if(result == false) {
			String sql = "ALTER TABLE Record ADD COLUMN car_type_2 TEXT;";
			db.execSQL(sql);
		}

		// Each UPDATE has no WHERE, so every existing Record row gets the same value; the values
		// are bound as arguments, not spliced into the SQL.
		IPersonalView view = new IPersonalView() {
			@Override
			public void onUpdatePersonal(IPersonalModel.Data personal) {
				String brand = personal.getBrand();
				String carType1 = personal.getCarType1();
				String carType2 = personal.getCarType2();

				String sql = "UPDATE Record SET brand=?;";
				db.execSQL(sql, new Object[]{brand});

				sql = "UPDATE Record SET car_type_1=?;";
				db.execSQL(sql, new Object[]{carType1});

				sql = "UPDATE Record SET car_type_2=?;";
				db.execSQL(sql, new Object[]{carType2});
			}
		};
		// The Personal row is read through db: another helper cannot open the file while it is
		// being upgraded. The last row wins, as in Personal.load.
		Cursor cursor = db.rawQuery("SELECT brand, car_type_1, car_type_2 FROM Personal", null);
		// With no Personal row moveToLast returns false and the new Record columns stay null.
		if(cursor.moveToLast()) {
			// The other Data arguments are null; the anonymous view reads only getBrand,
			// getCarType1 and getCarType2.
			view.onUpdatePersonal(new Personal(null).new Data(null, null, cursor.getString(0), cursor.getString(1), cursor.getString(2), null));
		}
		cursor.close();
	}

	// ### Insert test data
	private void insertRecordTestData(SQLiteDatabase db) {
		// Inserts two Record rows with the same values except canUpload, which is 1 in the first
		// and 0 in the second; brand and the car type columns are left null.
		String sql = "INSERT INTO Record (account, date_time, speedway_id, speedway_name, fastest_time, fastest_speed, isUpload, canUpload) "+
					 "VALUES("+
						 "'test123', "+
						 "'1411339380', "+
						 "'123', "+
						 "'大鵬灣賽車場', "+
						 "'1411440993', "+
						 "'150', "+
						 "0, "+
						 "1"+
					 ");";
		db.execSQL(sql);

		sql = "INSERT INTO Record (account, date_time, speedway_id, speedway_name, fastest_time, fastest_speed, isUpload, canUpload) "+
			  "VALUES("+
			      "'test123', "+
				  "'1411339380', "+
				  "'123', "+
				  "'大鵬灣賽車場', "+
				  "'1411440993', "+
				  "'150', "+
				  "0, "+
				  "0"+
			   ");";
		db.execSQL(sql);
	}

	private void insertRecordForLapsData(SQLiteDatabase db) {
		// Adds laps 1 to 3 for record_id 1, with only lap 2 marked is_fastest.
		String sql = "INSERT INTO RecordForLaps (record_id, laps, time, extra_time, is_fastest) "+
					"VALUES("+
						"1, "+
					 	"1, "+
						"'1411451161', "+
						"'1411451161', "+
						"0"+
					");";
		db.execSQL(sql);

		sql = "INSERT INTO RecordForLaps (record_id, laps, time, extra_time, is_fastest) "+
			"VALUES("+
			   "1, "+
			   "2, "+
			   "'1411461161', "+
			   "'1411451161', "+
			   "1"+
			");";
		db.execSQL(sql);

		sql = "INSERT INTO RecordForLaps (record_id, laps, time, extra_time, is_fastest) "+
			"VALUES("+
			   "1, "+
			   "3, "+
			   "'1411471161', "+
			   "'1411451161', "+
			   "0"+
			");";
		db.execSQL(sql);
	}

	/**
	 * Returns false both when the column is absent and when the query throws, for example for a
	 * missing table; the exception is only logged.
	 */
	private boolean existsColumnInTable(SQLiteDatabase db, String inTable, String columnToCheck) {
	    boolean result = false ;

	    try {
	        //Query no rows, only the column layout
	        Cursor mCursor = db.rawQuery( "SELECT * FROM " + inTable + " LIMIT 0", null );

	        //getColumnIndex gives us the index (0 to ...) of the column - otherwise we get a -1
	        if( mCursor.getColumnIndex(columnToCheck) != -1 )
	            result = true ;
	        else
	            result = false ;
	        mCursor.close();

	    } catch (Exception Exp) {
	        //Something went wrong. Missing the database? The table?
	        Log.d("... - existsColumnInTable", "When checking whether a column exists in the table, an error occurred: " + Exp.getMessage());
	    }

	    return result;
	}
}
