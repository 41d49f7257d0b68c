/*
 * Reads and writes the Run table through DBHelper. Each call that passes the presenter check opens
 * its own database and closes it before returning. load fills the inherited list and then lets the
 * base class notify the view. insert adds one row, and deleteAllTableData empties the table.
 */
package com.soldanix.itracktouge.perfection;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.soldanix.itracktouge.database.DBHelper;

public class Run extends IRunModel {

    private final String SQL;

    public Run(RunPresenter presenter) {
        super(presenter);
        // GROUP BY mapid returns one row per distinct id, so an id inserted twice is listed once.
        SQL = "SELECT mapid FROM Run GROUP BY mapid";
    }

    /**
     * Clears the list first, so repeated loads on one model list each id once.
     */
    @Override
    public boolean load() {

        // With no presenter or context there is nothing to open a database with, so the method
        // returns false and the view is not notified.
        if(mPresenter == null) {
            return false;
        } else if(mPresenter.getContext() == null){
            return false;
        }

        mRunMapIdList.clear();
        DBHelper helper = new DBHelper(mPresenter.getContext());
        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(SQL, null);
        }catch(SQLiteException e) {
            e.printStackTrace();
            // Closed here because this early return skips the close after the loop.
            db.close();
            return false;
        }

        // The loop runs at most getCount times and also stops when moveToNext fails. On an empty
        // result it reads no row.
        cursor.moveToFirst();
        for(int i = 0; i < cursor.getCount(); i++) {
            String mapId = cursor.getString(0);
            mRunMapIdList.add(mapId);
            if(!cursor.moveToNext()) break;
        }
        cursor.close();

        db.close();

        return super.load();
    }

    @Override
    public boolean insert(String mapId) {

        if(mPresenter == null) {
            return false;
        } else if(mPresenter.getContext() == null){
            return false;
        }

        DBHelper helper = new DBHelper(mPresenter.getContext());
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("mapid", mapId);
        long rowId = db.insert("Run", "", cv);

        db.close();

        // False when db.insert fails (-1), else the base class's true.
        return rowId != -1 && super.insert(mapId);

    }

    @Override
    public boolean deleteAllTableData() {
        if(mPresenter == null) {
            return false;
        } else if(mPresenter.getContext() == null){
            return false;
        }

        DBHelper helper = new DBHelper(mPresenter.getContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        // Removes every row but leaves the in-memory list alone, so the view only sees the change
        // after another load.
        db.execSQL("DELETE FROM Run");
        db.close();

        return super.deleteAllTableData();

    }


}
