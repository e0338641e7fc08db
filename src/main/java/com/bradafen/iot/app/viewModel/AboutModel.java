package com.bradafen.iot.app.viewModel;

/**
 * 关于界面
 */

public interface AboutModel {

	/**
	 * 获取条款文件
	 * @param value
	 * @return
	 */
	int getClauseFile(int value);
}
