/*
 * Wraps a native library loaded once, when the class is first initialised. Its native methods
 * cover initialisation, reading the authorize key, SOR file checks, reads and writes, and MTD
 * open, close, read, write and erase. Serial data flows the other way through
 * onSerialReceiveCallbackMethod, which passes each received buffer to the SerialReceiveHandler
 * last set. callbackMethod only logs a text and flag under the library's tag.
 */
package com.bradafen.iot.app.extend;

import android.content.Context;
import android.util.Log;

import com.norlevan.android.utils.ot.DataSor;

public class NNdkJni {

    /**
     * Single listener slot: setSerialReceiveHandler replaces any earlier handler, and while it is
     * null incoming serial data is dropped.
     */
    protected SerialReceiveHandler serialReceiveHandler;

    static {
        // If the library cannot be found, class initialisation fails with a link error and none of
        // the native methods can be called.
        System.loadLibrary("NNDKJin");
    }

    public native int NInit(); //初始化

    public native String NGetAuthorizeKey(Context context, int buffSize); //读取设备authorizeKey

    public native String ch1(int value);

    public native int IsSor(String filePath); // 判断是否sor文件

    public native int NReadSor(String filePath, DataSor sorData, int flag);

    public native int NWriteSor(String filePath, DataSor sorData, int flag);

    public native int getSorDataPointCount(String filePath); //获取数据点数量

    //标识MTD设备开
    public native int mtdOpen(int n);

    //标识MTD设备关
    public native int mtdClose(int n);

    //标识MTD设备写入
    public native int mtdWrite(int n, byte[] buf, int size);

    //标识MTD设备读取
    public native int mtdRead(int n, byte[] buf, int size);

    //标识MTD设备擦除
    public native int mtdMemerase(int n, int start, int length);

    public static void callbackMethod(String text, int flag) {
        Log.d("NNDKJin", String.format("%s %d", text, flag));
    }

    /**
     * 注册 串口数据接收事件 回调
     *
     * @param handler
     */
    public void setSerialReceiveHandler(SerialReceiveHandler handler) {
        serialReceiveHandler = handler;
    }

    /**
     * 串口数据接收事件 回调
     *
     * @param type
     * @param subType
     * @param buffer
     * @param length
     */
    protected void onSerialReceiveCallbackMethod(int type, int subType, byte[] buffer, int length) {
        // With no handler registered the callback returns at once, so buffer and length go unused.
        if (serialReceiveHandler == null) {
            return;
        }
        serialReceiveHandler.onSerialReceive(type, subType, buffer, length);
    }

    /**
     * 串口接收数据事件回调函数
     */
    public interface SerialReceiveHandler {
        /**
         * 串口数据接收事件 回调
         *
         * @param type
         * @param subType
         * @param buffer
         * @param length
         */
        void onSerialReceive(int type, int subType, byte[] buffer, int length);
    }

}
