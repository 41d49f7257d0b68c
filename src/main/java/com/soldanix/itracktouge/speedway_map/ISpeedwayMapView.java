/*
 * Callback a view implements to receive the whole list of map rows after each load.
 */
package com.soldanix.itracktouge.speedway_map;

import java.util.List;

public interface ISpeedwayMapView {
    /**
     * 資料更新
     * @param speedwayMapInfoList 各地圖資料
     */
    void onUpdateSpeedwayMapInfoList(List<ISpeedwayMapModel.Data> speedwayMapInfoList);
}
