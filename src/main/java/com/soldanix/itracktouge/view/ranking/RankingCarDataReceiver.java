/*
 * Gson target for the car-info response: code holds the status string and info the car's settings,
 * each field filled from the JSON key of the same name. MyCarData keeps every value as a raw
 * string. On the first call to getCarInfo it flattens them into an ordered list of Data rows, with
 * section header rows between the groups, which RankingCarInfoAdapter shows line by line. Data
 * wraps one row and turns a missing or empty value into the "nodata" marker that the adapter
 * checks for.
 */
package com.soldanix.itracktouge.view.ranking;

import java.util.ArrayList;

public class RankingCarDataReceiver {

    private String code;

    private MyCarData info;

    /**
     * Returns the top-level code, which the activity compares with
     * APIContainer.API_RESULT_SUCCESS.
     */
    public String getStatus() {
        return code;
    }

    /**
     * Null when the response carries no info object, since Gson leaves absent fields unset.
     */
    public MyCarData getCarDate() {
        return info;
    }

    public class MyCarData {

        /**
         * An int named code inside info, separate from the outer status string.
         */
        private int code;

        private String brand,
        carcc,
        cartype,
        cartype2,
        carmodel;

        private String tirebrand,
        tiremodel,
        ftirewidth,faspectratio,
        rtirewidth,raspectratio;

        private String frimsize,frimet,frimbrand,frimmodel,
        rrimsize,rrimet,rrimbrand,rrimmodel;


        private String susbrand,
        susmodel,
        fsuskg,
        rsuskg;

        private String barbrand,fbarmm,rbarmm;

        private String ftoe,fcamber,rtoe,rcamber;
        private String caliperbrand,fcliperpiston,rcliperpiston,fdiscmm,rdiscmm,fliningbrand,
        fliningmodel,rliningbrand,rliningmodel;

        private String  horsepower;

        /**
         * Built once by getCarInfo and then cached, so later changes to the value fields do not
         * reach it.
         */
        private ArrayList<Data> mCarInfo ;
        private boolean mIsDefault ;

        public int getCode() {
            return code;
        }

        public String getBrand() {
            return brand;
        }

        public String getCarType1() { return cartype; }

        public String getCarType2() { return cartype2; }

