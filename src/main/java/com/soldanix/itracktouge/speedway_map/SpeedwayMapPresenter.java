/*
 * Connects a view to a SpeedwayMap model that each public operation creates lazily on first use,
 * so all calls share one model and one data list. The model calls back through getContext for its
 * database and through onUpdateData after a load. destroy drops the view, drops the Context only
 * when it is the same object passed in, and has the model release its list.
 */
package com.soldanix.itracktouge.speedway_map;

import android.content.Context;

public class SpeedwayMapPresenter {

    private Context mContext;
    private ISpeedwayMapView mView;
    private ISpeedwayMapModel mModel;

    public SpeedwayMapPresenter(Context context){
        mContext = context;
    }

    public SpeedwayMapPresenter(Context context, ISpeedwayMapView view){
        mContext = context;
        mView = view;
    }

    Context getContext() {
        return mContext;
    }

    public boolean load(){
        if (mModel == null)
            mModel = new SpeedwayMap(this);

        return mModel.load();
    }

    public boolean insert(String pic, String ver){
        if (mModel == null)
            mModel = new SpeedwayMap(this);

        return mModel.insert(pic, ver);
    }

    public boolean deleteAllTableData(){
        if (mModel == null)
            mModel = new SpeedwayMap(this);

        return mModel.deleteAllTableData();
    }


    void onUpdateData() {

        // Calls mView directly, so load needs a presenter built with the two-argument constructor.
        mView.onUpdateSpeedwayMapInfoList(mModel.getDataList());
    }

    public void destroy(Context context){
        if(mContext == context)
            mContext = null;


        if(mView!= null)
            mView = null;

        if(mModel != null)
            mModel.destroy();
    }

}
