/*
 * Stateless helpers over Integer lists and float arrays: an average, a tail copy, successive
 * differences, the index of the smallest value, and the max, min and mean of an array; none of
 * them change their input.
 */
package com.fenmera.hrv.ecgapp.Alg;

import java.util.ArrayList;
import java.util.List;

/**
 * Small list and array helpers for the beat and HRV code.
 */
public class ListOperation {

    public double mean(List<Integer> list) {
        double sum = 0;
        for (int i = 0; i < list.size(); i++) {
            sum += list.get(i);
        }
        // An empty list gives 0.0 / 0, which is NaN rather than an exception.
        return sum / list.size();
    }

    // Copy of list from fromIndex to the end
    public List<Integer> SubList_I(List<Integer> list, int fromIndex) {
        List<Integer> res = new ArrayList<Integer>();
        int size = list.size();
        // A fromIndex at or past the end gives an empty list; a negative one makes list.get throw.
        for (int i = fromIndex; i < size; i++) {
            res.add(list.get(i));
        }
        return res;
    }

    // Successive differences: list[i+1] - list[i]
    public List<Integer> List_Diff_Integer(List<Integer> list) {
        List<Integer> res = new ArrayList<Integer>();
        // n values give n - 1 differences, e.g. [800, 820, 790] gives [20, -30]; fewer than two
        // values give an empty list.
        for (int i = 1; i < list.size(); i++) {
            res.add(list.get(i) - list.get(i - 1));
        }
        return res;
    }

    // Index of the (first) smallest value
    public int min_List_Index_I(List<Integer> list) {
        int index = 0;
        for (int i = 1; i < list.size(); i++) {
            // Strict less-than keeps the first index on ties; an empty list still returns 0.
            if (list.get(i) < list.get(index)) {
                index = i;
            }
        }
        return index;
    }

    public float max_List_Val_f(float[] values) {
        // Seeds with the first element, so an empty array throws ArrayIndexOutOfBoundsException.
        float max = values[0];
        for (float v : values) {
            if (v > max) {
                max = v;
            }
        }
        return max;
    }

    public float min_List_Val_f(float[] values) {
        float min = values[0];
        for (float v : values) {
            if (v < min) {
                min = v;
            }
        }
        return min;
    }

    public float mean_float(float[] values) {
        float sum = 0;
        for (float v : values) {
            sum += v;
        }
        return sum / values.length;
    }
}
