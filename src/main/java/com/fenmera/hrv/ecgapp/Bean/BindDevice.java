/*
 * Holds a device's name, number and bind time as plain strings with paired getters and setters;
 * nothing here checks or formats the values, so the bind time goes out in whatever form the caller
 * set.
 */
package com.fenmera.hrv.ecgapp.Bean;

/**
 * Bind request for a device (written by fastjson through the getters).
 */
public class BindDevice {
    private String deviceName;
    private String deviceNumber;
    private String deviceBindTime;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(String deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public String getDeviceBindTime() {
        return deviceBindTime;
    }

    public void setDeviceBindTime(String deviceBindTime) {
        this.deviceBindTime = deviceBindTime;
    }
}
