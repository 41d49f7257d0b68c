/*
 * Holds a code, a version string and a list of car entries, each with a brand and two type
 * strings; no shown code assigns these fields.
 */
package com.soldanix.itracktouge.car_info;

import java.util.List;

public class CarReceiver {

	private String code;
	private String ver;
	private List<CarInfoData> car;

	public String getCode() {
		return code;
	}

	public String getVer() {
		return ver;
	}

	public List<CarInfoData> getCarList() {
		return car;
	}

	public class CarInfoData {
		private String brand;
		private String cartype1;
		private String cartype2;

		public String getBrand() {
			return brand;
		}

		public String getCarType1() {
			return cartype1;
		}

		public String getCarType2() {
			return cartype2;
		}
	}
}
