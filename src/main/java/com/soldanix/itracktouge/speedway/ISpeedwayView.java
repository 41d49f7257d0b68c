/*
 * Callback through which the presenter hands the view the model's current list of speedway rows.
 */
package com.soldanix.itracktouge.speedway;

import java.util.List;

public interface ISpeedwayView {
    void onUpdateSpeedwayInfoList(List<ISpeedwayModel.Data> infoList);
}
