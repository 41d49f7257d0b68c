/*
 * Holder for a response made of a code, a version, a list of speedway entries and a list of report
 * entries, every value kept as a string. Nothing in the class assigns its private fields, so they
 * stay `null` until filled by whatever builds the object. `SpeedwayData` carries the same fields
 * as `ISpeedwayModel.insert` except the report code. Report codes instead arrive in the separate
 * `SpeedwayReports` list, paired with a `mapid`.
 */
package com.soldanix.itracktouge.speedway;

import java.util.List;

public class SpeedwayReceiver {
    private String code;
    private String ver;
    /**
     * Exposed as `getSpeedwayList`, despite the field name.
     */
    private List<SpeedwayData> map;
    /**
     * Exposed as `getSpeedwayRepotList`; it is a separate list, not merged with `map`.
     */
    private List<SpeedwayReports> mapreports;

    public String getCode() {
        return code;
    }

    public String getVer() {
        return ver;
    }

    public List<SpeedwayData> getSpeedwayList() {
        return map;
    }

    public List<SpeedwayReports> getSpeedwayRepotList(){
        return mapreports;
    }

    /**
     * One speedway entry with even its numeric values held as strings, matching the `String`
     * parameters of `ISpeedwayModel.insert`. The lap fields are declared W before J, while the
     * `ISpeedwayModel.Data` constructor takes J before W, so copying between them must go by
     * getter name rather than by position.
     */
    public class SpeedwayData {
            private String mapid;
            private String mapstat;
            private String mapname;
            private String mapinfo;
            private String laptimecheck;
            private String lapwstart;
            private String lapjstart;
            private String lapwend;
            private String lapjend;
            private String lapwm;
            private String lapjm;
            private String secpointw1;
            private String secpointj1;
            private String secpointw2;
            private String secpointj2;
            private String secpointw3;
            private String secpointj3;
            private String cameraw1;
            private String cameraj1;
            private String cameraw2;
            private String cameraj2;
            private String cameraw3;
            private String cameraj3;

            public String getMapId() {
                return mapid;
            }

            public String getMapStat() {
                return mapstat;
            }

            public String getMapName() {
                return mapname;
            }

            public String getMapInfo() {
                return mapinfo;
            }

            public String getLapTimeCheck() {
                return laptimecheck;
            }

            public String getLapJStart() {
                return lapjstart;
            }

            public String getLapWStart() {
                return lapwstart;
            }
            public String getLapJEnd() {
                return lapjend;
            }
            public String getLapWEnd() {
                return lapwend;
            }

            public String getLapJM() {
                return lapjm;
            }
            public String getLapWM() {
                return lapwm;
            }

            public String getSecPointW1() {
                return secpointw1;
            }

            public String getSecPointJ1() {
                return secpointj1;
            }

            public String getSecPointW2() {
                return secpointw2;
            }

            public String getSecPointJ2() {
                return secpointj2;
            }

            public String getSecPointW3() {
                return secpointw3;
            }

            public String getSecPointJ3() {
                return secpointj3;
            }

            public String getCameraW1() {
                return cameraw1;
            }

            public String getCameraJ1() {
                return cameraj1;
            }


        public String getCameraW2() {
            return cameraw2;
        }

        public String getCameraJ2() {
            return cameraj2;
        }

        public String getCameraW3() {
            return cameraw3;
        }

        public String getCameraJ3() {
            return cameraj3;
        }
    }

    /**
     * Links a report code to a speedway through `mapid`, the same key that `SpeedwayData.getMapId`
     * returns.
     */
    public class SpeedwayReports{
        private String mapid;
        private String reportcode;

        public String getMapId(){
            return mapid;
        }

        public String getReportCode(){
            return reportcode;
        }
    }
}
