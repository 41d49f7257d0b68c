/*
 * Sits between a view and a lazily created `Speedway` model. Each public data call creates the
 * model on first use, forwards its arguments and returns the model's result. The model calls back
 * through the package-private `getContext` for database access and `onUpdateData` after a load,
 * which delivers the model's list to the view. `destroy` releases the context, the view and the
 * model's list.
 */
package com.soldanix.itracktouge.speedway;

import android.content.Context;

public class SpeedwayPresenter {
    private Context mContext;
    private ISpeedwayView mView;
    private ISpeedwayModel mModel;

    /**
     * No view is set, and `onUpdateData` calls `mView` without a check. A presenter built this way
     * suits the write calls, but a successful `load` would reach that `null` reference.
     */
    public SpeedwayPresenter(Context context){
        mContext = context;
    }

    public SpeedwayPresenter(Context context, ISpeedwayView view){
        mContext = context;
        mView = view;
    }

    Context getContext() {
        return mContext;
    }

    public boolean load(){
        if(mModel == null){
            // Created only once; every later call, whichever method makes it, reuses the same
            // model and its list.
            mModel = new Speedway(this);
        }

        return mModel.load();
    }

    public boolean load(String speedwayId){
        if(mModel == null){
            mModel = new Speedway(this);
        }

        return mModel.load(speedwayId);
    }

    public boolean insert(String speedwayId, String stat, String speedwayName, String speedwayInfo, String laptimecheck, String lapjstart, String lapwstart, String lapjend, String lapwend, String lapjm, String lapwm, String reportcode, String secpointw1, String secpointj1, String secpointw2, String secpointj2, String secpointw3, String secpointj3, String cameraw1, String cameraj1, String cameraw2, String cameraj2, String cameraw3, String cameraj3){
        if(mModel == null){
            mModel = new Speedway(this);
        }

        return mModel.insert(speedwayId, stat, speedwayName, speedwayInfo, laptimecheck, lapjstart, lapwstart, lapjend, lapwend, lapjm, lapwm, reportcode,
                secpointw1, secpointj1, secpointw2, secpointj2, secpointw3, secpointj3, cameraw1, cameraj1, cameraw2, cameraj2,
                cameraw3, cameraj3);
    }

    public boolean updateTestData(String speedwayId, String lapjstart, String lapwstart, String lapjend, String lapwend){
        if(mModel == null){
            mModel = new Speedway(this);
        }

        return mModel.updateTestData(speedwayId, lapjstart, lapwstart, lapjend, lapwend);
    }

    public boolean deleteAllTableData(){
        if(mModel == null){
            mModel = new Speedway(this);
        }

        return mModel.deleteAllTableData();
    }

    /**
     * Reached from the base model `load`, after the `Speedway` override has filled the list.
     */
    void onUpdateData(){
        mView.onUpdateSpeedwayInfoList(mModel.getDataList());
    }

    public void destroy(Context context){
        // The context is cleared only when the very same instance is passed in; any other
        // `Context` leaves it set.
        if(mContext == context){
            mContext = null;
        }

        if(mView != null){
            mView = null;
        }

        if(mModel != null){
            // The model is emptied but the reference is kept, so a later call reuses it with a
            // `null` list instead of creating a new model.
            mModel.destroy();
        }
    }
}
