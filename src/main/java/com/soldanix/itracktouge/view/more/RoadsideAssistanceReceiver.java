/*
 * Gson target for a roadside-assistance reply: a status code, a "towver" value and a list of tow
 * entries, each with a map id, name and phone number. The field names must match the JSON keys.
 */
package com.soldanix.itracktouge.view.more;

import java.util.List;

public class RoadsideAssistanceReceiver {
    private String code;

    private String towver;
    private List<TowData> towdata;

    public String getCode() {
        return code;
    }

    public String getTowver() {
        return towver;
    }

    public List<TowData> getTowdatas() {
        return towdata;
    }

    public class TowData {
        private String mapid;
        private String name;
        private String tel;

        public String getMapid() {
            return mapid;
        }

        public String getName() {
            return name;
        }

        public String getTel() {
            return tel;
        }
    }
}
