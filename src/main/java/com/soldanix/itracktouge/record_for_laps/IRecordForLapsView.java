/*
 * Receives the lap rows of the last loaded record, ordered by laps.
 */
package com.soldanix.itracktouge.record_for_laps;

import java.util.ArrayList;

public interface IRecordForLapsView {
    void onUpdateRecordForLaps(ArrayList<IRecordForLapsModel.Data> list);
}
