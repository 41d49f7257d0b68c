/*
 * Receives the record list or the single record the presenter hands on after a load.
 */
package com.soldanix.itracktouge.records;

import java.util.ArrayList;

public interface IRecordView {

    void onUpdateRecordList(ArrayList<IRecordModel.Data> datas);

    void onUpdateRecord(IRecordModel.Data data);
}
