/*
 * Callback receiving per-page load results: page, target view, status, data, background flag.
 */
package com.bradafen.iot.app.viewModel;

/**
 * 切换不同的Fragment加载数据使用的回调
 */
public interface OnChangeFragmentDataListener
{
    void OnChangeFragmentData(int pageIndex, int viewid,int status,Object objData,boolean isBackground);
}
