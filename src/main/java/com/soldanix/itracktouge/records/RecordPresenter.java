/*
 * Connects a screen to the Record model. Each public call creates one Record on first use and
 * forwards the request to it. The model calls back onUpdateDataList or onUpdateData, which hand
 * its loaded data to the view. The model reaches the database through getContext(), so once
 * destroy() clears the Context, every call returns false.
 */
package com.soldanix.itracktouge.records;

import android.content.Context;

public class RecordPresenter {

    private IRecordView mView;
    private IRecordModel mModel;
    private Context mContext;

    /**
     * Without a view, only insert, delete and updateUploadStatus can be used, because both loads
     * call back into the view.
     */
    public RecordPresenter(Context context) {
        mContext = context;
    }

    public RecordPresenter(Context context, IRecordView view) {
        mContext = context;
        mView = view;
    }

    Context getContext() {
        return mContext;
    }

    public boolean load(String account) {
        if (mModel == null) {
            mModel = new Record(this);
        }
        return mModel.load(account);
    }

    public boolean load(int id) {
        if (mModel == null) {
            mModel = new Record(this);
        }
        return mModel.load(id);
    }

    public long insert(String account, long dateTime, String speedwayId, String speedwayName, String fastestTime, String fastestSpeed, boolean isUpload,boolean canUpload, String brand, String carType1, String carType2) {
        if (mModel == null) {
            mModel = new Record(this);
        }
        mModel.insert(account, dateTime, speedwayId, speedwayName, fastestTime, fastestSpeed, isUpload, canUpload, brand, carType1, carType2);

        // The new row id, or -1 when the insert failed.
        return mModel.getCurrentRecordId();
    }

    public boolean delete(int id) {
        if (mModel == null) {
            mModel = new Record(this);
        }
        return mModel.delete(id);
    }

    public boolean updateUploadStatus(int id) {
        if (mModel == null) {
            mModel = new Record(this);
        }
        return mModel.updateUploadStatus(id);
    }

    void onUpdateDataList() {
        mView.onUpdateRecordList(mModel.getRecordList());
    }

    void onUpdateData() {
        mView.onUpdateRecord(mModel.getRecord());
    }

    /**
     * The Context is cleared only when the caller passes the same instance; the model's list is
     * emptied and dropped.
     */
    public void destroy(Context context) {
        if (mContext == context) {
            mContext = null;
        }

        if (mView != null) {
            mView = null;
        }

        if (mModel != null) {
            mModel.destroy();
        }
    }
}
