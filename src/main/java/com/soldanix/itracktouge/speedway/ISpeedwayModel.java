/*
 * Abstract model that holds a presenter and a list of immutable speedway rows, and supplies
 * default behaviour for loading, writing and clearing them. The base `load` methods only call
 * `mPresenter.onUpdateData`, which hands `getDataList()` to the view. A subclass therefore fills
 * `mDataList` first and then calls `super.load` so the view receives the fresh list. The write
 * methods return `true` by default, so a subclass can chain them after its own work. `destroy`
 * empties the list and drops it, after which `getDataList` returns `null`.
 */
package com.soldanix.itracktouge.speedway;

import java.util.List;

public abstract class ISpeedwayModel {

    /**
     * One speedway record, set once in the constructor and read only through getters. As a
     * non-static inner class, each instance is bound to an enclosing model instance and must be
     * created from within one, as the subclass loader does.
     */
    public class Data {
        private String mSpeedwayId;
        private int mSpeedwayStat;
        private String mSpeedwayName;
        private String mSpeedwayInfo;
        private String mLapTimeCheck;
        private double mLapJStart;
        private double mLapWStart;
        private double mLapJEnd;
        private double mLapWEnd;
        private double mLapJM;
        private double mLapWM;
        private String mReportCode;
        private double mSecPointW1;
        private double mSecPointJ1;
        private double mSecPointW2;
        private double mSecPointJ2;
        private double mSecPointW3;
        private double mSecPointJ3;
        private double mCameraW1;
        private double mCameraJ1;
        private double mCameraW2;
        private double mCameraJ2;
        private double mCameraW3;
        private double mCameraJ3;
        /**
         * Argument order is not uniform. The lap values come J before W (`lapjstart`,
         * `lapwstart`), while the sector points and cameras come W before J. Callers must match
         * this order exactly, because every coordinate is a `double` and a swap compiles silently.
         */
        public Data(String speedwayId, int speedwayStat, String speedwayName, String speedwayInfo, String laptimecheck,
                    double lapjstart, double lapwstart, double lapjend, double lapwend, double lapjm, double lapwm, String reportcode,
                    double secpointw1, double secpointj1, double secpointw2, double secpointj2, double secpointw3, double secpointj3,
                    double cameraw1, double cameraj1, double cameraw2, double cameraj2, double cameraw3, double cameraj3){
            mSpeedwayId = speedwayId;
            mSpeedwayStat = speedwayStat;
            mSpeedwayName = speedwayName;
            mSpeedwayInfo = speedwayInfo;
            mLapTimeCheck = laptimecheck;
            mLapJStart = lapjstart;
            mLapWStart = lapwstart;
            mLapJEnd = lapjend;
            mLapWEnd = lapwend;
            mLapJM = lapjm;
            mLapWM = lapwm;
            mReportCode = reportcode;
            mSecPointW1 = secpointw1;
            mSecPointJ1 = secpointj1;
            mSecPointW2 = secpointw2;
            mSecPointJ2 = secpointj2;
            mSecPointW3 = secpointw3;
            mSecPointJ3 = secpointj3;
            mCameraW1 = cameraw1;
            mCameraJ1 = cameraj1;
            mCameraW2 = cameraw2;
            mCameraJ2 = cameraj2;
            mCameraW3 = cameraw3;
            mCameraJ3 = cameraj3;
        }

        public String getSpeedwayId(){ return mSpeedwayId;}
        public int getSpeedwayStat(){ return mSpeedwayStat; }
        public String getSpeedwayName(){
            return mSpeedwayName;
        }
        public String getSpeedwayInfo(){
            return mSpeedwayInfo;
        }
        public String getLapTimeCheck(){
            return mLapTimeCheck;
        }
        public double getLapJStart(){
            return mLapJStart;
        }
        public double getLapWStart(){
            return mLapWStart;
        }
        public double getLapJEnd(){
            return mLapJEnd;
        }
        public double getLapWEnd(){
            return mLapWEnd;
        }
        public double getLapJM(){
            return mLapJM;
        }
        public double getLapWM(){
            return mLapWM;
        }
        public String getReportCode(){
            return mReportCode;
        }
        public double getSecPointW1(){
            return mSecPointW1;
        }
        public double getSecPointJ1(){
            return mSecPointJ1;
        }
        public double getSecPointW2(){
            return mSecPointW2;
        }
        public double getSecPointJ2(){
            return mSecPointJ2;
        }
        public double getSecPointW3(){
            return mSecPointW3;
        }
        public double getSecPointJ3(){
            return mSecPointJ3;
        }
        public double getCameraW1(){
            return mCameraW1;
        }
        public double getCameraJ1(){
            return mCameraJ1;
        }
        public double getCameraW2(){
            return mCameraW2;
        }
        public double getCameraJ2(){
            return mCameraJ2;
        }
        public double getCameraW3(){
            return mCameraW3;
        }
        public double getCameraJ3(){
            return mCameraJ3;
        }
    }

    /**
     * Used both as the source of the `Context` in subclasses and as the target of the update
     * callback in `load`.
     */
    protected SpeedwayPresenter mPresenter;
    /**
     * Left `null` by this class; a subclass must assign a list before anything reads or clears it,
     * and `destroy` sets it back to `null`.
     */
    protected List<Data> mDataList;

    public ISpeedwayModel(SpeedwayPresenter presenter){
        mPresenter = presenter;
    }

    /**
     * Always returns `true` and always notifies the presenter, so calling it with a `null`
     * presenter throws a `NullPointerException` rather than returning `false`.
     */
    public boolean load(){
        mPresenter.onUpdateData();
        return true;
    }

    /**
     * The id is ignored here; the behaviour is identical to `load()`, and filtering is left to
     * overrides.
     */
    public boolean load(String speedwayId){
        mPresenter.onUpdateData();
        return true;
    }

    /**
     * Default does no storage and reports success, so an override's result is decided by its own
     * work.
     */
    public boolean insert(String speedwayId, String stat, String speedwayName, String speedwayInfo, String laptimecheck, String lapjstart, String lapwstart, String lapjend, String lapwend, String lapjm, String lapwm, String reportcode, String secpointw1, String secpointj1, String secpointw2, String secpointj2, String secpointw3, String secpointj3, String cameraw1, String cameraj1, String cameraw2, String cameraj2, String cameraw3, String cameraj3){
        return  true;
    }

    public  boolean updateTestData(String speedwayId, String lapjstart, String lapwstart, String lapjend, String lapwend){
        return  true;
    }

    public boolean deleteAllTableData() {
        return true;
    }

    /**
     * Returns the field itself, not a copy, so callers holding it see later clears and refills
     * made by a reload.
     */
    public List<Data> getDataList(){
        return mDataList;
    }

    /**
     * After this the list is `null`; `Speedway.load` calls `clear` on it, so a destroyed model
     * must not be loaded again.
     */
    public void destroy(){
        if(mDataList != null){
            mDataList.clear();
            mDataList = null;
        }
    }
}
