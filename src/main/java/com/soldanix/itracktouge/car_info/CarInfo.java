/*
 * Reads and writes the CarInfo table for a brand, then type 1, then type 2 choice. Each load
 * method clears its list and opens a new DBHelper database. It copies the first column of each
 * result row into the list, closes the database and then calls the base method, which makes the
 * presenter pass that list to the view. insert and deleteAllTableData change the table and report
 * through the base class without a callback. Each method returns false without touching the
 * database when the presenter or its context is null.
 */
package com.soldanix.itracktouge.car_info;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.soldanix.itracktouge.database.DBHelper;

import java.util.ArrayList;

public class CarInfo extends ICarInfoModel {

	/**
	 * GROUP BY folds duplicate rows together, so each brand appears once in the list.
	 */
	private final String SQL_BRAND_DATA = "SELECT brand FROM CarInfo GROUP BY brand";
	private final String SQL_CARTYPE_1_DATA = "SELECT car_type_1 FROM CarInfo WHERE brand = ? GROUP BY car_type_1";
	/**
	 * Unlike the two queries above this one has no GROUP BY, so a repeated car_type_2 value comes
	 * back once per row; rows whose car_type_2 is 0 or empty are left out.
	 */
	private final String SQL_CARTYPE_2_DATA = "SELECT car_type_2 FROM CarInfo WHERE brand = ? AND car_type_1 = ? AND car_type_2 <> 0 AND car_type_2 <> ''";

	public CarInfo(CarInfoPresenter presenter) {
		super(presenter);

		mBrandList = new ArrayList<String>();
		mCarType1List = new ArrayList<String>();
		mCarType2List = new ArrayList<String>();
	}

	@Override
	public boolean loadBrand() {
		boolean result = false;
		if(mPresenter != null && mPresenter.getContext() != null) {
			// The list is cleared before the query, so when the query fails the list stays empty
			// and the view is not notified.
			mBrandList.clear();

			SQLiteDatabase db = new DBHelper(mPresenter.getContext()).getReadableDatabase();
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(SQL_BRAND_DATA, null);
			} catch (SQLiteException e) {
				e.printStackTrace();
				db.close();
				return false;
			}

			// On an empty cursor getCount is 0 and the loop never runs, so the list stays empty
			// but the view is still notified.
			cursor.moveToFirst();
			for(int i = 0 ; i < cursor.getCount(); i++) {
				String brand = cursor.getString(0);
				mBrandList.add(brand);
				cursor.moveToNext();
			}
			cursor.close();
			db.close();

			// Must come after the list is filled, because the base call makes the presenter hand
			// this list to the view.
			result = super.loadBrand();
		}

		return result;
	}

	@Override
	public boolean loadCarType1(String brand) {
		boolean result = false;
		if(mPresenter != null && mPresenter.getContext() != null) {
			mCarType1List.clear();

			SQLiteDatabase db = new DBHelper(mPresenter.getContext()).getReadableDatabase();
			Cursor cursor = null;
			try {
				// Appending "" turns a null brand into the text "null", so it then matches only
				// rows whose brand is that string, never rows holding SQL NULL.
				cursor = db.rawQuery(SQL_CARTYPE_1_DATA, new String[]{brand + ""});
			} catch (SQLiteException e) {
				e.printStackTrace();
				db.close();
				return false;
			}

			cursor.moveToFirst();
			for(int i = 0 ; i < cursor.getCount(); i++) {
				String carType1 = cursor.getString(0);
				mCarType1List.add(carType1);
				cursor.moveToNext();
			}
			cursor.close();
			db.close();

			result = super.loadCarType1(brand);
		}

		return result;
	}

	@Override
	public boolean loadCarType2(String brand, String carType1) {
		boolean result = false;
		if(mPresenter != null && mPresenter.getContext() != null) {
			mCarType2List.clear();

			SQLiteDatabase db = new DBHelper(mPresenter.getContext()).getReadableDatabase();

			Cursor cursor = null;
			try {
				cursor = db.rawQuery(SQL_CARTYPE_2_DATA, new String[]{brand + "", carType1 + ""});
			} catch (SQLiteException e) {
				e.printStackTrace();
				db.close();
				return false;
			}

			cursor.moveToFirst();
			for(int i = 0 ; i < cursor.getCount(); i++) {
				String carType2 = cursor.getString(0);
				mCarType2List.add(carType2);
				cursor.moveToNext();
			}
			cursor.close();
			db.close();

			result = super.loadCarType2(brand, carType1);
		}


		return result;
	}

	@Override
	public boolean insert(String brand, String carType1, String carType2) {
		boolean result = false;
		if(mPresenter != null && mPresenter.getContext() != null) {
			SQLiteDatabase db = new DBHelper(mPresenter.getContext()).getWritableDatabase();

			ContentValues cv = new ContentValues();
			cv.put("brand", brand);
			cv.put("car_type_1", carType1);
			cv.put("car_type_2", carType2);

			long rowId = db.insert("CarInfo", "", cv);
			db.close();

			// False when db.insert fails (-1), else the base method's value.
			result = rowId != -1 && super.insert(brand, carType1, carType2);
		}

		return result;
	}

	@Override
	public boolean deleteAllTableData() {
		boolean result = false;
		if(mPresenter != null && mPresenter.getContext() != null) {
			SQLiteDatabase db = new DBHelper(mPresenter.getContext()).getWritableDatabase();

			db.execSQL("DELETE FROM CarInfo");
			db.close();

			result = super.deleteAllTableData();
		}

		return result;
	}
}
