/*
 * Estimates heart rate from one window of ECG samples. Analysis reduces 512-per-second input to
 * 128, applies a symmetric filter and ranks the 300 largest absolute outputs. It then runs
 * SearchQrs twice. The first pass uses a fixed 45-sample spacing, sets the static median threshold
 * and counts peaks; that count picks the spacing for the second pass, whose peaks give the mean
 * beat interval. Mode 2 reads the median left by mode 1, so mode 1 must run first in each call,
 * and concurrent calls share that static field.
 */
package ble;

public class CECG {


    static double median;

    static int Analysis(double[] m_OriFrame, int Length, int DataFrequency) {
        double[] inData = null;
        // Only 128 and 512 are handled. For 512, every fourth sample of the first 5120 is kept,
        // which yields 1280 samples at 128 per second.
        if (DataFrequency == 128) {
            inData = m_OriFrame;
        }
        if (DataFrequency == 512) {
            inData = new double[1280];
            for (int i = 0; i < 1280; i++) {
                inData[i] = m_OriFrame[i * 4];
            }
        }

        int search_Num = 0;
        int[] m_Rqrs0 = new int[100];
        double[] dataout0 = new double[1280];
        double[] inData0 = new double[1280];

        for (int m0 = 5; m0 < Length - 5; m0++) {
            // The filter uses taps at offsets 0, ±2, ±3 and ±4 and has no ±1 term. The first and
            // last five positions stay 0, which keeps the four-sample reach inside the array.
            inData0[m0] = inData[m0] * (-0.399043442233811) + (inData[m0 - 2] + inData[m0 + 2]) * 0.161809354279497 + (inData[m0 - 3] + inData[m0 + 3]) * 0.035363081095826 + (inData[m0 - 4] + inData[m0 + 4]) * 0.001997837703367;
            dataout0[m0] = Math.abs(inData0[m0]);
        }

        double[] rValue = new double[300];
        int[] max_id = new int[300];
        int[] max_id_1 = new int[300];
        int[] max_id_2 = new int[300];

        // Each round takes the largest remaining absolute value and zeroes it, so max_id lists
        // positions by falling amplitude. Once only zeros remain, further entries are position 0,
        // which SearchQrs never keeps.
        for (int i = 0; i < 300; i++) {
            double max_data = 0;
            int id = 0;
            for (int j = 0; j < Length; j++) {
                if (dataout0[j] > max_data) {
                    max_data = dataout0[j];
                    id = j;
                }
            }
            rValue[i] = max_data;
            max_id[i] = id;
            max_id_1[i] = id;
            dataout0[id] = 0;
        }

        int search_Num0 = 0;

        // max_id_2 holds an untouched copy of the ranking because SearchQrs zeroes entries of the
        // array it is given.
        for (int i = 0; i < 300; i++) {
            max_id_2[i] = max_id_1[i];
        }

        search_Num = SearchQrs(1, 45, m_Rqrs0, inData0, max_id);
        sort(m_Rqrs0, search_Num);
        // m_Rqrs0 is cleared so the second pass fills an empty array; only the first pass's count
        // is carried forward.
        for (int q = 0; q < 100; q++) {
            m_Rqrs0[q] = 0;
        }

        int QrsDis = 0;

        // The spacing for the second pass depends on the first pass's count: 13 or fewer peaks use
        // 50 samples, 14 or 15 use 40, and more use 22.
        if (search_Num <= 13) {
            QrsDis = 50;
        } else if (search_Num <= 15) {
            QrsDis = 40;
        } else {
            QrsDis = 22;
        }

        search_Num0 = SearchQrs(2, QrsDis, m_Rqrs0, inData0, max_id_2);
        sort(m_Rqrs0, search_Num0);

        int[] FinallyQrs = new int[search_Num0];
        for (int q = 0; q < search_Num0; q++) {
            FinallyQrs[q] = m_Rqrs0[q];
        }
        // Positions are multiplied by 4 so the interval is measured in original 512-per-second
        // samples, which matches DataFrequency in the rate formula.
        if (DataFrequency == 512) {
            for (int q = 0; q < search_Num0; q++) {
                FinallyQrs[q] = FinallyQrs[q] * 4;
            }
        }
        //输出心率
        int HeartRate = 0;
        if (search_Num0 > 1) {
            int m_Rhea0 = 0;
            // The rate is 60 × DataFrequency divided by the mean distance between the first and
            // last peak. For example, 11 peaks from 100 to 1100 at 128 give 1000 / 10 = 100
            // samples, and 7680 / 100 = 76 in integer division. With fewer than two peaks, or a
            // zero interval, 0 is returned.
            m_Rhea0 = (FinallyQrs[search_Num0 - 1] - FinallyQrs[0]) / (search_Num0 - 1);
            if (m_Rhea0 != 0)
                HeartRate = 60 * DataFrequency / m_Rhea0;
        }

        return HeartRate;
    }


