/*
 * SQLite-backed speedway model that reads and writes the `Speedway` table through `DBHelper`,
 * using the presenter's `Context`. Each operation returns `false` when the presenter or its
 * `Context` is missing. Otherwise it opens a fresh database, does its work, closes the database
 * and returns the base method's result. For the loads, that base call makes the presenter push
 * `mDataList` to the view; for the writes, it simply yields `true`. Both loads clear `mDataList`
 * before refilling it, so the list only ever holds the rows of the latest query.
 */
package com.soldanix.itracktouge.speedway;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.soldanix.itracktouge.database.DBHelper;

import java.util.ArrayList;

public class Speedway extends ISpeedwayModel{
    /**
     * The cursor is read by position, so indices 0 to 23 follow this column order. Adding or
     * reordering a column means shifting every `getX` index in both load methods.
     */
    final private String SQL_ALL_SPEEDWAY_DATA = "SELECT id, stat, name, info, lap_time_check, lap_j_start, lap_w_start, lap_j_end, lap_w_end, lap_j_m, lap_w_m, " +
            "reportcode, secPointW1, secPointJ1, secPointW2, secPointJ2, secPointW3, secPointJ3, cameraW1, cameraJ1, cameraW2, " +
            "cameraJ2, cameraW3, cameraJ3 " +
            "FROM Speedway";

    /**
     * Same column list, filtered by a bound id parameter. The result holds however many rows carry
     * that id, which may be none.
     */
    final private String SQL_SPEEDWAY_DATA = "SELECT id, stat, name, info, lap_time_check, lap_j_start, lap_w_start, lap_j_end, lap_w_end, lap_j_m, lap_w_m, " +
            "reportcode, secPointW1, secPointJ1, secPointW2, secPointJ2, secPointW3, secPointJ3, cameraW1, cameraJ1, cameraW2, " +
            "cameraJ2, cameraW3, cameraJ3 " +
            "FROM Speedway WHERE id=?";

    /**
     * The list is created here so that both loads can clear it without a `null` check.
     */
    public Speedway(SpeedwayPresenter presenter) {
        super(presenter);
        mDataList = new ArrayList<Data>();
    }

    @Override
    public boolean load(){
        // Without a presenter there is neither a `Context` nor a callback target, so the method
        // gives up and leaves the list untouched.
        if(mPresenter == null){
            return false;
        }

        Context context = mPresenter.getContext();
        if(context == null){
            return false;
        }

        // The list is cleared before querying, so a failed query leaves it empty and returns
        // `false` without notifying the presenter.
        mDataList.clear();

        // A new helper and connection are made on every call; they are closed either in the catch
        // block or after the loop.
        SQLiteDatabase speedwayDB = new DBHelper(context).getReadableDatabase();
        Cursor speedwayCursor = null;
        try {
            // The `null` argument is correct because `SQL_ALL_SPEEDWAY_DATA` has no placeholders.
            speedwayCursor = speedwayDB.rawQuery(SQL_ALL_SPEEDWAY_DATA, null);
        }catch(SQLiteException e){
            e.printStackTrace();
            speedwayDB.close();
            return false;
        }

        // On an empty result `getCount()` is 0, so the loop body never runs. The list stays empty
        // and the view is still notified with it.
        speedwayCursor.moveToFirst();

        // The loop is bounded by `getCount()` rather than by `moveToNext`'s result; each pass
        // reads the current row and then advances.
        for(int i = 0; i < speedwayCursor.getCount(); ++i){
            String id = speedwayCursor.getString(0);
            // `insert` stores every value as a string, so these typed reads rely on SQLite's own
            // text-to-number conversion.
            int stat = speedwayCursor.getInt(1);
            String name = speedwayCursor.getString(2);
            String info = speedwayCursor.getString(3);
            String laptimecheck = speedwayCursor.getString(4);

            double lapjstart = speedwayCursor.getDouble(5);
            double lapwstart = speedwayCursor.getDouble(6);
            double lapjend = speedwayCursor.getDouble(7);
            double lapwend = speedwayCursor.getDouble(8);
            double lapjm = speedwayCursor.getDouble(9);
            double lapwm = speedwayCursor.getDouble(10);
            String reportCode = speedwayCursor.getString(11);

            double
            secpointw1 = speedwayCursor.getDouble(12);
            double secpointj1 = speedwayCursor.getDouble(13);
            double secpointw2= speedwayCursor.getDouble(14);
            double secpointj2 = speedwayCursor.getDouble(15);
            double secpointw3= speedwayCursor.getDouble(16);
            double secpointj3 = speedwayCursor.getDouble(17);
            double cameraw1 = speedwayCursor.getDouble(18);
            double cameraj1 = speedwayCursor.getDouble(19);
            double cameraw2 = speedwayCursor.getDouble(20);
            double cameraj2 = speedwayCursor.getDouble(21);
            double cameraw3 = speedwayCursor.getDouble(22);
            double cameraj3 = speedwayCursor.getDouble(23);

            Data speedwayData = new Data(id, stat, name, info, laptimecheck, lapjstart, lapwstart, lapjend, lapwend, lapjm, lapwm, reportCode,
                    secpointw1, secpointj1, secpointw2, secpointj2, secpointw3, secpointj3, cameraw1, cameraj1, cameraw2, cameraj2,
                    cameraw3, cameraj3);
            mDataList.add(speedwayData);
            speedwayCursor.moveToNext();
        }

        speedwayCursor.close();
        speedwayDB.close();

        // The base `load` triggers `onUpdateData`, which passes this now-filled list to the view
        // and returns `true`.
        return super.load();
    }

