/*
 * Holds a status string and a list of car records, and turns each record's flat string attributes
 * into rows for display. Each MyCarData builds, on the first call to getCarInfo, an ordered list
 * of Data rows that mixes section title rows with one labelled row per attribute. A Data row
 * carries a key, a label, a value and two flags, and returns a placeholder when its value is
 * empty. The row list is cached, so it shows field values as they were at that first call.
 */
package com.soldanix.itracktouge.view.personal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyCarDataReceiver {

    /**
     * Returned by getStatus; the no-argument constructor leaves this field and cardata null, and
     * this class never assigns them.
     */
    private String code;
    private List<MyCarData> cardata;

    public MyCarDataReceiver(){
    }

    public String getStatus(){
        return this.code;
    }

    /**
     * Returns the stored list itself, or null if it was never set.
     */
    public List<MyCarData> getCarDates(){
        return this.cardata;
    }

    /**
     * Inner class, so every instance holds a reference to an enclosing MyCarDataReceiver; the Data
     * rows it builds use that same enclosing instance.
     */
    public class MyCarData implements Serializable{
        private int code;
        private String brand;
        private String cartype;
        private String carcc;
        private String cartype2;
        private String carmodel;
        private String horsepower;
        private String tirebrand;
        private String tiremodel;
        private String ftirewidth;
        private String faspectratio;
        private String frimsize;
        private String frimet;
        private String frimbrand;
        private String frimmodel;
        private String rtirewidth;
        private String raspectratio;
        private String rrimsize;
        private String rrimet;
        private String rrimbrand;
        private String rrimmodel;
        private String susbrand;
        private String susmodel;
        private String fsuskg;
        private String rsuskg;
        private String barbrand;
        private String fbarmm;
        private String rbarmm;
        private String ftoe;
        private String fcamber;
        private String rtoe;
        private String rcamber;
        private String caliperbrand;
        private String fcliperpiston;
        private String fdiscmm;
        private String rcliperpiston;
        private String rdiscmm;
        private String fliningbrand;
        private String rliningbrand;
        private String rliningmodel;
        private String fliningmodel;
        /**
         * Starts false and changes only through setDefault; it is not part of the rows built by
         * getCarInfo.
         */
        private boolean mIsDefault;
        private ArrayList<Data> mCarInfo;

        public int getCode(){
            return this.code;
        }

        public String getBrand(){
            return this.brand;
        }

        public String getCarType1(){
            return this.cartype;
        }

        public String getCarType2(){
            return this.cartype2;
        }

        /**
         * Builds the list once and caches it, so later calls return the same mutable list. Any
         * setValue made on its rows persists, but field values are read only on the first call.
         */
        public ArrayList<Data> getCarInfo(){
            if(mCarInfo != null)
                return mCarInfo;
            // The list holds 42 rows: 5 title rows with an empty key and value, plus one row for
            // each of the 37 attribute fields. brand, cartype and cartype2 are not included. The
            // order of the add calls fixes the display order.
            mCarInfo = new ArrayList<Data>();
            // Arguments are key, label, value, isTitle, isList. Title rows pass an empty value, so
            // their getValue returns "nodata".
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

            // Rear tire and rim rows follow the front ones under the same title, with no separate
            // title row.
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

            // Rear brake rows continue the brake section started above. rliningbrand is added
            // before rliningmodel, which is not the order the fields are declared in.
            mCarInfo.add(new Data("rcliperpiston","後卡鉗活塞數",rcliperpiston,false,true));
            mCarInfo.add(new Data("rdiscmm","後碟(mm)",rdiscmm,false,false));
            mCarInfo.add(new Data("rliningbrand","後來令片品牌",rliningbrand,false,false));
            mCarInfo.add(new Data("rliningmodel","後來令片型號",rliningmodel,false,false));
            return mCarInfo;
        }

        public void setDefault(boolean isDefault){
            mIsDefault = isDefault;
        }

        public boolean isDefault(){
            return mIsDefault;
        }

    }

    /**
     * Inner class of the receiver, so creating one needs an enclosing MyCarDataReceiver instance;
     * getCarInfo supplies this implicitly.
     */
    public class Data{
        /**
         * Holds the field key that pairs a row with its source field; it is empty for title rows.
         */
        private String mContextE;
        private String mContextC;
        private String mValue;
        private boolean mIsTitle;
        private boolean mIsList;

        public Data(String contextE,String contextC,String value,boolean isTitle,boolean isList){
            mContextE = contextE;
            mContextC = contextC;
            mValue = value;
            mIsTitle = isTitle;
            mIsList = isList;
        }

        public String getContextE(){
            return mContextE;
        }

        public String getContextC(){
            return mContextC;
        }

        public String getValue(){
            // Maps both null and "" to "nodata", so callers never get an empty value. For example,
            // setValue("") followed by getValue() gives "nodata", while setValue(" ") gives " ".
            return (mValue == null || "".equals(mValue))? "nodata":mValue;
        }

        /**
         * Stores the value as given, with no check; an empty or null value is turned into the
         * placeholder only when it is read.
         */
        public void setValue(String value){
             mValue = value;
        }

        public boolean isTitle(){
            return mIsTitle;
        }

        public boolean isList(){
            return mIsList;
        }
    }
}
