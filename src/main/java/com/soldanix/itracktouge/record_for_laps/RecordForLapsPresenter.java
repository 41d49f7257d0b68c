/*
 * Links a lap view to a RecordForLaps model created on the first load or insert. load forwards the
 * record id, and the model then calls onUpdateData to pass its list to the view. insert returns
 * the new row id or -1. destroy clears the context only for the same instance, drops the view and
 * releases the model's list.
 */
package com.soldanix.itracktouge.record_for_laps;

import android.content.Context;

public class RecordForLapsPresenter {

    private Context mContext;
    private IRecordForLapsView mView;
    private IRecordForLapsModel mModel;

    public RecordForLapsPresenter(Context context) {
        mContext = context;
    }

    public RecordForLapsPresenter(Context context, IRecordForLapsView view) {
        mContext = context;
        mView = view;
    }

    Context getContext() {
        return mContext;
    }

    public boolean load(int id) {
        if(mModel == null) {
            mModel = new RecordForLaps(this);
        }
        return mModel.load(id);
    }

    public long insert(int recordId, int laps, String time, String extraTime, boolean isFastest) {
        if(mModel == null) {
            mModel = new RecordForLaps(this);
        }
        return mModel.insert(recordId, laps, time, extraTime, isFastest);
    }

    void onUpdateData() {
        mView.onUpdateRecordForLaps(mModel.getRecordForLapsList());
    }

    public void destroy(Context context) {
        if(mContext == context)
            mContext = null;
        if (mView != null) {
            mView = null;
        }
        if (mModel != null) {
            mModel.destroy();
        }
    }
}
