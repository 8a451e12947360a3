/*
 * Unit tests for the beat and interval helpers, checking PPGAlg.RemoveBadValues filtering and the
 * ListOperation calls in the order the beat code chains them.
 */
package com.fenmera.hrv.ecgapp.Alg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class AlgTest {

    @Test
    public void removeBadValuesDropsOutOfRangeAndFarFromMedianIntervals() {
        // samples at 250/s: 60 < 0.3 s, 600 > 2 s, 300 more than 30% above the median 205
        assertEquals(Arrays.asList(200, 210, 190, 205),
                PPGAlg.RemoveBadValues(Arrays.asList(200, 60, 210, 600, 190, 300, 205)));
    }

    @Test
    public void listOperationsAsTheBeatCodeUsesThem() {
        ListOperation lo = new ListOperation();
        // R positions -> the last ones -> RR intervals -> their mean
        List<Integer> rr = lo.List_Diff_Integer(lo.SubList_I(Arrays.asList(10, 210, 405, 610, 810), 2));
        assertEquals(Arrays.asList(205, 200), rr);
        assertEquals(202.5, lo.mean(rr), 1e-9);
        // 3 occurs at indexes 1 and 3; the expected 1 means the first minimum wins.
        assertEquals(1, lo.min_List_Index_I(Arrays.asList(5, 3, 9, 3)));

        float[] temps = {36.5f, 37.2f, 36.1f};
        assertEquals(37.2f, lo.max_List_Val_f(temps), 1e-6f);
        assertEquals(36.1f, lo.min_List_Val_f(temps), 1e-6f);
        // (36.5 + 37.2 + 36.1) / 3 = 109.8 / 3 = 36.6.
        assertEquals(36.6f, lo.mean_float(temps), 1e-5f);
    }
}
