/*
 * Connects a view to the Advertising model: load, insert and deleteAllTableData each create the
 * model on first use and forward to it. The model reads the Context from here to open the database
 * and, after a load, calls onUpdateData so the view receives the loaded Data.
 */
package com.soldanix.itracktouge.advertising;

import android.content.Context;

public class AdvertisingPresenter {
    private Context mContext;
    private IAdvertisingView mView;
    private IAdvertisingModel mModel;

    public AdvertisingPresenter(Context context) {
        mContext=context;
    }
    public AdvertisingPresenter(Context context, IAdvertisingView view) {
        mContext=context;
        mView=view;
    }
    Context getContext(){
        return mContext;
    }
    public boolean load(String location) {
        if(mModel==null) {
            mModel=new Advertising(this);
        }
        return mModel.load(location);
    }
    public boolean insert(String location, String adPic, String adVer, String adUrl, String adPhone, String mapId, String brand) {
        if(mModel==null) {
            mModel=new Advertising(this);
        }
        return mModel.insert(location, adPic, adVer, adUrl, adPhone, mapId, brand);
    }
    public boolean deleteAllTableData() {
        if(mModel==null) {
            mModel=new Advertising(this);
        }
        return mModel.deleteAllTableData();
    }

    void onUpdateData() {
        mView.onUpdateAdvertising(mModel.getAdvertising());
    }

    /**
     * The Context is cleared only when the caller passes the same instance; the view is dropped
     * and the model destroyed.
     */
    public void destroy(Context context) {
        if(mContext==context) {
            mContext=null;
        }
        if(mView!=null) {
            mView=null;
        }
        if(mModel!=null) {
            mModel.destroy();
        }
    }
}
