/*
 * One history-list row: display strings, an image drawable, upload progress and size, start and
 * end times as longs, and a byte array. It has only getters and setters, with no logic.
 */
package com.fenmera.hrv.ecgapp.Bean;

import android.graphics.drawable.Drawable;

/**
 * One row of the history list: a recording on the patch or in the database.
 */
public class UpdataBean {
    private String data_res;
    private String data_updataState;
    private String data_Time;
    private Drawable resouseID;
    /**
     * Progress and size are ints with no range checks, so their bounds are whatever the caller
     * sets.
     */
    private int updataprogress;
    private int filedataSize;
    /**
     * The times here are longs, unlike the Strings kept in DataBean; nothing in this class
     * converts between the two.
     */
    private long startTime;
    private long endTime;
    private byte[] seldata;

    public String getData_res() {
        return data_res;
    }

    public void setData_res(String data_res) {
        this.data_res = data_res;
    }

    public String getData_updataState() {
        return data_updataState;
    }

    public void setData_updataState(String data_updataState) {
        this.data_updataState = data_updataState;
    }

    public String getData_Time() {
        return data_Time;
    }

    public void setData_Time(String data_Time) {
        this.data_Time = data_Time;
    }

    public Drawable getResouseID() {
        return resouseID;
    }

    public void setResouseID(Drawable resouseID) {
        this.resouseID = resouseID;
    }

    public int getUpdataprogress() {
        return updataprogress;
    }

    public void setUpdataprogress(int updataprogress) {
        this.updataprogress = updataprogress;
    }

    public int getFiledataSize() {
        return filedataSize;
    }

    public void setFiledataSize(int filedataSize) {
        this.filedataSize = filedataSize;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public byte[] getSeldata() {
        // Returns the stored array itself, not a copy, so changes the caller makes show up in this
        // row.
        return seldata;
    }

    public void setSeldata(byte[] seldata) {
        // Keeps the caller's array reference, so later edits to that array change this row too.
        this.seldata = seldata;
    }
}
