package com.fenmera.hrv.ecgapp;

/** Synthetic ECG for the patch stand-in: 12-bit counts at 250 samples/s, a narrow R wave a beat. */
public final class Signals {

    private Signals() {
    }

    /** The given number of samples with an R peak every rrSamples, the first at rrSamples / 2. */
    public static int[] ecg(int samples, int rrSamples) {
        int[] s = new int[samples];
        for (int i = 0; i < samples; i++) {
            int d = i % rrSamples - rrSamples / 2;
            s[i] = 2048 + (int) Math.round(600 * Math.exp(-d * d / 18.0));
        }
        return s;
    }
}
