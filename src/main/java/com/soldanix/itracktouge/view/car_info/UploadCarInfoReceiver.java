/*
 * Gson target for the upload reply; only its code is read.
 */
package com.soldanix.itracktouge.view.car_info;

/**
 [UploadCarInfoReceiver].[code] : 回傳碼
 **/
public class UploadCarInfoReceiver {
    private String code;

    public String getStatus() {
        return code;
    }
}
