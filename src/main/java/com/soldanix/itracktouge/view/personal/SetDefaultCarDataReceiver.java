/*
 * Holds the set-default-car response code, which callers compare with the success value.
 */
package com.soldanix.itracktouge.view.personal;

/**
 * Response of the set-default-car request, filled by Gson by field name.
 */
public class SetDefaultCarDataReceiver {
    private String code;

    /**
     * Returns the JSON field "code", where "00" means success.
     */
    public String getStatus() {
        return code;
    }
}
