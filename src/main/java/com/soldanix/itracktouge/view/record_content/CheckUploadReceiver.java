/*
 * Holds the result of an upload check; canFreeUpload is false only when free is 1 and count is at
 * most 0.
 */
package com.soldanix.itracktouge.view.record_content;

public class CheckUploadReceiver {
    private String code;
    private int free;
    private int count;

    public boolean canFreeUpload(){
        if (free != 1 || count > 0) return true;
        else return false;
    }
}
