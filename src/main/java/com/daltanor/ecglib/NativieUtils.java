/*
 * Static entry points into the native ecglib library, loaded once at class initialization.
 */
package com.daltanor.ecglib;

/**
 * native方法调用接口
 */
public class NativieUtils {
    static {
        System.loadLibrary("ecglib");
    }

    /**
     * 心拍分类结果
     */
    public static native void BeatDetectAndClassify2(int len,int[]ecg);

    /**
     * 重置算法
     */
    public static native void ResetBDAC();
}
