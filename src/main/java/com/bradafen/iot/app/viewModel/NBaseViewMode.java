/*
 * Contract shared by view models: listener setters, object registration and per-page reload flags,
 * where the implementation treats index -1 as every page.
 */
package com.bradafen.iot.app.viewModel;

public interface NBaseViewMode
{
    void setOnChangeFragmentDataListener(OnChangeFragmentDataListener onChangeFragmentDataListener);
    void setOnRequestDataListener(OnRequestDataListener onRequestDataListener);
    void setOnDownloadFileListener(OnDownloadFileListener onDownloadFileListener);
    void registerObject(RegisterObjectDefine registerObjectDefine,Object obj);
    void reloadFlag(int pindex);
    void clearReloadFlag(int pindex);
    boolean isReload(int pindex);
}
