package com.fenmera.hrv.ecgapp;

/**
 * Analysis result of one recording, kept as JSON in DataBean.Result.
 */
public class AllResult {
    // heart rate: times (ms) and values
    public long[] TimeData_s;
    public float[] HR;
    public float MaxHR;
    public float MinHR;
    public float MeanHR;
    // pressure and fatigue indices: times (ms) and values
    public long[] TimeData_l;
    public float[] Ana_BodyPressure;
    public float[] Ana_Fatigure;
    public float[] Ana_MentalPressure;
    // beat counts
    public int NormalBeats;
    public int UnKnownBeats;
    public int PVCBeats;
    // temperature
    public float MaxTempture;
    public float MinTempture;
    public float MeanTempture;

    public AllResult() {
    }
}