        /**
         * After the first call this returns the cached list, so every caller shares one list and
         * sees any setValue change. The list holds 42 rows in a fixed order. A title row opens
         * each of five sections (General, tyres, suspension and anti-roll bar, alignment, brakes)
         * and its entries follow. Title rows have empty keys and values. In each entry the first
         * argument is the JSON field name, the second the display label and the third the field's
         * value, and the final flag is what Data.isList returns.
         */
        public ArrayList<Data> getCarInfo() {
            if( mCarInfo != null ) {
                return mCarInfo ;
            }
            
            mCarInfo = new ArrayList<Data>() ;
            mCarInfo.add(new Data("","General","",true,false));
            mCarInfo.add(new Data("carmodel","原廠型號",carmodel,false,false));
            mCarInfo.add(new Data("carcc","排氣量CC",carcc,false,false));
            mCarInfo.add(new Data("horsepower","預估馬力HP",horsepower,false,false));
            
            mCarInfo.add(new Data("","輪胎","",true,false));
            mCarInfo.add(new Data("tirebrand","輪胎品牌",tirebrand,false,true));
            mCarInfo.add(new Data("tiremodel","輪胎型號",tiremodel,false,false));
            
            mCarInfo.add(new Data("ftirewidth","前輪胎寬",ftirewidth,false,true));
            mCarInfo.add(new Data("faspectratio","前扁平比",faspectratio,false,true));
            mCarInfo.add(new Data("frimsize","前輪圈尺寸",frimsize,false,true));
            mCarInfo.add(new Data("frimet","前輪圈ET值",frimet,false,true));
            mCarInfo.add(new Data("frimbrand","前輪圈品牌",frimbrand,false,false));
            mCarInfo.add(new Data("frimmodel","前輪圈型號",frimmodel,false,false));
            
            mCarInfo.add(new Data("rtirewidth","後輪胎寬",rtirewidth,false,true));
            mCarInfo.add(new Data("raspectratio","後扁平比",raspectratio,false,true));
            mCarInfo.add(new Data("rrimsize","後輪圈尺寸",rrimsize,false,true));
            mCarInfo.add(new Data("rrimet","後輪圈ET值",rrimet,false,true));
            mCarInfo.add(new Data("rrimbrand","後輪圈品牌",rrimbrand,false,false));
            mCarInfo.add(new Data("rrimmodel","後輪圈型號",rrimmodel,false,false));
            
            mCarInfo.add(new Data("","避震器防傾桿","",true,false));
            mCarInfo.add(new Data("susbrand","避震器品牌",susbrand,false,false));
            mCarInfo.add(new Data("susmodel","避震器型號",susmodel,false,false));
            mCarInfo.add(new Data("fsuskg","前(kg)",fsuskg,false,true));
            mCarInfo.add(new Data("rsuskg","後(kg)",rsuskg,false,true));
            
            // The anti-roll bar entries sit under the same header as the suspension entries, and
            // the alignment header follows them directly.
            mCarInfo.add(new Data("barbrand","防傾桿品牌",barbrand,false,false));
            mCarInfo.add(new Data("fbarmm","前粗細(mm)",fbarmm,false,true));
            mCarInfo.add(new Data("rbarmm","後粗細(mm)",rbarmm,false,true));
            mCarInfo.add(new Data("","定位","",true,false));
            
            mCarInfo.add(new Data("ftoe","前Toe",ftoe,false,true));
            mCarInfo.add(new Data("fcamber","前Camber",fcamber,false,true));
            mCarInfo.add(new Data("rtoe","後Toe",rtoe,false,true));
            mCarInfo.add(new Data("rcamber","後Camber",rcamber,false,true));
            
            mCarInfo.add(new Data("","煞車系統","",true,false));
            mCarInfo.add(new Data("caliperbrand","卡鉗品牌",caliperbrand,false,false));
            mCarInfo.add(new Data("fcliperpiston","前卡鉗活塞數",fcliperpiston,false,true));
            mCarInfo.add(new Data("fdiscmm","前碟(mm)",fdiscmm,false,false));
            mCarInfo.add(new Data("fliningbrand","前來令片品牌",fliningbrand,false,false));
            mCarInfo.add(new Data("fliningmodel","前來令片型號",fliningmodel,false,false));
            
            mCarInfo.add(new Data("rcliperpiston","後卡鉗活塞數",rcliperpiston,false,true));
            mCarInfo.add(new Data("rdiscmm","後碟(mm)",rdiscmm,false,false));
            mCarInfo.add(new Data("rliningbrand","後來令片品牌",rliningbrand,false,false));
            mCarInfo.add(new Data("rliningmodel","後來令片型號",rliningmodel,false,false));
            
            return mCarInfo ;
        }
        
        public void setDefault(boolean isDefault) {
            mIsDefault = isDefault;
        }
        public boolean isDefault() {
            return mIsDefault;
        }
    }
    
    /**
     * One row of the car-info list: key, label, value and two flags.
     */
    public class Data {
        private String mContextE ;
        private String mContextC ;
        private String mValue ;
        private boolean mIsTitle ;
        private boolean mIsList ;
        
        /**
         * contextE is the JSON field name and contextC the shown label. isTitle marks a section
         * header, which the adapter draws without a value.
         */
        public Data(String contextE,String contextC,String value,boolean isTitle,boolean isList) {
            mContextE = contextE;
            mContextC = contextC;
            mValue    = value;
            mIsTitle  = isTitle;
            mIsList   = isList;
        }
        public String getContextE() {
            return mContextE;
        }
        public String getContextC() {
            return mContextC;
        }
        /**
         * Null and empty both become the literal "nodata", so a tirebrand of "" reads back as
         * "nodata". Title rows, built with "", always give "nodata" too. A real value of "nodata"
         * cannot be told apart from a missing one.
         */
        public String getValue() {
            return (mValue != null && !"".equals(mValue)) ? mValue : "nodata" ;
        }
        public void setValue(String value) {
            mValue = value;
        }
        public boolean isTitle() {
            return mIsTitle;
        }
        public boolean isList() {
            return mIsList;
        }
    }

}
