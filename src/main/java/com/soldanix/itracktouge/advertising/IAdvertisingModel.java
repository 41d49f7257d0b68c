/*
 * Base class for advertising models: it holds the presenter and the last loaded Data, and its load
 * notifies the presenter so the view receives getAdvertising(). Advertising sets mAdvertising
 * before calling super.load, so the view sees the freshly read entry.
 */
package com.soldanix.itracktouge.advertising;

public abstract class IAdvertisingModel {
    protected AdvertisingPresenter mPresenter;
    /**
     * Null until a load finds a row; the presenter reads it through getAdvertising.
     */
    protected Data mAdvertising;
    public class Data {
        private String mLocation;
        private String mPic;
        private String mUrl;
        private String mPhone;
        private String mMapId;
        private String mBrand;

        public Data(String location, String pic, String url, String phone, String mapId, String brand) {
            mLocation=location;
            mPic=pic;
            mUrl=url;
            mPhone=phone;
            mMapId=mapId;
            mBrand=brand;
        }

        public String getLocation() {
            return mLocation;
        }
        public String getPic() {
            return mPic;
        }
        public String getUrl() {
            return mUrl;
        }
        public String getPhone() {
            return mPhone;
        }
        public String getMapId() {
            return mMapId;
        }
        public String getBrand() {
            return mBrand;
        }
    }
    public IAdvertisingModel(AdvertisingPresenter presenter) {
        mPresenter=presenter;
    }

    public boolean load(String location) {
        mPresenter.onUpdateData();
        return true;
    }
    /**
     * These defaults report success without storing anything; Advertising combines this true with
     * its own result.
     */
    public boolean insert(String location, String adpic, String adver, String adurl, String adphone, String mapid, String brand) {
        return true;
    }
    public boolean deleteAllTableData() {
        return true;
    }

    public Data getAdvertising() {
        return mAdvertising;
    }

    public void destroy() {
    }
}
