/*
 * Carries a single code string, read through getCode.
 */
package com.soldanix.itracktouge.view.record_content;

public class UploadReceiver {
    private String code;

    public String getCode() {
        return code;
    }
}
