/*
 * hlw_hr_lib: the native part of com.evmelor.sdk.JniHelper, for ECG samples at 250 per second.
 * cal_Hr finds the R waves of a stretch of samples and gives the heart rate; lvbo is a moving-average
 * smoother over its last `type` samples, whose state SmoothLvbo_Free clears.
 */
#include <jni.h>
#include <stdlib.h>

#define RATE 250
#define MAX_WINDOW 32

static float window[MAX_WINDOW];
static int filled, next;
static double sum;

JNIEXPORT void JNICALL Java_com_evmelor_sdk_JniHelper_SmoothLvbo_1Free(JNIEnv *env, jclass cls) {
    filled = next = 0;
    sum = 0;
}

JNIEXPORT jfloat JNICALL Java_com_evmelor_sdk_JniHelper_lvbo(JNIEnv *env, jclass cls, jfloat x, jint type) {
    int n = type < 1 ? 1 : type > MAX_WINDOW ? MAX_WINDOW : type;
    if (filled == n) {
        sum -= window[next];
    } else {
        filled++;
    }
    window[next] = x;
    sum += x;
    next = (next + 1) % n;
    return (jfloat) (sum / filled);
}

static int compare(const void *a, const void *b) {
    return *(const int *) a - *(const int *) b;
}

/*
 * data holds `lead` interleaved leads, `second` seconds of them; lead 0 is analysed: the squared
 * slope, summed over 120 ms, marks a QRS where it passes 30 % of its largest value; a beat is the
 * highest point of each such run, at least 250 ms after the one before. The rate comes from the
 * median beat-to-beat time, and is 0 with fewer than two intervals. A simulator's signal (isModelEcg)
 * is analysed the same way.
 */
JNIEXPORT jint JNICALL Java_com_evmelor_sdk_JniHelper_cal_1Hr(JNIEnv *env, jclass cls, jintArray data, jint lead,
                                                           jint second, jboolean isModelEcg) {
    int step = lead < 1 ? 1 : lead, len = (*env)->GetArrayLength(env, data) / step, win = RATE * 12 / 100;
    if (second > 0 && len > second * RATE) len = second * RATE;
    if (len < 3 * win) return 0;
    jint *x = (*env)->GetIntArrayElements(env, data, NULL);
    double *e = calloc(len, sizeof(double)), top = 0, acc = 0;
    int *beats = calloc(len, sizeof(int)), *rr = calloc(len, sizeof(int)), count = 0, in = 0, best = 0;
    for (int i = 1; i < len - 1; i++) {
        double d = (double) x[(i + 1) * step] - x[(i - 1) * step];
        acc += d * d;
        if (i > win) {
            double o = (double) x[(i - win + 1) * step] - x[(i - win - 1) * step];
            acc -= o * o;
        }
        e[i] = acc;
        if (acc > top) top = acc;
    }
    for (int i = 1; i < len - 1; i++) {
        if (e[i] > top * 0.3) {
            if (!in || e[i] > e[best]) best = i;
            in = 1;
        } else if (in) {
            in = 0;
            if (count == 0 || best - beats[count - 1] >= RATE / 4) beats[count++] = best;
        }
    }
    (*env)->ReleaseIntArrayElements(env, data, x, JNI_ABORT);
    for (int i = 1; i < count; i++) rr[i - 1] = beats[i] - beats[i - 1];
    int hr = 0;
    if (count > 2) {
        qsort(rr, count - 1, sizeof(int), compare);
        hr = (60 * RATE + rr[(count - 1) / 2] / 2) / rr[(count - 1) / 2];
    }
    free(e);
    free(beats);
    free(rr);
    return hr;
}
