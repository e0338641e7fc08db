package com.bradafen.iot.otdrlibrary.view.pdf;

/**
 * Export callbacks: begin with the total, progress per item, end with the result.
 */
public interface NPDFListener {
	/**
	 * 开始生成PDF
	 * @param count 一共个数
	 */
	void OnBeginPDFExport(int count);
	/**
	 * 生成进度
	 * @param position 当前位置
	 * @param count 总记录数
	 */
	void OnPDFExportProgress(int position,int count);
	/**
	 * 生成结束
	 * @param result 生成结果
	 */
	void OnEndPDFExport(boolean result);
}
