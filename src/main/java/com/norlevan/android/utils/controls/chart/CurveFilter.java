/*
 * Smooths an integer trace adaptively, one call to filter() at a time. filter() stores the input
 * and pulse and resets the shared fields. It then calls three helpers in a fixed order: window
 * sizes from pulse, noise peak and baseline from the trace's tail, then the trace maximum. Each
 * sample is then either copied or replaced by a windowed mean. The window is chosen by comparing
 * the sample with 3.5, 2.5 and 1 times the noise average. The helpers pass results only through
 * fields, so they rely on those resets and that order.
 */
package com.norlevan.android.utils.controls.chart;

public class CurveFilter {


    // smoothing window sizes depend on the pulse width
    private void get_noise_p()
    {
        // For example, pulse 100 falls in (30, 320] and gives windows 10, 20 and 20. Any pulse of
        // 5 or less, including zero or negative, gives 2, 2 and 4.
        if(this.pulse<=5)
        {
            window0=2;
            window1=2;
            window2=4;
        }
        else if(this.pulse>5 && this.pulse<=30)
        {
            window0=10;
            window1=10;
            window2=10;

        }
        else if(this.pulse>30 && this.pulse<=320)
        {
            window0=10;
            window1=20;
            window2=20;
        }
        else if(this.pulse>320 && this.pulse<=1000)
        {
            window0=20;
            window1=20;
            window2=20;
        }
        else
        {
            window0=30;
            window1=30;
            window2=30;
        }


    }

    // estimates noise peak and average level from the tail of the trace
    private void get_noise_average()
    {
        // When averaging, a sample more than 3000 above the noise peak counts as the noise peak,
        // so spikes in the tail cannot raise the baseline.
        int offsetAverage = 3000;
        int segNum = 3;
        int[] segx = new int[segNum];

        int totalLen = this.data.length;
        // The noise peak comes from the last 1% of samples, and the baseline from the last 15%
        // split into three segments. With 10000 samples, for example, the peak scan covers 100
        // samples and the segments are 9500..9999, 9000..9499 and 8500..8999.
        int rochLen = totalLen / 100;
        int statLen = (int) (totalLen * 0.15F);
        // Traces of 6 or fewer samples stop here, leaving the noise peak at 0 and the average at
        // 65536. For 7 to 19 samples statLen/segNum is 0, so each segment sums nothing and the
        // average becomes 0.
        if (statLen == 0) {
            return;
        }

        for (int i = 0; i < rochLen; i++) {
            Ref_noise_max = Math.max(Ref_noise_max, data[totalLen - i - 1]);
        }

        for (int i = 0; i < segNum; i++) {
            int sum = 0;
            for (int j = 0; j < statLen / segNum; j++) {
                int idx = totalLen - statLen / segNum * (i + 1) + j;
                sum += data[idx] > offsetAverage + Ref_noise_max ? Ref_noise_max : data[idx];
            }
            // The integer division happens before multiplying by 3, so the segment mean is
            // truncated to a multiple of 3. For example, a sum of 3000 with statLen 1500 gives 2 *
            // 3 = 6.
            segx[i] = (int) ((sum / statLen) * segNum);
            // This keeps the lowest segment mean, starting from 65536.
            Ref_noise_average = Ref_noise_average > segx[i] ? segx[i] : Ref_noise_average;
        }
    }


    /**
     * Finds the largest sample. Because it starts from 0, a trace with no positive value gives 0.
     */
    private void get_ymax()
    {
        int i;
        int data_len=this.data.length;
        for(i=0;i<data_len;i++)
        {
            data_ymax=Math.max(data_ymax,data[i]);
        }
    }

    private int [] data;
    private int pulse;
    /**
     * The windows fit in a byte because get_noise_p never sets one above 30.
     */
    private byte window0;
    private byte window1;
    private byte window2;
    private int Ref_noise_max;
    private int Ref_noise_average;
    private  int data_ymax;

