/*
 * Base model for the list of run map ids. A subclass fills mRunMapIdList from storage and then
 * calls load here, which makes the presenter hand that list to its view. The write methods here
 * just return true.
 */
package com.soldanix.itracktouge.perfection;

import java.util.ArrayList;
import java.util.List;

public abstract class IRunModel {

    protected RunPresenter mPresenter;
    protected List<String> mRunMapIdList = new ArrayList<>();

    public IRunModel(RunPresenter presenter) {
        mPresenter = presenter;
    }
    
    /**
     * Has to run after the list is filled, because onUpdateData reads getRunMapId.
     */
    public boolean load() {
        mPresenter.onUpdateData();
        return true;
    }

    public boolean insert(String mapId) {
        return true;
    }

    public boolean deleteAllTableData() {
        return true;
    }

    public List<String> getRunMapId() {
        return mRunMapIdList;
    }

    public void addRunMapId(String mapId) {
        mRunMapIdList.add(mapId);
    }
    
    public void destroy() {
        if (mRunMapIdList != null) {
            mRunMapIdList.clear();
            mRunMapIdList = null;
        }
    }
    
}
