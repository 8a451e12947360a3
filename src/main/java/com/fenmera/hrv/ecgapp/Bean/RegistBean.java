/*
 * Collects registration fields, the SMS code included, through setters only. No getter or check
 * exists, so empty or out-of-range values are carried as set.
 */
package com.fenmera.hrv.ecgapp.Bean;

/**
 * Registration request.
 */
public class RegistBean {
    private String CellPhone;
    private String Code;
    private String Name;
    private String Password;
    private int Age;
    private int Sex;
    private int Height;
    private int Weight;
    /**
     * Takes an ID string such as Beadhouse.getID returns; nothing here checks that it exists.
     */
    private String BeadhouseId;

    public void setCellPhone(String cellPhone) {
        CellPhone = cellPhone;
    }

    public void setCode(String code) {
        Code = code;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setPassword(String password) {
        Password = password;
    }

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

    public void setBeadhouseId(String beadhouseId) {
        BeadhouseId = beadhouseId;
    }
}
