/*
 * Callback reporting a finished file download with its method, data and tag.
 */
package com.bradafen.iot.app.viewModel;

public interface OnDownloadFileListener
{
    void OnDownloadFileFinish(int method, Object data, Object customTag);
}
