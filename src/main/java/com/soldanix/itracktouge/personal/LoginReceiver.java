/*
 * Read-only holder of login fields with no setters. getCarType1 returns the field named cartype.
 */
package com.soldanix.itracktouge.personal;

import java.util.List;

public class LoginReceiver {
    private String code;
    private String name;
    private String brand;
    private String cartype;
    private String cartype2;
    private String logintime;
    private String paid;
    private List<String> runlist;

    public String getCode() { return code; }
    public String getName() { return name; }
    public String getBrand() { return brand; }
    public String getCarType1() { return cartype; }
    public String getCarType2() { return cartype2; }
    public String getLoginTime() { return logintime; }
    public List<String> getRunList() { return runlist; }
    /**
     * Premium only when paid is exactly "1". Null or any other text gives false, and null does not
     * throw.
     */
    public boolean isPremium() { return "1".equals(paid); }
}
