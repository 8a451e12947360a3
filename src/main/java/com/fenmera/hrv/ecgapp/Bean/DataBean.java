/*
 * Entity stored by greenDAO as one DATA_BEAN row per recording. DataBeanDao fills it through the
 * full constructor when reading, writes it through the getters, and sets id after an insert.
 * String fields may be null and are stored as NULL; the three int state fields map to NOT NULL
 * columns.
 */
package com.fenmera.hrv.ecgapp.Bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One analysed recording: day (Data, "yyyy-MM-dd"), clock times "HH:mm:ss", the AllResult JSON and its states.
 */
@Entity
public class DataBean {

    /**
     * Null until the row is inserted; a null id lets SQLite assign the autoincrement key, which
     * DataBeanDao then writes back here.
     */
    @Id(autoincrement = true)
    private Long id;
    /**
     * Stored as plain text, with no link to the USER table in the schema.
     */
    private String user;
    private String data;
    private String startTime;
    private String endTime;
    private String onTime;
    /**
     * Only stored as text here; nothing in this class parses it, so any string is kept and
     * returned unchanged.
     */
    private String result;
    private int saveState;
    private int anaState;
    private int upLoadState;

    /**
     * Argument order matches the columns DataBeanDao.readEntity reads, 0 id through 9 upLoadState;
     * adding a field means changing both.
     */
    public DataBean(Long id, String user, String data, String startTime, String endTime, String onTime, String result, int saveState, int anaState, int upLoadState) {
        this.id = id;
        this.user = user;
        this.data = data;
        this.startTime = startTime;
        this.endTime = endTime;
        this.onTime = onTime;
        this.result = result;
        this.saveState = saveState;
        this.anaState = anaState;
        this.upLoadState = upLoadState;
    }

    public DataBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUser() {
        return this.user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getOnTime() {
        return this.onTime;
    }

    public void setOnTime(String onTime) {
        this.onTime = onTime;
    }

    public String getResult() {
        return this.result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getSaveState() {
        return this.saveState;
    }

    public void setSaveState(int saveState) {
        this.saveState = saveState;
    }

    public int getAnaState() {
        return this.anaState;
    }

    public void setAnaState(int anaState) {
        this.anaState = anaState;
    }

    public int getUpLoadState() {
        return this.upLoadState;
    }

    public void setUpLoadState(int upLoadState) {
        this.upLoadState = upLoadState;
    }
}
