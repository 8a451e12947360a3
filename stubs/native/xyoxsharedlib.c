/*
 * Stand-in for the xyoxsharedlib HRV library, which can't be had. Only the three functions the
 * app calls. RR intervals come in milliseconds.
 *
 * HRVTimeIndexComp(rr, n, out[8]):
 *   out[0] mean RR (ms), out[1] SDNN (ms, n - 1 divisor), out[2] RMSSD (ms),
 *   out[3] pNN50 (% of successive differences over 50 ms), out[4] mean HR = 60000 / mean RR (bpm),
 *   out[5] SDSD (ms, SD of successive differences), out[6] NN50 (count), out[7] 0.
 * HRVFreqIndexComp(rr, n, out[7], freq[513], psd[513]):
 *   each RR value is placed at its beat time (running sum of RR), the series is resampled at
 *   4 Hz by linear interpolation, the least-squares line is removed, the last 1024 samples are
 *   kept (zero-padded up to 1024), and the one-sided periodogram of M real samples is
 *   psd[k] = 2 |X[k]|^2 / (4 M) ms^2/Hz (not doubled at k = 0 and 512), freq[k] = k * 4 / 1024 Hz.
 *   Band powers are sum(psd) * 4 / 1024 over VLF [0.003, 0.04), LF [0.04, 0.15), HF [0.15, 0.4] Hz.
 *   out = VLF, LF, HF, total = VLF + LF + HF, LF/HF, LFnu = 100 LF / (LF + HF), HFnu = 100 HF / (LF + HF)
 *   (ratios 0 when the divisor is 0).
 * HRVPressureIndexComp(time[8], freq[7], out[4]), each clamped to 0..100:
 *   out[0] body pressure   = 50 + 2 (HR - 60) - 0.5 SDNN
 *   out[1] mental pressure = 20 + 20 LF/HF
 *   out[2] fatigue         = 100 - 1.5 RMSSD
 *   out[3] overall         = mean of the three
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

#define NFFT 1024
#define RS 4.0

JNIEXPORT void JNICALL Java_com_xy_xyoxsharedlib_NativieUtils_HRVTimeIndexComp(JNIEnv *env, jclass cls, jintArray rrArr, jint n, jdoubleArray outArr)
{
    jint *rr = malloc(sizeof(jint) * n);
    double out[8] = {0};
    double mean = 0, var = 0, dsum = 0, d2 = 0, dmean, dvar = 0;
    int i, nn50 = 0;

    (*env)->GetIntArrayRegion(env, rrArr, 0, n, rr);
    for (i = 0; i < n; i++)
        mean += rr[i];
    mean /= n;
    for (i = 0; i < n; i++)
        var += (rr[i] - mean) * (rr[i] - mean);
    for (i = 1; i < n; i++) {
        double d = rr[i] - rr[i - 1];
        dsum += d;
        d2 += d * d;
        if (fabs(d) > 50)
            nn50++;
    }
    dmean = dsum / (n - 1);
    for (i = 1; i < n; i++)
        dvar += (rr[i] - rr[i - 1] - dmean) * (rr[i] - rr[i - 1] - dmean);

    out[0] = mean;
    out[1] = sqrt(var / (n - 1));
    out[2] = sqrt(d2 / (n - 1));
    out[3] = 100.0 * nn50 / (n - 1);
    out[4] = 60000.0 / mean;
    out[5] = sqrt(dvar / (n - 2));
    out[6] = nn50;
    (*env)->SetDoubleArrayRegion(env, outArr, 0, 8, out);
    free(rr);
}

JNIEXPORT void JNICALL Java_com_xy_xyoxsharedlib_NativieUtils_HRVFreqIndexComp(JNIEnv *env, jclass cls, jintArray rrArr, jint n, jdoubleArray outArr, jdoubleArray freqArr, jdoubleArray psdArr)
{
    jint *rr = malloc(sizeof(jint) * n);
    double *t = malloc(sizeof(double) * n);
    double *y, x[NFFT] = {0}, freq[NFFT / 2 + 1], psd[NFFT / 2 + 1], out[7];
    double sx = 0, sy = 0, sxx = 0, sxy = 0, a, b, vlf = 0, lf = 0, hf = 0;
    int i, j, k, m, first;

    (*env)->GetIntArrayRegion(env, rrArr, 0, n, rr);
    t[0] = rr[0] / 1000.0;
    for (i = 1; i < n; i++)
        t[i] = t[i - 1] + rr[i] / 1000.0;

    /* resample at 4 Hz between the first and the last beat */
    m = (int)((t[n - 1] - t[0]) * RS) + 1;
    y = malloc(sizeof(double) * m);
    for (i = 0, j = 0; i < m; i++) {
        double ti = t[0] + i / RS;
        while (j < n - 2 && t[j + 1] < ti)
            j++;
        y[i] = rr[j] + (rr[j + 1] - rr[j]) * (ti - t[j]) / (t[j + 1] - t[j]);
    }

    /* remove the least-squares line */
    for (i = 0; i < m; i++) {
        sx += i;
        sy += y[i];
        sxx += (double)i * i;
        sxy += i * y[i];
    }
    b = (m * sxy - sx * sy) / (m * sxx - sx * sx);
    a = (sy - b * sx) / m;
    first = m > NFFT ? m - NFFT : 0;
    for (i = first; i < m; i++)
        x[i - first] = y[i] - (a + b * i);
    m -= first;

    /* one-sided periodogram */
    for (k = 0; k <= NFFT / 2; k++) {
        double re = 0, im = 0;
        for (i = 0; i < m; i++) {
            double w = 2 * M_PI * (double)((long)k * i % NFFT) / NFFT;
            re += x[i] * cos(w);
            im -= x[i] * sin(w);
        }
        freq[k] = k * RS / NFFT;
        psd[k] = (re * re + im * im) / (RS * m) * ((k == 0 || k == NFFT / 2) ? 1 : 2);
        if (freq[k] >= 0.003 && freq[k] < 0.04)
            vlf += psd[k] * RS / NFFT;
        else if (freq[k] >= 0.04 && freq[k] < 0.15)
            lf += psd[k] * RS / NFFT;
        else if (freq[k] >= 0.15 && freq[k] <= 0.4)
            hf += psd[k] * RS / NFFT;
    }

    out[0] = vlf;
    out[1] = lf;
    out[2] = hf;
    out[3] = vlf + lf + hf;
    out[4] = hf > 0 ? lf / hf : 0;
    out[5] = lf + hf > 0 ? 100 * lf / (lf + hf) : 0;
    out[6] = lf + hf > 0 ? 100 * hf / (lf + hf) : 0;
    (*env)->SetDoubleArrayRegion(env, outArr, 0, 7, out);
    (*env)->SetDoubleArrayRegion(env, freqArr, 0, NFFT / 2 + 1, freq);
    (*env)->SetDoubleArrayRegion(env, psdArr, 0, NFFT / 2 + 1, psd);
    free(y);
    free(t);
    free(rr);
}

static double clamp(double v)
{
    return v < 0 ? 0 : v > 100 ? 100 : v;
}

JNIEXPORT void JNICALL Java_com_xy_xyoxsharedlib_NativieUtils_HRVPressureIndexComp(JNIEnv *env, jclass cls, jdoubleArray timeArr, jdoubleArray freqArr, jdoubleArray outArr)
{
    double time[8], freq[7], out[4];

    (*env)->GetDoubleArrayRegion(env, timeArr, 0, 8, time);
    (*env)->GetDoubleArrayRegion(env, freqArr, 0, 7, freq);
    out[0] = clamp(50 + 2 * (time[4] - 60) - 0.5 * time[1]);
    out[1] = clamp(20 + 20 * freq[4]);
    out[2] = clamp(100 - 1.5 * time[2]);
    out[3] = (out[0] + out[1] + out[2]) / 3;
    (*env)->SetDoubleArrayRegion(env, outArr, 0, 4, out);
}
