/*
 * Holds a parsed map-picture reply: a result code, a map picture version and a list of pic/ver
 * pairs. No field is assigned in the code, so values arrive through reflection-based JSON mapping
 * on the field names.
 */
package com.soldanix.itracktouge.speedway_map;

import java.util.List;

public class SpeedwayMapReceiver {
    public class PicData{
        private String pic;
        private String ver;

        public String getPic(){ return pic; }
        public String getVer(){ return ver; }
    }

    private String code;
    private String mappicver;
    private List<PicData> picdata;

    public String getCode(){ return code; }

    public String getMapPicVer(){ return mappicver; }

    public List<PicData> getSpeedwayMapList(){ return picdata; }
}
