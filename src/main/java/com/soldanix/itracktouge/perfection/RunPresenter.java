/*
 * Links a run view to a Run model that is created on the first load, insert or delete. After a
 * load, the model calls onUpdateData, which passes the current id list to the view. destroy clears
 * the context only when the same instance is passed in, drops the view, and releases the model's
 * list.
 */
package com.soldanix.itracktouge.perfection;

import android.content.Context;

public class RunPresenter {

    private Context mContext;
    private IRunView mView;
    private IRunModel mModel;

    public RunPresenter(Context context) {
        mContext = context;
    }

    public RunPresenter(Context context, IRunView view) {
        mContext = context;
        mView = view;
    }

    Context getContext() {
        return mContext;
    }

    public boolean load() {
        if(mModel == null) {
            mModel = new Run(this);
        }
        return mModel.load();
    }

    public boolean insert(String mapId) {
        if(mModel == null) {
            mModel = new Run(this);
        }
        return mModel.insert(mapId);
    }

    public boolean deleteAllTableData() {
        if(mModel == null) {
            mModel = new Run(this);
        }
        return mModel.deleteAllTableData();
    }

    void onUpdateData() {
        mView.onUpdateRunMapId(mModel.getRunMapId());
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
