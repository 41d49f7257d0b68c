/*
 * Gson target for a report reply; getStatus returns the JSON "code" field.
 */
package com.soldanix.itracktouge.view.more;

public class SpeedwayStatusReceiver {
    private String code;

    public String getStatus() {
        return code;
    }
}
