/*
 * Builds databases in the schemas of earlier versions at the path DBHelper uses, then opens them
 * through the app's presenters and DBHelper so the upgrade runs on first use. The checks cover
 * data carried forward (records, laps, speedways), car fields copied from Personal into records,
 * and the tables and columns that later versions add. Each test writes its own old file before any
 * helper opens it.
 */
package com.soldanix.itracktouge.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldanix.itracktouge.advertising.AdvertisingPresenter;
import com.soldanix.itracktouge.perfection.RunPresenter;
import com.soldanix.itracktouge.records.IRecordModel;
import com.soldanix.itracktouge.records.IRecordView;
import com.soldanix.itracktouge.records.RecordPresenter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import testsupport.AppTest;

public class DBHelperUpgradeTest extends AppTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void version5UpgradedTo6FillsItsRecordsCarFromPersonalAndKeepsItsData() {
		SQLiteDatabase old = oldDatabase(5);
		// Personal's columns are account, nick name, brand, two car-type fields and login time;
		// the upgrade is expected to copy the three car fields into every record of that account.
		old.execSQL("INSERT INTO Personal VALUES ('racer', 'Racer', 'Mazda', 'MX-5', '0', '2024-01-01 10:00:00')");
		old.execSQL("INSERT INTO Record (account, date_time, speedway_id, speedway_name, fastest_time, fastest_speed, isUpload, canUpload) VALUES ('racer', 1000, '1001', 'A', '01:02.003', '88', 0, 1)");
		old.execSQL("INSERT INTO Record (account, date_time, speedway_id, speedway_name, fastest_time, fastest_speed, isUpload, canUpload) VALUES ('racer', 2000, '2001', 'B', '02:00.500', '70', 1, 0)");
		// record_id 1 is the first Record row, since AUTOINCREMENT numbers the first insert 1.
		old.execSQL("INSERT INTO RecordForLaps VALUES (1, 1, '01:02.003', '00:00.000', 1)");
		old.execSQL("INSERT INTO Speedway (id, stat, name) VALUES (1001, 0, 'A')");
		// Closing releases the file before DBHelper opens it and upgrades it.
		old.close();

		List<IRecordModel.Data> records = new ArrayList<>();
		new RecordPresenter(mContext, new IRecordView() {
			public void onUpdateRecordList(ArrayList<IRecordModel.Data> list) {
				records.addAll(list);
			}

			public void onUpdateRecord(IRecordModel.Data data) {
			}
		}).load("racer");
		assertEquals(2, records.size());
		for (IRecordModel.Data record : records) {
			assertEquals("Mazda MX-5 0", record.getBrand() + " " + record.getCarType1() + " " + record.getCarType2());
		}
		// The assertions expect the record dated 2000 first and the one dated 1000 second.
		assertEquals("01:02.003", records.get(1).getFastestTime());
		assertTrue(records.get(0).isUpload());

		SQLiteDatabase db = new DBHelper(mContext).getReadableDatabase();
		assertEquals(6, db.getVersion());
		assertEquals(1, count(db, "SELECT * FROM RecordForLaps WHERE record_id = 1 AND is_fastest = 1"));
		// Columns added by the upgrade read as NULL on old rows.
		assertEquals(1, count(db, "SELECT * FROM Speedway WHERE name = 'A' AND reportcode IS NULL AND cameraJ3 IS NULL"));
		// rawQuery throws on a missing table, so a zero count shows that SectionReport was
		// created.
		assertEquals(0, count(db, "SELECT * FROM SectionReport"));
		assertTrue(new RunPresenter(mContext).insert("1001"));
	}

	@Test
	public void version1GetsTheLaterTablesAndColumns() {
		// Version 1 has only the five base tables, so every later table and column must come from
		// the upgrade.
		oldDatabase(1).close();
		boolean[] found = {false};
		AdvertisingPresenter ads = new AdvertisingPresenter(mContext, data -> found[0] = "Toyota".equals(data.getBrand()));
		assertTrue(ads.insert("10", "ad", "1", "http://a.example", "0", "1001", "Toyota"));
		ads.load("10");
		assertTrue(found[0]);
		SQLiteDatabase db = new DBHelper(mContext).getReadableDatabase();
		assertEquals(0, count(db, "SELECT * FROM SpeedwayMap"));
		// Record is empty here; the query only proves that the brand column exists.
		assertEquals(0, count(db, "SELECT * FROM Record WHERE brand IS NOT NULL"));
	}

	/** The database as DBHelper's versions up to this one made it (the tables of onCreate, less what onUpgrade adds later). */
	private SQLiteDatabase oldDatabase(int version) {
		File file = mContext.getDatabasePath(DBHelper.getDBName());
		// A fresh sandbox may lack the databases directory, which openOrCreateDatabase does not
		// create.
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE Record (id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT, date_time INTEGER, speedway_id TEXT,"
				+ " speedway_name TEXT, fastest_time TEXT, fastest_speed TEXT, isUpload BOOLEAN, canUpload BOOLEAN)");
		db.execSQL("CREATE TABLE RecordForLaps (record_id INTEGER, laps INT, time TEXT, extra_time TEXT, is_fastest BOOLEAN)");
		db.execSQL("CREATE TABLE CarInfo (id INTEGER PRIMARY KEY AUTOINCREMENT, brand TEXT, car_type_1 TEXT, car_type_2 TEXT)");
		db.execSQL("CREATE TABLE Personal (account TEXT, nick_name TEXT, brand TEXT, car_type_1 TEXT, car_type_2 TEXT, logintime TEXT)");
		db.execSQL("CREATE TABLE Speedway (id INTENT, stat INTENT, name TEXT, info TEXT, lap_time_check TEXT, lap_j_start TEXT,"
				+ " lap_w_start TEXT, lap_j_end TEXT, lap_w_end TEXT, lap_j_m TEXT, lap_w_m TEXT)");
		if (version >= 2) {
			db.execSQL("CREATE TABLE SpeedwayMap (pic TEXT, ver TEXT)");
		}
		if (version >= 3) {
			db.execSQL("CREATE TABLE Advertising (location TEXT, adpic TEXT, adver TEXT, adurl TEXT, adphone TEXT"
					+ (version >= 4 ? ", mapid TEXT" : "") + (version >= 5 ? ", brand TEXT" : "") + ")");
		}
		db.setVersion(version);
		return db;
	}

	private static int count(SQLiteDatabase db, String sql) {
		// try-with-resources closes the cursor even when the count fails.
		try (Cursor c = db.rawQuery(sql, null)) {
			return c.getCount();
		}
	}
}
