/*
 * Static entry points into the native xyoxsharedlib library, which loads at class initialization,
 * so any call fails if the library is missing.
 */
package com.xy.xyoxsharedlib;

/**
 * native方法调用接口
 */
public class NativieUtils {
    static {
        System.loadLibrary("xyoxsharedlib");
    }
    public native static void getRR(int[] EcgData, int len, int fs, int[] QRStotal, int[] RRtotal);
    /**
     * Takes one sample per call and returns a double; the caller supplies the coefficient and
     * history arrays.
     */
    public native static double FilterRealTime(double ecgsample, double[] b1, double[] a1, double[] x, double[] y);

    public native static void HRVFreqIndexComp(int[] RRdata, int RRLen, double[] PSDRespDM, double[] FreqCenter, double[] RespRate) ;

    public native static void HRVNonlinearIndexComp(int[] SDNN,int len,double result[]);

    public native static void HRVPressureIndexComp(double[] DBP,double[] sig_HRV, double[] result);

    public native static void HRVAnsIndexComp(double[] allResults, double[] params, double[] result) ;

    public native static void HRVTimeIndexComp(int[] SDNNL,int SDNNLLen,double[] result);


}
