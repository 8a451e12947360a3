/*
 * Carries the edited profile fields through setters only. There are no getters or range checks, so
 * an age or weight of 0 or below is kept as set.
 */
package com.fenmera.hrv.ecgapp.Bean;

/**
 * Profile edit request.
 */
public class ModifyUserInfoBean {
    private int Age;
    private int Sex;
    private int Height;
    private int Weight;
    private String Password;
    private String BeadhouseId;

    public void setAge(int age) {
        Age = age;
    }

    public void setSex(int sex) {
        Sex = sex;
    }

    public void setHeight(int height) {
        Height = height;
    }

    public void setWeight(int weight) {
        Weight = weight;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public void setBeadhouseId(String beadhouseId) {
        BeadhouseId = beadhouseId;
    }
}
