/*
 * Reads and writes the Record table through a new DBHelper built from the presenter's Context,
 * opening and closing the database inside every method. Each method first returns false if the
 * presenter or its Context is missing, then runs its SQL, then ends with the base-class call. For
 * the two load methods that call notifies the view through the presenter. Loaded rows become Data
 * objects kept in mRecordList or mRecord until the next load.
 */
package com.soldanix.itracktouge.records;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.soldanix.itracktouge.database.DBHelper;

import java.util.ArrayList;

public class Record extends IRecordModel {

    /**
     * The column order fixes the cursor indexes 0 to 10 read in load(String); the newest records
     * come first.
     */
    private final String SQL_ALL_RECORD_DATA = "SELECT " +
            "id, " +
            "date_time, " +
            "speedway_id, " +
            "speedway_name, " +
            "fastest_time, " +
            "fastest_speed, " +
            "isUpload, " +
            "canUpload, " +
            "brand, " +
            "car_type_1, " +
            "car_type_2 " +
            "FROM Record WHERE account=? ORDER BY date_time DESC";
    private final String SQL_RECORD_DATA = "SELECT " +
            "id, " +
            "date_time, " +
            "speedway_id, " +
            "speedway_name, " +
            "fastest_time, " +
            "fastest_speed, " +
            "isUpload, " +
            "canUpload, " +
            "brand, " +
            "car_type_1, " +
            "car_type_2 " +
            "FROM Record WHERE id = ?";

    public Record(RecordPresenter presenter) {
        super(presenter);
        // Created once here so load(String) can clear and refill the same list object.
        mRecordList = new ArrayList<Data>();
    }

    @Override
    public boolean load(String account) {

        if (mPresenter == null) {
            return false;
        }

        if (mPresenter.getContext() == null) {
            return false;
        }

        // Cleared before querying, so a failed query leaves the list empty instead of holding the
        // previous account's rows.
        mRecordList.clear();

        DBHelper helper = new DBHelper(mPresenter.getContext());
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = null;
        try{
            c = db.rawQuery(SQL_ALL_RECORD_DATA, new String[]{account});
        }catch(SQLiteException se) {
            se.printStackTrace();
            db.close();
            return false;
        }
        // On an empty result getCount() is 0, so the loop body never runs and the view receives an
        // empty list.
        c.moveToFirst();
        for(int i = 0; i < c.getCount(); i++) {
            int id = c.getInt(0);
            long dateTime = c.getLong(1);
            String speedwayId = c.getString(2);
            String speedwayName = c.getString(3);
            String fastestTime = c.getString(4);
            String fastestSpeed = c.getString(5);
            // Flags are stored as integers and only 1 counts as true, so 0 or a null column reads
            // as false.
            boolean isUpload = c.getInt(6) == 1;
            boolean canUpload = c.getInt(7) == 1;
            String brand = c.getString(8);
            String carType1 = c.getString(9);
            String carType2 = c.getString(10);

            Data data = new Data(id,
                    dateTime,
                    speedwayId,
                    speedwayName,
                    fastestTime,
                    fastestSpeed,
                    isUpload,
                    canUpload,
                    brand,
                    carType1,
                    carType2);
            mRecordList.add(data);
            c.moveToNext();
        }
        c.close();
        db.close();

        // Notifying after the cursor and database are closed means the view always sees the
        // finished list.
        return super.load(account);
    }

    @Override
    public boolean load(int recordId) {

        if (mPresenter == null) {
            return false;
        }

        if (mPresenter.getContext() == null) {
            return false;
        }

        // Reset first, so if no row has this id the view receives null.
        mRecord = null;

        DBHelper helper = new DBHelper(mPresenter.getContext());
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = null;
        try{
            // The int id is bound to the ? placeholder as its decimal text.
            c = db.rawQuery(SQL_RECORD_DATA, new String[]{recordId + ""});
        }catch(SQLiteException se) {
            se.printStackTrace();
            db.close();
            return false;
        }
        c.moveToFirst();
        // Each row read replaces mRecord, so the view gets the last row of the result.
        for(int i = 0; i < c.getCount(); i++) {
            int id = c.getInt(0);
            long dateTime = c.getLong(1);
            String speedwayId = c.getString(2);
            String speedwayName = c.getString(3);
            String fastestTime = c.getString(4);
            String fastestSpeed = c.getString(5);
            boolean isUpload = c.getInt(6) == 1;
            boolean canUpload = c.getInt(7) == 1;
            String brand = c.getString(8);
            String carType1 = c.getString(9);
            String carType2 = c.getString(10);

            mRecord = new Data(id,
                    dateTime,
                    speedwayId,
                    speedwayName,
                    fastestTime,
                    fastestSpeed,
                    isUpload,
                    canUpload,
                    brand,
                    carType1,
                    carType2);
            c.moveToNext();
        }
        c.close();
        db.close();

        return super.load(recordId);
    }

    @Override
    public boolean insert(String account, long dateTime, String speedwayId, String speedwayName, String fastestTime, String fastestSpeed, boolean isUpload,boolean canUpload, String brand, String carType1, String carType2) {

        if (mPresenter == null) {
            return false;
        }

        if (mPresenter.getContext() == null) {
            return false;
        }

        DBHelper helper = new DBHelper(mPresenter.getContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("account", account);
        cv.put("date_time", dateTime);
        cv.put("speedway_id", speedwayId);
        cv.put("speedway_name", speedwayName);
        cv.put("fastest_time", fastestTime);
        cv.put("fastest_speed", fastestSpeed);
        cv.put("isUpload", isUpload);
        cv.put("canUpload", canUpload);
        cv.put("brand", brand);
        cv.put("car_type_1", carType1);
        cv.put("car_type_2", carType2);

        // SQLiteDatabase.insert returns the new row id, or -1 on failure; RecordPresenter.insert
        // returns the value kept here.
        mRecordId = db.insert("Record", "", cv);
        db.close();

        // Short-circuits, so the base insert runs only when the row was written.
        return mRecordId != -1 && super.insert(account, dateTime, speedwayId, speedwayName, fastestTime, fastestSpeed, isUpload, canUpload, brand, carType1, carType2);
    }

    @Override
    public boolean delete(int id) {

        if (mPresenter == null) {
            return false;
        }

        if (mPresenter.getContext() == null) {
            return false;
        }
        DBHelper helper = new DBHelper(mPresenter.getContext());
        SQLiteDatabase db = helper.getWritableDatabase();

        // The id is an int, so concatenating it yields a plain numeric condition.
        db.delete("Record", "id=" + id, null);
        // The laps' section rows go first: a lap's id is its ROWID, which SQLite hands out again.
        db.delete("SectionReport", "recordForLapsId IN (SELECT ROWID FROM RecordForLaps WHERE record_id = ?)",
                new String[] { String.valueOf(id) });
        // RecordForLaps rows go last because the subquery above finds the section rows through
        // them; removing these first would leave those section rows unmatched.
        db.delete("RecordForLaps", "record_id=" + id, null);
        db.close();

        // None of the delete results are checked, so past the context checks this always returns
        // true.
        return super.delete(id);
    }

    @Override
    public boolean updateUploadStatus(int id) {
        if (mPresenter == null) {
            return false;
        }

        if (mPresenter.getContext() == null) {
            return false;
        }
        DBHelper helper = new DBHelper(mPresenter.getContext());
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Sets the flag to 1, which load() then reads back as uploaded; canUpload is left as it
        // was.
        values.put("isUpload","1");
        db.update("Record", values, "id=" + id, null);
        db.close();

        return super.updateUploadStatus(id);
    }
}
