/*
 * Keeps the profile in the Personal table through DBHelper, opening and closing a database per
 * call. load reads the rows into mPersonal and then lets the base class notify the view. insert
 * writes all six fields. update rewrites brand and car types for rows with a matching account, and
 * deleteAllTableData removes all rows.
 */
package com.soldanix.itracktouge.personal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.soldanix.itracktouge.database.DBHelper;

public class Personal extends IPersonalModel {

    private final String SQL_PERSONAL_DATA;

    public Personal(PersonalPresenter presenter) {
        super(presenter);
        SQL_PERSONAL_DATA = "SELECT account, nick_name, brand, car_type_1, car_type_2, logintime" +
                            " FROM Personal";
    }

    /**
     * Each row replaces mPersonal, so with several rows the last one read wins. With no rows,
     * mPersonal is null.
     */
    @Override
    public boolean load() {

        // Without a presenter or context no database is opened, so the method returns false and
        // load does not notify the view.
        if(mPresenter == null) {
            return false;
        } else if(mPresenter.getContext() == null){
            return false;
        }

        // Reset before the query, so a failed query also leaves null, returns false, and skips the
        // view update.
        mPersonal = null;
        DBHelper helper = new DBHelper(mPresenter.getContext());
        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(SQL_PERSONAL_DATA, null);
        }catch(SQLiteException e) {
            e.printStackTrace();
            // Closed here because the close after the loop is skipped on this early return.
            db.close();
            return false;
        }

        cursor.moveToFirst();
        // At most getCount iterations, ending early once moveToNext finds no further row.
        for(int i = 0; i < cursor.getCount(); i++) {

            String account = cursor.getString(0);
            String nickName = cursor.getString(1);
            String brand = cursor.getString(2);
            String cartype1 = cursor.getString(3);
            String cartype2 = cursor.getString(4);
            String logintime = cursor.getString(5);

            mPersonal = new IPersonalModel.Data(account, nickName, brand, cartype1, cartype2,
                    logintime);

            if(!cursor.moveToNext()) break;

        }
        cursor.close();
        db.close();

        return super.load();

    }

    @Override
    public boolean insert(String account, String nickName, String brand, String carType1,
                          String carType2, String loginTime) {

        if(mPresenter == null) {
            return false;
        } else if(mPresenter.getContext() == null){
            return false;
        }

        DBHelper helper = new DBHelper(mPresenter.getContext());
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("account", account);
        cv.put("nick_name", nickName);
        cv.put("brand", brand);
        cv.put("car_type_1", carType1);
        cv.put("car_type_2", carType2);
        cv.put("logintime", loginTime);
        // db.insert gives -1 on failure, which makes the method return false.
        long rowId = db.insert("Personal", "", cv);

        db.close();

        return rowId != -1 && super.insert(account, nickName, brand, carType1, carType2, loginTime);

    }

    @Override
    public boolean update(String account, String brand, String carType1, String carType2) {

        if(mPresenter == null) {
            return false;
        } else if(mPresenter.getContext() == null){
            return false;
        }

        DBHelper helper = new DBHelper(mPresenter.getContext());
        SQLiteDatabase db = helper.getWritableDatabase();


        ContentValues values = new ContentValues();
        values.put("brand", brand);
        values.put("car_type_1", carType1);
        values.put("car_type_2", carType2);
        // Matching rows get new brand and car type values, while nickname and login time stay. The
        // count of changed rows is ignored, so an account with no row still yields true.
        db.update("Personal", values, "account=?", new String[] { String.valueOf(account) });

        db.close();

        return super.update(account, brand, carType1, carType2);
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
        // Clears every row; mPersonal keeps its old value until the next load.
        db.execSQL("DELETE FROM Personal");
        db.close();

        return super.deleteAllTableData();

    }


}
