/*
 * Base model for the stored personal profile. A subclass reads rows into a Data snapshot held in
 * mPersonal, then load here tells the presenter to push it to the view. insert, update and
 * deleteAllTableData here only return true, so subclasses return false only on their own failures.
 * destroy does nothing.
 */
package com.soldanix.itracktouge.personal;

public abstract class IPersonalModel {

    protected PersonalPresenter mPresenter;

    /**
     * Null until a load reads at least one row, and after a load that reads none.
     */
    protected Data mPersonal;

    /**
     * One profile row with getters and no setters. As an inner class, each instance is bound to
     * the model that created it.
     */
    public class Data {

        private String mAccount;
        private String mNickName;
        private String mBrand;
        private String mCarType1;
        private String mCarType2;
        private String mLoginTime;

        public Data(String account, String nickName, String brand, String carType1,
                    String carType2, String loginTime) {

            mAccount = account;
            mNickName = nickName;
            mBrand = brand;
            mCarType1 = carType1;
            mCarType2 = carType2;
            mLoginTime = loginTime;

        }

        public String getAccount() { return mAccount; }
        public String getNickName() { return mNickName; }
        public String getBrand() { return mBrand; }
        public String getCarType1() { return mCarType1; }
        public String getCarType2() { return mCarType2; }
        public String getLoginTime() { return mLoginTime; }

    }

    public IPersonalModel(PersonalPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Subclasses call this after setting mPersonal, so the view receives null when no row was
     * read.
     */
    public boolean load() {
        mPresenter.onUpdateData();
        return true;
    }

    public boolean insert(String account, String nickName, String brand, String carType1,
                          String carType2, String loginTime) {
        return true;
    }

    public boolean update(String account, String brand, String carType1, String carType2) {
        return true;
    }

    public boolean deleteAllTableData() {
        return true;
    }

    public Data getPersonal() {
        return mPersonal;
    }

    public void destroy() {
    }

}
