/*
 * Gathers one recording's series, times and summary values for upload through setters only. The
 * class has no getters and no logic, so any check on the values falls to the code that fills it.
 */
package com.fenmera.hrv.ecgapp.Bean;

/**
 * Upload of one analysed recording (UpData). The arrays are JSON array strings of {"Time":ms,"Value":n}.
 */
public class UpLoadBean {
    /**
     * Each of the five series fields is a plain String, so the JSON format above is not checked
     * here; an empty or malformed array is carried as set.
     */
    private String ElectrocardiogramJsonArray;
    private String HeartRateJsonArray;
    private String FatigueJsonArray;
    private String MentalPressureJsonArray;
    private String PhysicalPressureJsonArray;
    /**
     * StartTime and EndTime are Strings while LongTime is a long; nothing here converts between
     * them or checks that they agree.
     */
    private String StartTime;
    private String EndTime;
    private long LongTime;
    /**
     * The six floats stay 0 when their setters are never called, so an unset value cannot be told
     * apart from a real 0.
     */
    private float HeartRateAverage;
    private float HeartRateFast;
    private float HeartRateLow;
    private float MeanTemperature;
    private float HighTemperature;
    private float LowTemperature;
    /**
     * Free text with no check.
     */
    private String Illness;

    public void setElectrocardiogramJsonArray(String electrocardiogramJsonArray) {
        ElectrocardiogramJsonArray = electrocardiogramJsonArray;
    }

    public void setHeartRateJsonArray(String heartRateJsonArray) {
        HeartRateJsonArray = heartRateJsonArray;
    }

    public void setFatigueJsonArray(String fatigueJsonArray) {
        FatigueJsonArray = fatigueJsonArray;
    }

    public void setMentalPressureJsonArray(String mentalPressureJsonArray) {
        MentalPressureJsonArray = mentalPressureJsonArray;
    }

    public void setPhysicalPressureJsonArray(String physicalPressureJsonArray) {
        PhysicalPressureJsonArray = physicalPressureJsonArray;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public void setLongTime(long longTime) {
        LongTime = longTime;
    }

    public void setHeartRateAverage(float heartRateAverage) {
        HeartRateAverage = heartRateAverage;
    }

    public void setHeartRateFast(float heartRateFast) {
        HeartRateFast = heartRateFast;
    }

    public void setHeartRateLow(float heartRateLow) {
        HeartRateLow = heartRateLow;
    }

    public void setMeanTemperature(float meanTemperature) {
        MeanTemperature = meanTemperature;
    }

    public void setHighTemperature(float highTemperature) {
        HighTemperature = highTemperature;
    }

    public void setLowTemperature(float lowTemperature) {
        LowTemperature = lowTemperature;
    }

    public void setIllness(String illness) {
        Illness = illness;
    }
}
