/*
 * Links a profile view to a Personal model created on the first data call. Each public method
 * forwards to that model and returns its result. After a load the model calls onUpdateData, which
 * hands the view the current profile, possibly null.
 */
package com.soldanix.itracktouge.personal;

import android.content.Context;

public class PersonalPresenter {

    private Context mContext;
    private IPersonalView mView;
    private IPersonalModel mModel;

    public PersonalPresenter(Context context) {
        mContext = context;
    }

    /**
     * Use this form when loading, since onUpdateData passes results to mView.
     */
    public PersonalPresenter(Context context, IPersonalView view) {
        mContext = context;
        mView = view;
    }

    Context getContext() {
        return mContext;
    }

    public boolean load() {
        if(mModel == null) {
            mModel = new Personal(this);
        }
        return mModel.load();
    }

    public boolean insert(String account, String nickName, String brand, String carType1,
                          String carType2, String loginTime) {
        if(mModel == null) {
            mModel = new Personal(this);
        }
        return mModel.insert(account, nickName, brand, carType1, carType2, loginTime);
    }

    public boolean update(String account, String brand, String carType1, String carType2) {
        if(mModel == null) {
            mModel = new Personal(this);
        }
        return mModel.update(account, brand, carType1, carType2);
    }

    public boolean deleteAllTableData() {
        if(mModel == null) {
            mModel = new Personal(this);
        }
        return mModel.deleteAllTableData();
    }

    void onUpdateData() {
        mView.onUpdatePersonal(mModel.getPersonal());
    }

    /**
     * Clears the context only for the same instance, and keeps the model object. The model's
     * destroy does nothing for the profile.
     */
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
