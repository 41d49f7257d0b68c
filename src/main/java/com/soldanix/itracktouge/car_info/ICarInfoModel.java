/*
 * Base model holding the presenter and the three choice lists. Its load methods only notify the
 * presenter and return true, so a subclass fills the list first and calls super last.
 */
package com.soldanix.itracktouge.car_info;

import java.util.List;

public abstract class ICarInfoModel {

	protected CarInfoPresenter mPresenter;

	protected List<String> mBrandList;
	protected List<String> mCarType1List;
	protected List<String> mCarType2List;

	public ICarInfoModel(CarInfoPresenter presenter) {
		mPresenter = presenter;
	}

	public boolean loadBrand() {
		mPresenter.onUpdateBrandData();
		return true;
	}

	public boolean loadCarType1(String brand) {
		mPresenter.onUpdateCarType1Data();
		return true;
	}

	public boolean loadCarType2(String brand, String carType1) {
		mPresenter.onUpdateCarType2Data();
		return true;
	}

	public boolean insert(String brand, String carType1, String carType2) {
		return true;
	}

	public boolean deleteAllTableData() {
		return true;
	}

	/**
	 * Returns the live list, not a copy: the next load clears and refills the same object the view
	 * already received.
	 */
	public List<String> getBrandList() {
		return mBrandList;
	}

	public List<String> getCarType1List() {
		return mCarType1List;
	}

	public List<String> getCarType2List() {
		return mCarType2List;
	}

	/**
	 * Lists are emptied before being nulled, so a view still holding one sees it empty.
	 */
	public void destroy() {
		if(mBrandList != null) {
			mBrandList.clear();
			mBrandList = null;
		}

		if(mCarType1List != null) {
			mCarType1List.clear();
			mCarType1List = null;
		}

		if(mCarType2List != null) {
			mCarType2List.clear();
			mCarType2List = null;
		}
	}
}
