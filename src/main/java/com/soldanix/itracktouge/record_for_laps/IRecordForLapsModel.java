/*
 * Base model for the lap rows of one record. A subclass fills mRecordForLapsList for a record id
 * and then calls load here, so the presenter passes the list to the view. insert returns -1 here,
 * and the subclass returns the new row id or -1.
 */
package com.soldanix.itracktouge.record_for_laps;

import java.util.ArrayList;

public abstract class IRecordForLapsModel {

    protected RecordForLapsPresenter mPresenter;
    /**
     * The subclass creates this list; destroy clears it and sets it to null.
     */
    protected ArrayList<Data> mRecordForLapsList;

    public class Data {
        /**
         * The row's ROWID, not the record id.
         */
        private int mId;

        private String mLaps;

        private String mTime;

        private String mExtraTime;

        private boolean mIsFastest;

        public Data(int id, String laps, String time, String extraTime, boolean isFastest) {
            mId = id;
            mLaps = laps;
            mTime = time;
            mExtraTime = extraTime;
            mIsFastest = isFastest;
        }

        public int getId() {
            return mId;
        }

        public String getLaps() {
            return mLaps;
        }

        public String getTime() {
            return mTime;
        }

        public String getExtraTime() {
            return mExtraTime;
        }

        public boolean isFastest() {
            return mIsFastest;
        }
    }

    public IRecordForLapsModel(RecordForLapsPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * recordId is unused here; the notification is the same for any id.
     */
    public boolean load(int recordId) {
        mPresenter.onUpdateData();
        return true;
    }

    public long insert(int recordId, int laps, String time, String extraTime, boolean isFastest) {
        return -1;
    }

    public ArrayList<Data> getRecordForLapsList() {
        return mRecordForLapsList;
    }

    public void destroy() {

        if (mRecordForLapsList != null) {
            mRecordForLapsList.clear();
            mRecordForLapsList = null;
        }
    }
}
