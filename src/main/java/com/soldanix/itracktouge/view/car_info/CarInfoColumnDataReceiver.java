/*
 * Gson target for the column-data reply, with fields named after the JSON keys. getStatus returns
 * the reply code, and getColumnDate returns the nested choice lists, which may be null if the
 * reply lacked them. ColumnData holds one string list per editable field. getColumnData maps a
 * row's contextE key to its list, so each case label there must match both a field and the keys
 * the server sends.
 */
package com.soldanix.itracktouge.view.car_info;

import java.util.ArrayList;

/**
    [CarInfoColumnDataReceiver].[code] : 回傳碼
    [CarInfoColumnDataReceiver].[ColumnDate] : 車型可者化清單資料
**/
public class CarInfoColumnDataReceiver {
    /**
     * Gson fills fields by name, so renaming one stops it from being parsed.
     */
    private String code;
    private ColumnData cardata;

    public String getStatus() {
        return code;
    }

    public ColumnData getColumnDate() {
        return cardata;
    }

    public class ColumnData {
        /**
         [ColumnDate].[tirebrand] : 輪胎廠牌
         [ColumnDate].[ftirewidth] : 前輪尺寸
         [ColumnDate].[faspectratio] : 前輪厚度
         [ColumnDate].[frimsize] : 前輪圈尺寸
         [ColumnDate].[frimet] : 前輪圈ET
         [ColumnDate].[rtirewidth] : 後輪尺寸
         [ColumnDate].[raspectratio] : 後輪厚度
         [ColumnDate].[rrimsize] : 後輪圈尺寸
         [ColumnDate].[rrimet] : 後輪圈ET
         [ColumnDate].[fsuskg] : 前避震器
         [ColumnDate].[rsuskg] : 後避震器
         [ColumnDate].[ftoe] : 前輪束
         [ColumnDate].[rtoe] : 後輪束
         [ColumnDate].[fcamber] : 前輪傾
         [ColumnDate].[rcamber] : 後輪傾
         [ColumnDate].[fbarmm] : 前防裹桿
         [ColumnDate].[rbarmm] : 後防裹桿
         [ColumnDate].[fcliperpiston] : 前來令外
         [ColumnDate].[rcliperpiston] : 後來令外
         **/
        private ArrayList<String> tirebrand, ftirewidth, faspectratio, frimsize, frimet, rtirewidth, raspectratio, rrimsize, rrimet, fsuskg, rsuskg, ftoe, rtoe, fcamber, rcamber, fbarmm, rbarmm, fcliperpiston, rcliperpiston;

        /**
         * Matches the key exactly and case-sensitively, and returns the parsed list itself, not a
         * copy; e.g. "ftoe" returns the ftoe list. A null key makes the string switch throw
         * NullPointerException. A field absent from the JSON also comes back null.
         */
        public ArrayList<String> getColumnData(String columnName) {
            ArrayList<String> columnData;
            switch (columnName) {
                case "tirebrand":
                    columnData = tirebrand;
                    break;
                case "ftirewidth":
                    columnData = ftirewidth;
                    break;
                case "faspectratio":
                    columnData = faspectratio;
                    break;
                case "frimsize":
                    columnData = frimsize;
                    break;
                case "frimet":
                    columnData = frimet;
                    break;
                case "rtirewidth":
                    columnData = rtirewidth;
                    break;
                case "raspectratio":
                    columnData = raspectratio;
                    break;
                case "rrimsize":
                    columnData = rrimsize;
                    break;
                case "rrimet":
                    columnData = rrimet;
                    break;
                case "fsuskg":
                    columnData = fsuskg;
                    break;
                case "rsuskg":
                    columnData = rsuskg;
                    break;
                case "ftoe":
                    columnData = ftoe;
                    break;
                case "rtoe":
                    columnData = rtoe;
                    break;
                case "fcamber":
                    columnData = fcamber;
                    break;
                case "rcamber":
                    columnData = rcamber;
                    break;
                case "fbarmm":
                    columnData = fbarmm;
                    break;
                case "rbarmm":
                    columnData = rbarmm;
                    break;
                case "fcliperpiston":
                    columnData = fcliperpiston;
                    break;
                case "rcliperpiston":
                    columnData = rcliperpiston;
                    break;
                // Any key without its own case, such as a row that is not a list, gives null.
                default:
                    columnData = null;
                    break;
            }
            return columnData;
        }
    }
}
