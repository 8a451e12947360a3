package com.fenmera.hrv.ecgapp.Alg;

import com.fenmera.hrv.ecgapp.Othors.Consts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * RR interval cleaning.
 */
public class PPGAlg {

    /**
     * rr: RR intervals in samples at Consts.SampleRate. Drops those outside 0.3..2 s, then
     * those more than 30% off the median of the remaining ones.
     */
    public static List<Integer> RemoveBadValues(List<Integer> rr) {
        List<Integer> inRange = new ArrayList<Integer>();
        for (int v : rr) {
            if (v >= 0.3 * Consts.SampleRate && v <= 2.0 * Consts.SampleRate) {
                inRange.add(v);
            }
        }
        List<Integer> res = new ArrayList<Integer>();
        if (inRange.isEmpty()) {
            return res;
        }
        List<Integer> sorted = new ArrayList<Integer>(inRange);
        Collections.sort(sorted);
        int n = sorted.size();
        double median = n % 2 == 1 ? sorted.get(n / 2) : (sorted.get(n / 2 - 1) + sorted.get(n / 2)) / 2.0;
        for (int v : inRange) {
            if (Math.abs(v - median) <= 0.3 * median) {
                res.add(v);
            }
        }
        return res;
    }
}
