/*
 * Stand-in for the ecglib native beat detector, which can't be had. It only finds QRS complexes
 * and sorts beats by prematurity, at 250 samples/s, one sample per call, any scale (filtered
 * volts x 1000 or raw 12-bit counts).
 *
 * Detection (per sample x[n]):
 *   slope  s[n] = (x[n] + ... + x[n-5]) - (x[n-6] + ... + x[n-11])   (band-pass, about 5-25 Hz)
 *   energy e[n] = s[n]^2
 *   integ  i[n] = mean of e over the last 38 samples (150 ms)
 *   A peak of i is a sample larger than every value 40 samples before and after it, so it is
 *   judged 40 samples late. The first 2 s only learn: SPK = max(i) / 3, NPK = mean(i) / 2.
 *   Threshold T = NPK + (SPK - NPK) / 4. A peak above T more than 200 ms after the last QRS is a
 *   QRS (SPK = SPK * 7/8 + peak / 8), any other peak below T is noise (NPK likewise).
 *   The R peak is the largest input sample in the 44 samples up to the integrated peak.
 * Output: res[0] = samples from the R peak back to the current sample (0 when no beat is
 * confirmed at this sample), res[1] = type: 13 for the first 8 beats (learning), then 5 when the
 * RR is under 80% of the mean of the last 8 RRs between non-premature beats, else 1.
 */
#include <jni.h>
#include <string.h>

#define FS 250
#define RING 256
#define LEARN (2 * FS)
#define BOX 6
#define WIN 38
#define LOOK 40
#define REFR (FS / 5)
#define NRR 8

static struct {
    long n;
    double x[RING];
    double e[RING];
    double integ[RING];
    double learnMax, learnSum, spk, npk, thr;
    long lastQrs, lastR;
    int beats, nrr, rrPos, lastPremature;
    long rr[NRR];
} st = { .lastQrs = -1, .lastR = -1 };

static void reset(void)
{
    memset(&st, 0, sizeof st);
    st.lastQrs = -1;
    st.lastR = -1;
}

/* Returns the R peak index when a beat is confirmed at the current sample, else -1. */
static long step(double v, int *type)
{
    long n = st.n++;
    long m, j, r;
    double s = 0, sum = 0, p;
    int k;

    st.x[n % RING] = v;
    if (n >= 2 * BOX - 1) {
        for (k = 0; k < BOX; k++)
            s += st.x[(n - k) % RING] - st.x[(n - k - BOX) % RING];
    }
    st.e[n % RING] = s * s;
    for (k = 0; k < WIN && k <= n; k++)
        sum += st.e[(n - k) % RING];
    st.integ[n % RING] = sum / WIN;

    if (n < LEARN) {
        if (sum / WIN > st.learnMax)
            st.learnMax = sum / WIN;
        st.learnSum += sum / WIN;
        if (n == LEARN - 1) {
            st.spk = st.learnMax / 3;
            st.npk = st.learnSum / LEARN / 2;
            st.thr = st.npk + (st.spk - st.npk) / 4;
        }
        return -1;
    }

    m = n - LOOK;
    if (m < LEARN)
        return -1;
    p = st.integ[m % RING];
    if (p <= 0)
        return -1;
    for (j = m - LOOK; j < m; j++)
        if (st.integ[j % RING] >= p)
            return -1;
    for (j = m + 1; j <= n; j++)
        if (st.integ[j % RING] > p)
            return -1;

    if (p <= st.thr) {
        st.npk = st.npk * 7 / 8 + p / 8;
        st.thr = st.npk + (st.spk - st.npk) / 4;
        return -1;
    }
    if (st.lastQrs >= 0 && m - st.lastQrs <= REFR)
        return -1;
    st.spk = st.spk * 7 / 8 + p / 8;
    st.thr = st.npk + (st.spk - st.npk) / 4;
    st.lastQrs = m;

    r = m;
    for (j = m - WIN - BOX; j < m; j++)
        if (st.x[j % RING] > st.x[r % RING])
            r = j;

    st.beats++;
    if (st.beats <= 8) {
        *type = 13;
    } else {
        double mean = 0;
        for (k = 0; k < st.nrr; k++)
            mean += st.rr[k];
        *type = (st.nrr > 0 && r - st.lastR < 0.8 * mean / st.nrr) ? 5 : 1;
    }
    if (st.lastR >= 0 && *type != 5 && !st.lastPremature) {
        st.rr[st.rrPos] = r - st.lastR;
        st.rrPos = (st.rrPos + 1) % NRR;
        if (st.nrr < NRR)
            st.nrr++;
    }
    st.lastPremature = *type == 5;
    st.lastR = r;
    return r;
}

JNIEXPORT void JNICALL Java_com_daltanor_ecglib_NativieUtils_BeatDetectAndClassify2(JNIEnv *env, jclass cls, jint sample, jintArray res)
{
    int type = 0;
    long n, r;
    jint out[2] = {0, 0};

    n = st.n;
    r = step(sample, &type);
    if (r >= 0) {
        out[0] = (jint)(n - r);
        out[1] = type;
    }
    (*env)->SetIntArrayRegion(env, res, 0, 2, out);
}

JNIEXPORT void JNICALL Java_com_daltanor_ecglib_NativieUtils_ResetBDAC(JNIEnv *env, jclass cls)
{
    reset();
}
