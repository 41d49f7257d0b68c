/*
 * Carries a single code value that callers read through getCode(); the class offers no setter.
 */
package com.soldanix.itracktouge.register;

public class RegisterReceiver {

    private String code;

    public String getCode() {
        return code;
    }
}
