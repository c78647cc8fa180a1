/*
 * A LitePal record of one profile; getUnique returns the condition "userNo = ?" with this userNo.
 * The record is matched by user number through this condition.
 */
package com.bean;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

/**
 * A user's or member's profile, kept locally by user number.
 */
public class UserInfo extends DataSupport implements Serializable {

    private String userNo;
    private String name;
    /**
     * No setter exists for this field, or for sex, birthday and maritalStatus.
     */
    private String headPhoto;
    /**
     * Written through its setter but never read here; only hospitalName has a getter.
     */
    private String hospitalId;
    private String hospitalName;
    /** 1 male, 2 female. */
    private String sex;
    /** yyyyMMdd. */
    private String birthday;
    /** 10 single, 20 married. */
    private String maritalStatus;

    @Override
    public String[] getUnique() {
        // The where-clause and its single argument; the argument is null while userNo is unset.
        return new String[]{"userNo = ?", userNo};
    }

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }
}
