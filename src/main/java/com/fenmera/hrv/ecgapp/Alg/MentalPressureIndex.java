package com.fenmera.hrv.ecgapp.Alg;

/**
 * Body pressure, mental pressure and fatigue indices (0..100) of one analysis pass.
 */
public class MentalPressureIndex {
    public int BodyPressure;
    public int MentalPressure;
    public int Fatigure;
}
