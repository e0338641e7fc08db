package com.norlevan.android.utils;

/**
 * pro uses a 0 to 1000 scale, so 500 means half done; -1 means unknown.
 */
public interface OnFileDownListener {

    /***
     * 下载进度
     * @param context 请带上context
     * @param status 标记 1：完成，-1：失败
     * @param url 请求的url
     * @param pro 进度，范围（0-1000），当为-1时表示未知进度，
     * @param downLength 已下载的长度，查看是否有断点
     * @param total 总长度
     */
    void onFileDownStatus(Object context, int status, Object url, int pro, long downLength, long total);
    void OnError(Object url,String err);

}