    @Override
    public boolean load(String speedwayId){
        if(mPresenter == null){
            return false;
        }

        Context context = mPresenter.getContext();
        if(context == null){
            return false;
        }

        mDataList.clear();

        SQLiteDatabase speedwayDB = new DBHelper(context).getReadableDatabase();
        Cursor speedwayCursor = null;
        try {
            // Concatenating with `""` turns a `null` id into the text "null", so the query binds
            // that string instead of failing on a `null` argument.
            speedwayCursor = speedwayDB.rawQuery(SQL_SPEEDWAY_DATA, new String[]{(speedwayId+"")});
        }catch(SQLiteException e){
            e.printStackTrace();
            speedwayDB.close();
            return false;
        }

        speedwayCursor.moveToFirst();

        for(int i = 0; i < speedwayCursor.getCount(); ++i){
            // Column 0 is never read. Each `Data` takes the `speedwayId` argument instead, which
            // is the value the `WHERE` clause matched.
            int stat = speedwayCursor.getInt(1);
            String name = speedwayCursor.getString(2);
            String info = speedwayCursor.getString(3);
            String laptimecheck = speedwayCursor.getString(4);

            double lapjstart = speedwayCursor.getDouble(5);
            double lapwstart = speedwayCursor.getDouble(6);
            double lapjend = speedwayCursor.getDouble(7);
            double lapwend = speedwayCursor.getDouble(8);
            double lapjm = speedwayCursor.getDouble(9);
            double lapwm = speedwayCursor.getDouble(10);
            String reportCode = speedwayCursor.getString(11);

            double
                    secpointw1 = speedwayCursor.getDouble(12);
            double secpointj1 = speedwayCursor.getDouble(13);
            double secpointw2= speedwayCursor.getDouble(14);
            double secpointj2 = speedwayCursor.getDouble(15);
            double secpointw3= speedwayCursor.getDouble(16);
            double secpointj3 = speedwayCursor.getDouble(17);
            double cameraw1 = speedwayCursor.getDouble(18);
            double cameraj1 = speedwayCursor.getDouble(19);
            double cameraw2 = speedwayCursor.getDouble(20);
            double cameraj2 = speedwayCursor.getDouble(21);
            double cameraw3 = speedwayCursor.getDouble(22);
            double cameraj3 = speedwayCursor.getDouble(23);

            Data speedwayData = new Data(speedwayId, stat, name, info, laptimecheck, lapjstart, lapwstart, lapjend, lapwend, lapjm, lapwm, reportCode,
                    secpointw1, secpointj1, secpointw2, secpointj2, secpointw3, secpointj3, cameraw1, cameraj1, cameraw2, cameraj2,
                    cameraw3, cameraj3);
            mDataList.add(speedwayData);
            speedwayCursor.moveToNext();
        }

        speedwayCursor.close();
        speedwayDB.close();

        return super.load();
    }

