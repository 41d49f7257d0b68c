/*
 * Base model for speedway map rows. Subclasses fill mDataList and then call load(), whose base
 * version tells the presenter to push the list to its view. The base insert and deleteAllTableData
 * always return true, so a subclass's result rests on its own checks. destroy empties the list and
 * nulls it, after which getDataList returns null.
 */
package com.soldanix.itracktouge.speedway_map;

import java.util.List;

public abstract class ISpeedwayMapModel {
    protected List<Data> mDataList;
    protected SpeedwayMapPresenter mPresenter;

    public class Data {
        private String mPic;
        private String mVer;

        public Data(String pic, String ver){
            mPic = pic;
            mVer = ver;
        }

        public String getPic(){
            return mPic;
        }

        public String getVer(){
            return mVer;
        }
    }

    public ISpeedwayMapModel(SpeedwayMapPresenter presenter){
        mPresenter = presenter;
    }

    public boolean load() {
        mPresenter.onUpdateData();

        return true;
    }


    public boolean insert(String pic, String ver) {
        return true;
    }

    public boolean deleteAllTableData(){

        return true;
    }

    public List<Data> getDataList(){
        return mDataList;
    }



    public void destroy(){
        if(mDataList != null){
            mDataList.clear();
            mDataList = null;
        }
    }

}
