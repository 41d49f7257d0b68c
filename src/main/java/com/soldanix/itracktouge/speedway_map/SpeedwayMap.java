/*
 * Reads and writes the SpeedwayMap SQLite table through DBHelper, opening and closing a database
 * on every call. load copies every pic/ver row into mDataList and then hands off to the base load,
 * which notifies the presenter. insert adds one row, and deleteAllTableData empties the table.
 * Every method returns false at once when the presenter or its Context is missing.
 */
package com.soldanix.itracktouge.speedway_map;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.soldanix.itracktouge.database.DBHelper;

import java.util.ArrayList;

public class SpeedwayMap extends ISpeedwayMapModel {
    private final String SQL_ALL_SPEEDWAY_MAP_DATA = "SELECT pic, ver FROM SpeedwayMap";

    public SpeedwayMap(SpeedwayMapPresenter presenter){
        super(presenter);

        mDataList = new ArrayList<>();
    }

    @Override
    public boolean load(){
        if(mPresenter == null || mPresenter.getContext() == null)
            return false;

        // Cleared first, so repeated loads replace the rows instead of appending to them.
        mDataList.clear();

        DBHelper dbHelper = new DBHelper(mPresenter.getContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(SQL_ALL_SPEEDWAY_MAP_DATA, null);
        } catch(SQLiteException e) {
            e.printStackTrace();
            db.close();
            // A failed query returns false before the presenter is notified, so the view keeps its
            // old list.
            return false;
        }

        // With zero rows the loop body never runs, and the empty list is still pushed to the view.
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            String pic = cursor.getString(0);
            String ver = cursor.getString(1);

            Data speedwayData = new Data(pic, ver);
            mDataList.add(speedwayData);

            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        // The base load triggers the view update, so it must come after the cursor is read and
        // closed.
        return super.load();

    }


    @Override
    public boolean insert(String pic, String ver){
        if(mPresenter == null || mPresenter.getContext() == null)
            return false;

        DBHelper dbHelper = new DBHelper(mPresenter.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("pic", pic);
        cv.put("ver", ver);
        long rowId = db.insert("SpeedwayMap", "", cv);
        db.close();

        // SQLiteDatabase.insert returns -1 on failure. The base insert always returns true, so the
        // result is just whether the row was written.
        return rowId != -1 && super.insert(pic, ver);
    }

    @Override
    public boolean deleteAllTableData(){
        if(mPresenter == null || mPresenter.getContext() == null)
            return false;

        DBHelper dbHelper = new DBHelper(mPresenter.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "DELETE FROM SpeedwayMap";
        db.execSQL(sql);
        db.close();

        return super.deleteAllTableData();
    }
}
