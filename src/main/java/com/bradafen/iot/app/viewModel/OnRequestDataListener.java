/*
 * Callback for submitted requests, carrying method id, data, result code and message.
 */
package com.bradafen.iot.app.viewModel;

/**
 * 提交数据使用的回调
 */
public interface OnRequestDataListener
{
    void OnRequestData(int method,Object objData,int resultCode,String resultMessage);
}
