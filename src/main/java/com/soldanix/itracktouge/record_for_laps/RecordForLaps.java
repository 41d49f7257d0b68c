/*
 * Reads and writes lap rows in the RecordForLaps table through DBHelper, opening and closing a
 * database per call. load puts one record's rows, sorted by laps, into the inherited list and then
 * notifies the view through the base class. insert stores one lap and returns its row id.
 */
package com.soldanix.itracktouge.record_for_laps;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.soldanix.itracktouge.database.DBHelper;

import java.util.ArrayList;

public class RecordForLaps extends IRecordForLapsModel {

    private final String SQL_RECORD_FOR_LAPS_DATA;

    public RecordForLaps(RecordForLapsPresenter presenter) {
        super(presenter);

        // ROWID gives each Data a unique id, and the record id arrives as the bound parameter.
        SQL_RECORD_FOR_LAPS_DATA = "SELECT ROWID, laps, time, extra_time, is_fastest FROM RecordForLaps" +
                " WHERE record_id = ?" +
                " ORDER BY laps";
        mRecordForLapsList = new ArrayList<>();
    }

    @Override
    public boolean load(int id) {

        if(mPresenter == null) {
            return false;
        } else if(mPresenter.getContext() == null){
            return false;
        }

        // Cleared before querying, so a failed query leaves the list empty and returns false
        // without a view update.
        mRecordForLapsList.clear();
        DBHelper helper = new DBHelper(mPresenter.getContext());
        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = null;
        try {
            // id + "" turns the int into the string form that rawQuery arguments take.
            cursor = db.rawQuery(SQL_RECORD_FOR_LAPS_DATA, new String[] { id + "" });
        }catch(SQLiteException e) {
            e.printStackTrace();
            Log.e("record for laps", "e => " + e.getMessage());
            db.close();
            return false;
        }

        cursor.moveToFirst();
        for(int i = 0; i < cursor.getCount(); i++) {
            int rowId = cursor.getInt(0);
            // laps is written as an int but read back as text, so Data holds it as a string.
            String laps = cursor.getString(1);
            String time = cursor.getString(2);
            String extraTime = cursor.getString(3);
            // Only a stored 1 counts as fastest, matching the 1 or 0 that insert writes.
            boolean isFastest = cursor.getInt(4) == 1;

            Data data = new Data(rowId, laps, time, extraTime, isFastest);
            mRecordForLapsList.add(data);

            if(!cursor.moveToNext()) break;

        }
        cursor.close();
        db.close();

        return super.load(id);

    }

    @Override
    public long insert(int recordId, int laps, String time, String extraTime, boolean isFastest) {

        if(mPresenter == null) {
            return -1;
        } else if(mPresenter.getContext() == null){
            return -1;
        }

        DBHelper helper = new DBHelper(mPresenter.getContext());
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("record_id", recordId);
        cv.put("laps", laps);
        cv.put("time", time);
        cv.put("extra_time", extraTime);
        if(isFastest) {
            cv.put("is_fastest", 1);
        } else {
            cv.put("is_fastest", 0);
        }

        // Returns the new row id, or -1 when db.insert fails, and closes the database on both
        // paths.
        long result = db.insert("RecordForLaps", "", cv);
        if(result == -1) {
            db.close();
            return -1;
        } else {
            db.close();
        }

        return result;
    }
}
