/*
 * Holds an advertising response made of a code, a version string and a list of entries, exposed
 * only through getters with no setters in this class.
 */
package com.soldanix.itracktouge.advertising;

import java.util.List;

public class AdvertisingReceiver {
    private String code;
    private String ggver;
    private List<AdvertisingData> picdata;

    public String getCode() {
        return code;
    }

    public String getVer() {
        return ggver;
    }

    public List<AdvertisingData> getAdvertisingList() {
        return picdata;
    }

    /**
     * Each entry carries the same seven values that Advertising.insert takes, including adver,
     * which the stored Data type does not keep.
     */
    public class AdvertisingData {
        private String location;
        private String adpic;
        private String adver;
        private String adurl;
        private String adphone;
        private String mapid;
        private String brand;
        public String getLocation() {
            return location;
        }
        public String getAdPic() {
            return adpic;
        }
        public String getAdVer() {
            return adver;
        }
        public String getAdUrl() {
            return adurl;
        }
        public String getAdPhone() {
            return adphone;
        }
        public String getMapId() {
            return mapid;
        }
        public String getBrand() {
            return brand;
        }
    }
}
