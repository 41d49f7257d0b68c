/*
 * Callbacks that receive each list after the model loads it from the database.
 */
package com.soldanix.itracktouge.car_info;

import java.util.List;

public interface ICarInfoView {

	public void onUpdateBrandList(List<String> brands);

	public void onUpdateCarType1List(List<String> carType1s);

	public void onUpdateCarType2List(List<String> carType2s);

}
