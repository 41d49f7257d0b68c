/*
 * Holds a ranking API reply for Gson: a result code and a list of Rank rows whose private fields
 * are filled from JSON keys of the same names. The getters return the stored fields directly, so
 * getRankList gives back the same list object on each call.
 */
package com.soldanix.itracktouge.view.ranking;

import java.util.List;

public class RankingReceiver
{
    private String code;
    private List<Rank> rank;

    public String getCode()
    {
        return code;
    }

    public List<Rank> getRankList()
    {
        return rank;
    }

    public class Rank
    {
        private String name, laps, brand, loginid, time, info, cartype, cartype2;

        /**
         * Stores the number as a string, e.g. 3 becomes "3".
         */
        public void setLaps(int lap)
        {
            laps = "" + lap;
        }

        public String getLaps()
        {
            return laps;
        }

        // 登入帳號
        public String getLoginId()
        {
            return loginid;
        }

        // 品牌
        public String getBrand()
        {
            return brand;
        }

        // 時間
        public String getTime()
        {
            return time;
        }

        // 名字
        public String getName()
        {
            return name;
        }

        // 車型1
        public String getCarType()
        {
            return cartype;
        }

        // 車型2
        public String getCarType2()
        {
            return cartype2;
        }

        // 是否有車輛資訊
        public boolean hasCarInfo()
        {
            // True only when info is exactly "1"; null or any other value gives false.
            return "1".equals(info);
        }
    }
}
