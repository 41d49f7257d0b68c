/*
 * Stores and queries SectionReport rows, one row per section of a lap, tagged with lap id, login
 * and map. loadFastTime fills a map with the sections of the lowest total time, and
 * loadRecordContent fills a list of lap section times. Each method opens a new DBHelper with the
 * presenter's Context and closes the database before returning. The loads then call the base
 * method that notifies the view, and every method returns false if the presenter or its Context is
 * missing.
 */
package com.soldanix.itracktouge.section_report;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.soldanix.itracktouge.database.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class SectionReport extends ISectionReportModel {

    public SectionReport(SectionReportPresenter presenter) {
        super(presenter);
        mDatas = new HashMap<>();
        mRecordDatas = new ArrayList<>();
    }

    @Override
    public boolean loadFastTime(String loginId, String mapId) {
        if (mPresenter == null) {
            return false;
        }

        if (mPresenter.getContext() == null) {
            return false;
        }

        // Cleared first, so a failed query or empty result leaves no sections from an earlier
        // call.
        mDatas.clear();

        DBHelper helper = new DBHelper(mPresenter.getContext());
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = null;
        // The subquery finds the smallest totalTime for this login and map, and the outer query
        // returns every section row with that total. Example: rows (lap 3, section 1, 20, 95),
        // (lap 3, section 2, 30, 95) and (lap 5, section 1, 18, 100) give the map 1 to (20, 95)
        // and 2 to (30, 95).
        String sql = "SELECT section, sectionTime, totalTime FROM SectionReport WHERE loginId=?" +
                " AND mapId=? AND totalTime = (SELECT MIN(totalTime) FROM SectionReport WHERE loginId=?" +
                " AND mapId=?);";
        // String.valueOf keeps null ids matching the text "null" instead of failing the bind
        String[] args = new String[]{String.valueOf(loginId), String.valueOf(mapId),
                String.valueOf(loginId), String.valueOf(mapId)};
        try{
            c = db.rawQuery(sql, args);
        }catch(SQLiteException se) {
            se.printStackTrace();
            db.close();
            return false;
        }
        c.moveToFirst();
        for(int i = 0; i < c.getCount(); i++) {
            int section = c.getInt(0);
            long sectionTime = c.getLong(1);
            long totalTime = c.getLong(2);

            Data data = new Data(sectionTime, totalTime);
            // If two laps tie on the lowest total, the later row for a section replaces the
            // earlier one.
            mDatas.put(section, data);
            c.moveToNext();
        }
        c.close();
        db.close();

        return super.loadFastTime(loginId, mapId);
    }

    @Override
    public boolean insertFastTime(String recordForLapsId, String loginId, String mapId, String section, String sectionTime, String totalTime) {

        if (mPresenter == null) {
            return false;
        }

        if (mPresenter.getContext() == null) {
            return false;
        }

        DBHelper helper = new DBHelper(mPresenter.getContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("recordForLapsId", recordForLapsId);
        cv.put("loginId", loginId);
        cv.put("mapId", mapId);
        cv.put("section", section);
        cv.put("sectionTime", sectionTime);
        cv.put("totalTime", totalTime);

        // The insert result is not checked, so past the context checks this returns true even if
        // no row was written.
        db.insert("SectionReport", "", cv);
        db.close();

        return super.insertFastTime(recordForLapsId, loginId, mapId, section, sectionTime, totalTime);
    }

    @Override
    public boolean loadRecordContent(String recordForLapsIds, String loginId, String mapId) {
        if (mPresenter == null) {
            return false;
        }

        if (mPresenter.getContext() == null) {
            return false;
        }

        mRecordDatas.clear();

        DBHelper helper = new DBHelper(mPresenter.getContext());
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = null;
        String sql;
        // A null condition selects every lap for this login and map.
        if (recordForLapsIds == null) {
            sql = "SELECT recordForLapsId, section, sectionTime FROM SectionReport " +
                    "WHERE loginId = ? AND mapId = ? ORDER BY recordForLapsId, section";
        } else {
            // recordForLapsIds is a ready-made SQL condition
            sql = "SELECT recordForLapsId, section, sectionTime FROM SectionReport " +
                    "WHERE " + recordForLapsIds + " AND loginId = ? AND mapId = ? ORDER BY recordForLapsId, section";
        }
        Log.e("SectionReport", "sql => " + sql);
        try{
            c = db.rawQuery(sql, new String[]{String.valueOf(loginId), String.valueOf(mapId)});
        }catch(SQLiteException se) {
            se.printStackTrace();
            db.close();
            return false;
        }
        // Rows arrive sorted by lap id and then section, so each lap's sections sit together in
        // order, e.g. (3,1), (3,2), (5,1).
        c.moveToFirst();
        for(int i = 0; i < c.getCount(); i++) {
            int recordForLapsId = c.getInt(0);
            int section = c.getInt(1);
            long time = c.getLong(2);

            RecordLpasSectionData data = new RecordLpasSectionData(recordForLapsId, section, time);
            mRecordDatas.add(data);
            c.moveToNext();
        }
        c.close();
        db.close();

        return super.loadRecordContent(recordForLapsIds, loginId, mapId);
    }

    @Override
    public boolean deleteAllTableData() {
        if (mPresenter == null) {
            return false;
        }

        if (mPresenter.getContext() == null) {
            return false;
        }

        DBHelper helper = new DBHelper(mPresenter.getContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        // Removes every row, for all logins and maps.
        db.execSQL("DELETE FROM SectionReport");
        db.close();

        return super.deleteAllTableData();
    }
}
