/*
 * Stores advertising rows in the local Advertising table through DBHelper and reads back the entry
 * for one location. Each method checks that the presenter and its Context exist, opens its own
 * database and closes it before deferring to the base class. For load, that base call pushes the
 * result to the presenter's view, so the row must be read first.
 */
package com.soldanix.itracktouge.advertising;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.soldanix.itracktouge.database.DBHelper;

public class Advertising extends IAdvertisingModel {
    /**
     * The placeholder is bound to the location argument, so only rows with that exact location are
     * returned; adver is not selected because Data has no field for it.
     */
    private final String SQL_ADVERTISING_DATA = "SELECT adpic, adurl, adphone, mapid, brand FROM Advertising WHERE location=?";

    public Advertising(AdvertisingPresenter presenter) {
        super(presenter);
    }

    @Override
    public boolean load(String location) {
        if(mPresenter == null) return false;
        if(mPresenter.getContext() == null) return false;

        // Cleared first so a location with no rows reports null to the view instead of the entry
        // from an earlier load.
        mAdvertising=null;
        DBHelper dbHelper = new DBHelper(mPresenter.getContext());
        SQLiteDatabase db=dbHelper.getReadableDatabase();
        Cursor c=null;
        try {
            // On a query error the database is closed and false is returned without notifying the
            // view.
            c=db.rawQuery(SQL_ADVERTISING_DATA, new String[]{location});
        } catch(SQLiteException e){
            e.printStackTrace();
            db.close();
            return false;
        }
        int adpicNo=c.getColumnIndex("adpic");
        int adurlNo=c.getColumnIndex("adurl");
        int adphoneNo=c.getColumnIndex("adphone");
        int mapidNo=c.getColumnIndex("mapid");
        int brandNo=c.getColumnIndex("brand");
        // Each row overwrites mAdvertising, so with several matches only the last is kept; with
        // zero rows the loop body never runs.
        c.moveToFirst();
        for(int i=0;i<c.getCount();i++) {
            String adPic = c.getString(adpicNo);
            String adUrl =c.getString(adurlNo);
            String adPhone=c.getString(adphoneNo);
            String mapId =c.getString(mapidNo);
            String brand=c.getString(brandNo);
            Log.e("Advertising", "load pic => " +adPic);
            Log.e("Advertising", "load url => " + adUrl);
            Log.e("Advertising", "load phone => " + adPhone);
            Log.e("Advertising", "load mapId => " + mapId);
            Log.e("Advertising", "load brand => " + brand);
            mAdvertising = new Data(location, adPic, adUrl, adPhone, mapId, brand);
            c.moveToNext();
        }
        c.close();
        db.close();

        // The base load calls the presenter, which hands getAdvertising() to the view, then
        // returns true.
        return super.load(location);
    }
    @Override
    public boolean insert(String location, String adPic, String adVer, String adUrl, String adPhone, String mapId, String brand) {
        if(mPresenter == null) return false;
        if(mPresenter.getContext() == null) return false;

        DBHelper dbHelper=new DBHelper(mPresenter.getContext());
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        ContentValues cv=new ContentValues();
        cv.put("location", location);
        cv.put("adpic", adPic);
        cv.put("adver", adVer);
        cv.put("adurl", adUrl);
        cv.put("adphone", adPhone);
        cv.put("mapid", mapId);
        cv.put("brand", brand);
        Log.e("Advertising", "insert location => " + location );
        Log.e("Advertising", "insert adpic => " + adPic );
        Log.e("Advertising", "insert adver => " + adVer );
        Log.e("Advertising", "insert adurl => " + adUrl );
        Log.e("Advertising", "insert adphone => " + adPhone );
        Log.e("Advertising", "insert mapid => " + mapId );
        Log.e("Advertising", "insert brand => " + brand );

        // All seven values, adver included, go into one new row; nothing in this method removes an
        // existing row for the same location.
        long rowId = db.insert("Advertising", "", cv);
        db.close();

        // Returns false when db.insert fails (-1).
        return rowId != -1 && super.insert(location, adPic, adVer, adUrl, adPhone, mapId, brand);
    }
    @Override
    public boolean deleteAllTableData() {
        if(mPresenter == null) return false;
        if(mPresenter.getContext() == null) return false;

        DBHelper dbHelper=new DBHelper(mPresenter.getContext());
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        // Removes every row but keeps the table; true is returned unless execSQL throws.
        db.execSQL("DELETE FROM Advertising");
        db.close();

        return super.deleteAllTableData();
    }
}