    public int [] filter(int []datax,int pulsex)
    {
        data=datax;

        pulse=pulsex;

        // These resets are required because the helpers fold into these fields with max and min.
        // Without them, a second call would reuse the previous trace's peak and baseline.
        window0=0;
        window1=0;
        window2=0;

        Ref_noise_max=0;
        Ref_noise_average=65536;

        data_ymax=0;


        int i, j;
        int data_len = datax.length;
        // The result is a new array of the same length, and datax itself is never written.
        int[] res_data = new int[data_len];

        int end_i;
        get_noise_p();

        get_noise_average();

        get_ymax();


        for (i = 0; i < data_len; i++) {

            // Samples within 1000 of the trace maximum are copied as they are, so peaks are not
            // flattened.
            if (datax[i] >=  data_ymax - 1000) {

                res_data[i] = datax[i];

                continue;
            }
            // For a strong sample, window0/2 pairs at i-j and i+j are summed and divided by
            // window0. With window0 10, for example, j runs 0..4, and the j=0 pair counts datax[i]
            // twice.
            if (datax[i] > 3.5 * Ref_noise_average && datax[i] < data_ymax - 1000) {

                int startR = 0;
                int startL = 0;
                int sum = 0;

                for (j = 0; j < window0 / 2; j++) {
                    startR = i - j;
                    startL = i + j;

                    // Near the start, where i-j is at most 0, the right-hand sample i+j is used
                    // twice instead of the missing left one.
                    if (startR <= 0) {
                        end_i = i + j;
                        sum += datax[end_i];
                        sum += datax[end_i];
                    } else {

                        // Past the end, the sample window0/2 positions back from i+j is used twice
                        // instead.
                        if (startL >= data_len) {

                            sum += datax[startL - window0 / 2];
                            sum += datax[startL - window0 / 2];
                        } else {
                            // Well above the noise peak, a neighbour within 1000 of datax[i]
                            // contributes its own value and any other neighbour contributes
                            // datax[i]. This keeps steep edges from being averaged away.
                            if (datax[i] > Ref_noise_max + 2500) {
                                sum += (datax[i] - datax[startR] > -1000 && datax[i] - datax[startR] < 1000)
                                        ? datax[startR]
                                        : datax[i];
                                sum += (datax[i] - datax[startL] > -1000 && datax[i] - datax[startL] < 1000)
                                        ? datax[startL]
                                        : datax[i];
                            } else {
                                sum += datax[startR];

                                sum += datax[startL];
                            }

                        }
                    }
                }
                // Integer division truncates the mean.
                res_data[i] = (int)(sum/window0);
            }
            else if (2.5 * Ref_noise_average < datax[i] && datax[i] <= 3.5 * Ref_noise_average)
            {

                int startR = 0;
                int startL = 0;
                int sum = 0;

                // This is the middle band, above 2.5 and up to 3.5 times the noise average, and it
                // averages over window1. Its start and end substitutes use different offsets from
                // the window0 branch.
                for (j = 0; j < window1 / 2; j++) {
                    startR = i - j;
                    startL = i + j;

                    if (startR <= 0) {
                        sum += datax[i + j];

                        sum += datax[i + j + window1 / 2];
                    } else {
                        if (startL >= data_len) {
                            sum += datax[i - window1 + j];

                            sum += datax[startL - window1 / 2];
                        } else {
                            sum += datax[startR];

                            sum += datax[startL];
                        }
                    }
                }
                res_data[i] =(int)(1 * sum / window1);
            }
            else if (1 * Ref_noise_average < datax[i] && datax[i] <= 2.5 * Ref_noise_average)
            {

                int startR = 0;
                int startL = 0;
                int sum = 0;

                // This is the low band, above 1 and up to 2.5 times the noise average, and it
                // averages over window2.
                for (j = 0; j < window2 / 2; j++) {
                    startR = i - j;
                    startL = i + j;

                    if (startR <= 0) {
                        sum += datax[i + j];
                        sum += datax[i + j];
                    } else {
                        if (startL >= data_len) {
                            sum += datax[i - window2 + j];
                            sum += datax[startL - window2 / 2];
                        } else {
                            sum += datax[startR];

                            sum += datax[startL];
                        }
                    }
                }
                res_data[i] =(int)( 1 * sum / window2);
            }
            else if (Ref_noise_max <Ref_noise_average) {

                // Samples at or below the noise average are smoothed with window2 only when the
                // noise peak is below the noise average. That happens, for example, when a very
                // short trace leaves the peak at 0 and the average at 65536.
                int startR = 0;
                int startL = 0;
                int sum = 0;

                for (j = 0; j < window2 / 2; j++) {
                    startR = i - j;
                    startL = i + j;

                    if (startR <= 0) {

                        sum += datax[i + j];

                        sum += datax[i + j];
                    } else {
                        if (startL >= data_len) {

                            sum += datax[i - window2 + j];

                            sum += datax[startL - window2 / 2];
                        } else {
                            sum += datax[startR];

                            sum += datax[startL];
                        }
                    }
                }
                res_data[i] = (int)( 1 * sum / window2);
            }
            else
                {
                    // In all other cases the sample is copied unchanged.
                    res_data[i] = datax[i] * 1;
                }
        }
        return res_data;
    }
}