    @Override
    public boolean insert(String speedwayId, String stat, String speedwayName, String speedwayInfo, String laptimecheck, String lapjstart, String lapwstart, String lapjend, String lapwend, String lapjm, String lapwm, String reportcode, String secpointw1, String secpointj1, String secpointw2, String secpointj2, String secpointw3, String secpointj3, String cameraw1, String cameraj1, String cameraw2, String cameraj2, String cameraw3, String cameraj3){
        if(mPresenter == null){
            return false;
        }

        Context context = mPresenter.getContext();
        if(context == null){
            return false;
        }

        // Every value is passed as a `String`; the stored type depends on how the table's columns
        // are declared.
        SQLiteDatabase speedwayDB = new DBHelper(context).getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("id", speedwayId);
        cv.put("stat", stat);
        cv.put("name", speedwayName);
        cv.put("info", speedwayInfo);
        cv.put("lap_time_check", laptimecheck);
        cv.put("lap_j_start", lapjstart);
        cv.put("lap_w_start", lapwstart);
        cv.put("lap_j_end", lapjend);
        cv.put("lap_w_end", lapwend);
        cv.put("lap_j_m", lapjm);
        cv.put("lap_w_m", lapwm);
        cv.put("reportcode", reportcode);
        cv.put("secPointW1", secpointw1);
        cv.put("secPointJ1", secpointj1);
        cv.put("secPointW2", secpointw2);
        cv.put("secPointJ2", secpointj2);
        cv.put("secPointW3", secpointw3);
        cv.put("secPointJ3", secpointj3);
        cv.put("cameraW1", cameraw1);
        cv.put("cameraJ1", cameraj1);
        cv.put("cameraW2", cameraw2);
        cv.put("cameraJ2", cameraj2);
        cv.put("cameraW3", cameraw3);
        cv.put("cameraJ3", cameraj3);

        // The "" is the null-column hack. insert returns the row id, or -1 on failure, which
        // makes the result false.
        long rowId = speedwayDB.insert("Speedway", "", cv);

        // Closed before the result is evaluated, so the connection is released whether or not the
        // insert succeeded.
        speedwayDB.close();

        // Because the base `insert` always returns `true`, the result equals whether the row was
        // inserted. The data list is not reloaded, so the view only sees the new row after a later
        // `load`.
        return rowId != -1 && super.insert(speedwayId, stat, speedwayName, speedwayInfo, laptimecheck, lapjstart, lapwstart, lapjend, lapwend, lapjm, lapwm, reportcode,
                secpointw1, secpointj1, secpointw2, secpointj2, secpointw3, secpointj3, cameraw1, cameraj1, cameraw2, cameraj2,
                cameraw3, cameraj3);
    }

    @Override
    public boolean updateTestData(String speedwayId, String lapjstart, String lapwstart, String lapjend, String lapwend){
        if(mPresenter == null){
            return false;
        }

        Context context = mPresenter.getContext();
        if(context == null){
            return false;
        }

        SQLiteDatabase speedwayDB = new DBHelper(context).getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("lap_j_start", lapjstart);
        values.put("lap_w_start", lapwstart);
        values.put("lap_j_end", lapjend);
        values.put("lap_w_end", lapwend);

        speedwayDB.update("Speedway", values, "id=?", new String[]{(speedwayId+"")});
        speedwayDB.close();

        return super.updateTestData(speedwayId, lapjstart, lapwstart, lapjend, lapwend);
    }

    @Override
    public boolean deleteAllTableData(){
        if(mPresenter == null){
            return  false;
        }

        Context context = mPresenter.getContext();
        if(context == null){
            return false;
        }

        SQLiteDatabase speedwayDB = new DBHelper(context).getWritableDatabase();
        speedwayDB.execSQL("DELETE FROM Speedway");
        speedwayDB.close();

        return super.deleteAllTableData();
    }
}
