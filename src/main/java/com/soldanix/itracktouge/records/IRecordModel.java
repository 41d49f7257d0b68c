/*
 * Holds the state shared by record models: the id from the last insert, the list loaded for an
 * account and the single record loaded by id. The base methods touch no storage. Both load methods
 * only ask the presenter to forward the loaded data to its view, and every method returns true. A
 * subclass therefore fills the fields first and calls the super method as its last step, both to
 * notify and to report success. The inner Data class is the row value passed from model to
 * presenter to view.
 */
package com.soldanix.itracktouge.records;

import java.util.ArrayList;

public abstract class IRecordModel {

    /**
     * Stays -1 until an insert runs; after that it holds that insert's result, so -1 again means
     * the insert failed.
     */
    protected long mRecordId = -1;
    /**
     * Left null here; a subclass must create it, and destroy() sets it back to null.
     */
    protected ArrayList<Data> mRecordList;
    protected Data mRecord;
    protected RecordPresenter mPresenter;

    public IRecordModel(RecordPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Pushes getRecordList() to the view through the presenter, so it must run only after the list
     * is filled.
     */
    public boolean load(String account) {
        mPresenter.onUpdateDataList();
        return true;
    }

    public boolean load(int id) {
        mPresenter.onUpdateData();
        return true;
    }

    public boolean insert(String account, long dateTime, String speedwayId, String speedwayName,
                          String fastestTime, String fastestSpeed, boolean isUpload, boolean canUpload, String brand,
                          String carType1, String carType2) {
        return true;
    }

    public boolean delete(int id) {
        return true;
    }

    public boolean updateUploadStatus(int id) {
        return true;
    }

    public long getCurrentRecordId() {
        return mRecordId;
    }

    public ArrayList<Data> getRecordList() {
        return mRecordList;
    }

    public Data getRecord() {
        return mRecord;
    }

    /**
     * Afterwards getRecordList() returns null; mRecord and mRecordId are kept.
     */
    public void destroy() {
        if (mRecordList != null) {
            mRecordList.clear();
            mRecordList = null;
        }
    }

    /**
     * A non-static inner class, so every instance needs an enclosing model and is built inside the
     * model's own methods.
     */
    public class Data {

        private int mId;
        private long mDateTime;
        private String mSpeedwayId;
        private String mSpeedwayName;
        private String mTime;
        private String mFastestTime;
        private String mFastestSpeed;
        private boolean mIsUpload;
        private boolean mCanUpload;
        private String mBrand;
        private String mCarType1;
        private String mCarType2;

        public Data (int id, long dateTime, String speedwayId, String speedwayName,
                String fastestTime, String fastestSpeed, boolean isUpload, boolean canUpload, String brand, String carType1, String carType2) {
            mId = id;
            mDateTime = dateTime;
            mSpeedwayId = speedwayId;
            mSpeedwayName = speedwayName;
            mFastestTime = fastestTime;
            mFastestSpeed = fastestSpeed;
            mIsUpload = isUpload;
            mCanUpload = canUpload;
            mBrand = brand;
            mCarType1 = carType1;
            mCarType2 = carType2;
        }

        public int getId() {
            return mId;
        }

        public long getDateTime() {
            return mDateTime;
        }

        public String getSpeedwayId() {
            return mSpeedwayId;
        }

        public String getSpeedwayName() {
            return mSpeedwayName;
        }

        public String getTime() {
            return mTime;
        }

        public String getFastestTime() {
            return mFastestTime;
        }

        public String getFastestSpeed() {
            return mFastestSpeed;
        }

        public boolean isUpload() {
            return mIsUpload;
        }

        /**
         * The only setter; it changes this in-memory copy, not the stored row that
         * updateUploadStatus writes.
         */
        public void setUpload(boolean upload) {
            mIsUpload = upload;
        }

        public boolean canUpload() {
            return mCanUpload;
        }

        public String getBrand() {
            return mBrand;
        }

        public String getCarType1() {
            return mCarType1;
        }

        public String getCarType2() {
            return mCarType2;
        }
    }
}
