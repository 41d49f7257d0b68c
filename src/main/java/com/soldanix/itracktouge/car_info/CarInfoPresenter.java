/*
 * Sits between a view and the CarInfo model. Each public operation creates the model on first use
 * and delegates to it. The model then calls the package-private onUpdate methods to pass its newly
 * loaded list to the view. The load methods therefore reach mView, which only the two-argument
 * constructor sets.
 */
package com.soldanix.itracktouge.car_info;

import android.content.Context;

public class CarInfoPresenter {

	private Context mContext;
	private ICarInfoView mView;
	private ICarInfoModel mModel;

	public CarInfoPresenter(Context context) {
		this.mContext = context;
	}

	public CarInfoPresenter(Context context, ICarInfoView view) {
		this.mContext = context;
		this.mView = view;
	}

	/**
	 * CarInfo reads this before each database access and returns false when it is null.
	 */
	Context getContext() {
		return mContext;
	}

	public boolean loadBrand() {
		if(mModel == null) {
			mModel = new CarInfo(this);
		}
		return mModel.loadBrand();
	}

	public boolean loadCarType1(String brand) {
		if(mModel == null) {
			mModel = new CarInfo(this);
		}
		return mModel.loadCarType1(brand);
	}

	public boolean loadCarType2(String brand, String carType1) {
		if(mModel == null) {
			mModel = new CarInfo(this);
		}
		return mModel.loadCarType2(brand, carType1);
	}

	public boolean insert(String brand, String carType1, String carType2) {
		if(mModel == null) {
			mModel = new CarInfo(this);
		}
		return mModel.insert(brand, carType1, carType2);
	}

	public boolean deleteAllTableData() {
		if(mModel == null) {
			mModel = new CarInfo(this);
		}
		return mModel.deleteAllTableData();
	}

	void onUpdateBrandData() {
		mView.onUpdateBrandList(mModel.getBrandList());
	}

	void onUpdateCarType1Data() {
		mView.onUpdateCarType1List(mModel.getCarType1List());
	}

	void onUpdateCarType2Data() {
		mView.onUpdateCarType2List(mModel.getCarType2List());
	}

	/**
	 * The context is cleared only when the same instance is passed in.
	 */
	public void destroy(Context context) {
		if(mContext == context) mContext = null;
		if(mView != null) mView = null;
		if(mModel != null) {
			mModel.destroy();
		}
	}
}
