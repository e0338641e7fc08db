package com.bradafen.iot.app.viewModel;

/**
 * 授权界面
 */

public interface AuthorizeModel {
    /**
     * 获取协议文件文件
     * @param value
     * @return
     */
    int getClauseFile(int value);
}