    /**
     * max_id is ordered by falling amplitude, so the pairwise pass zeroes every weaker candidate
     * within QrsDis samples of a surviving stronger one, leaving one peak per cluster. Kept
     * candidates lie strictly between 7 and 1273, and at most 100 are kept. Those whose filtered
     * magnitude is at most 0.45 × median are dropped. Survivors are packed, unsorted, at the front
     * of m_Rqrs0, and their count is returned.
     */
    static int SearchQrs(int mode, int QrsDis, int[] m_Rqrs0, double[] inData0, int[] max_id) {
        int search_Num = 0;
        if (mode == 1) {
            int[] max_id_jixian = new int[100];
            for (int m2 = 0; m2 <= 298; m2++) {
                for (int m3 = m2 + 1; m3 <= 299; m3++) {
                    if (Math.abs(max_id[m2] - max_id[m3]) <= QrsDis && max_id[m2] > 0 && max_id[m3] > 0) {
                        max_id[m3] = 0;
                    }
                }
            }

            int m5 = 0;
            int mq = 0;
            for (int m3 = 0; m3 < 300; m3++) {
                if (max_id[m3] > 7 && mq < 100 && max_id[m3] < 1280 - 7) {
                    max_id_jixian[mq] = max_id[m3];
                    mq++;
                    m5++;
                }
            }

            search_Num = m5;

            // Only mode 1 computes the threshold base. Mode 2 reuses this static value.
            median = median(inData0, m5, max_id_jixian);

            if (m5 > 0) {
                for (int q = 0; q < m5; q++) {
                    if (max_id_jixian[q] > 0 && (Math.abs(inData0[max_id_jixian[q]])) <= median * 0.45) {
                        max_id_jixian[q] = 0;

                        if (search_Num >= 1) {
                            search_Num--;
                        }
                    }
                }
            }


            int m4 = 0;
            for (int m6 = 0; m6 < m5; m6++) {
                if (max_id_jixian[m6] > 0 && max_id_jixian[m6] < 1280 - 7) {
                    m_Rqrs0[m4] = max_id_jixian[m6];
                    m4++;
                }
            }
        }

        if (mode == 2) {
            int[] max_id_jixian = new int[100];

            for (int m2 = 0; m2 <= 298; m2++) {
                for (int m3 = m2 + 1; m3 <= 299; m3++) {
                    if (Math.abs(max_id[m2] - max_id[m3]) <= QrsDis && max_id[m2] > 0 && max_id[m3] > 0) {
                        max_id[m3] = 0;
                    }
                }
            }

            int m5 = 0;
            for (int m3 = 0; m3 < 300; m3++) {
                if (max_id[m3] > 7 && m5 < 100 && max_id[m3] < 1280 - 7) {
                    max_id_jixian[m5] = max_id[m3];
                    m5++;
                    search_Num++;
                }
            }

            int search_Num1 = search_Num;
            // In mode 2 the threshold is skipped when one or no candidates remain.
            if (search_Num1 > 1) {
                for (int q = 0; q < search_Num; q++) {
                    if (max_id_jixian[q] > 0 && Math.abs(inData0[max_id_jixian[q]]) <= median * 0.45)
                    {
                        max_id_jixian[q] = 0;
                        if (search_Num1 >= 1) {
                            search_Num1--;
                        }
                    }
                }
            }

            int m4 = 0;
            for (int m6 = 0; m6 < search_Num; m6++) {
                if (max_id_jixian[m6] > 0 && max_id_jixian[m6] < 1280 - 7) {
                    m_Rqrs0[m4] = max_id_jixian[m6];
                    m4++;
                }
            }
            search_Num = search_Num1;
        }
        return search_Num;

    }

    //冒泡排序
    static void sort(int[] a, int len) {
        // Bubble sort, ascending, over the first len entries. It puts the peak positions into time
        // order before the rate is taken from the first and last.
        int temp;
        for (int i = 0; i < len - 1; i++) {
            for (int j = 0; j < len - 1 - i; j++) {
                if (a[j] > a[j + 1]) {
                    temp = a[j];
                    a[j] = a[j + 1];
                    a[j + 1] = temp;
                }
            }
        }
    }


    //自适应门限
    static double median(double[] inData, int m2, int[] max_id) {
        // F1 is the median of the candidates' absolute filtered values, but it stays 0 for one or
        // two candidates. F2 is the fifth largest value, or the third for three or four
        // candidates, or else the largest. The result is (F1 + 0.75 F2) / 2. For example, the
        // values 10, 9, 8, 7, 6, 5 give F1 = 7.5 and F2 = 6, so the result is 6.0 and SearchQrs
        // drops peaks at or below 2.7.
        double[] m_Rmedian = new double[100];
        double[] inData0 = new double[100];
        for (int m1 = 0; m1 < m2; m1++) {
            inData0[m1] = Math.abs(inData[max_id[m1]]);
        }

        for (int m1 = 0; m1 < m2; m1++) {
            m_Rmedian[m1] = inData0[m1];
        }

        sort_descend(m_Rmedian, m2);

        double m_F1 = 0;
        double m_F2 = 0;
        if (m2 % 2 == 0) {
            int i1 = m2 / 2;
            if (i1 > 1)
                m_F1 = (m_Rmedian[i1 - 1] + m_Rmedian[i1]) * 0.5;
        } else {
            int i2 = (m2 + 1) / 2 - 1;
            if (i2 > 0) {
                m_F1 = m_Rmedian[i2];
            }
        }


        if (m2 > 4) {
            m_F2 = m_Rmedian[4];
        } else {
            if (m2 > 2)
                m_F2 = m_Rmedian[2];
            else
                m_F2 = m_Rmedian[0];
        }

        double median = 0;

        median = (m_F1 + 0.75 * m_F2) * 0.5;

        return median;
    }

    static void sort_descend(double[] a, int len) {
        double temp;
        for (int i = 0; i < len - 1; i++) {
            for (int j = 0; j < len - 1 - i; j++) {
                if (a[j] <= a[j + 1]) {
                    temp = a[j];
                    a[j] = a[j + 1];
                    a[j + 1] = temp;
                }
            }
        }
    }
}
