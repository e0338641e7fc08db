/*
 * Serves the authorization screen's request for an agreement file, picked by index. getClauseFile
 * builds an NClauseDefine from the registered NPath and the application's local config, then acts
 * on its result: 1 goes straight back to the caller, 101 means a local copy exists and the
 * inherited onDownloadFileListener is told at once, and any other value starts an HTTP download
 * whose outcome reaches that listener later. registerObject must supply NPath before getClauseFile
 * runs, because the path object is read only from that field.
 */
package com.bradafen.iot.app.viewModel;

import android.os.Handler;

import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.config.NLocalConfig;
import com.bradafen.iot.app.utils.NPath;
import com.bradafen.iot.app.viewModel.common.NClauseDefine;
import com.norlevan.android.utils.HttpDownFileUtils;
import com.norlevan.android.utils.NAsynchronous;
import com.norlevan.android.utils.OnFileDownListener;

import java.io.File;

/**
 * 关于界面
 */

public class AboutModelImpl extends NBaseViewModeImpl implements  AboutModel, NAsynchronous.NMethod {
    protected NAsynchronous submitMethod = new NAsynchronous(this, null);
    protected NDataService.MethodId methodId;
    protected NPath nPath;

    public AboutModelImpl(){

    }

    @Override
    public void asynchronousAction(Object object, Handler handler) {
        NAsynchronous nAsynchronous = (NAsynchronous) object;
        if(nAsynchronous.getId().equals(submitMethod.getId())){

        }
    }

    @Override
    public void registerObject(RegisterObjectDefine define, Object value) {
        // The base class handles every define first; only NPath is also kept here, and other
        // defines fall through the switch.
        super.registerObject(define, value);
        switch (define){
            case NPath:
                nPath = (NPath)value;
                break;
        }

    }

    @Override
    public int getClauseFile(int clauseIndex) {
        NLocalConfig nLocalConfig = NApplication.getInstance().getViewData().getLocalConfig();
        NClauseDefine nClauseDefine = new NClauseDefine(nPath,nLocalConfig);
        int result = nClauseDefine.getClauseFile(clauseIndex);
        // A result of 1 returns 1 with no listener call and no download.
        if(result == 1) {
            return  1;
        }
        else if(result == 101){
            // 本地已有条款文件，直接通知
            if(onDownloadFileListener != null){
                File localFile = new File(nClauseDefine.getLocalFile());
                onDownloadFileListener.OnDownloadFileFinish(NDataService.MethodId.downloadClause.value(),clauseIndex,localFile);
            }
            // 0 here means the listener, if set, has already been called on the caller's own
            // thread.
            return 0;
        }

        String urlString = nClauseDefine.getRemoteUrl();
        String localFile = nClauseDefine.getLocalFile();
        HttpDownFileUtils httpDownFileUtils = new HttpDownFileUtils(NApplication.getInstance().getApplicationContext());
        // Index 0 holds the clause index and index 1 the local path; the callback reads both back
        // from the downloader's tag.
        Object[] objects = new Object[]{clauseIndex,localFile};
        httpDownFileUtils.setTag(objects);
        httpDownFileUtils.downFileFromServiceToLocalDir(urlString, localFile, true, new OnFileDownListener() {
            @Override
            public void onFileDownStatus(Object downloader, int status, Object addInfo, int threadCount, long sumCompleteSize, long sumAllSize) {
                HttpDownFileUtils httpDownFileUtils = (HttpDownFileUtils)downloader;
                Object[] tag = (Object[]) (Object[])httpDownFileUtils.getTag();
                // Status 1 reports the saved file, -1 reports a null file, and any other status is
                // ignored.
                if(status == 1){
                    if(onDownloadFileListener != null){
                        File localFile = new File(tag[1].toString());
                        onDownloadFileListener.OnDownloadFileFinish(NDataService.MethodId.downloadClause.value(),tag[0],localFile);
                    }
                }
                else if(status == -1){
                    if(onDownloadFileListener != null){
                        onDownloadFileListener.OnDownloadFileFinish(NDataService.MethodId.downloadClause.value(),tag[0],null);
                    }
                }
            }

            @Override
            public void OnError(Object o, String error) {
                // Errors are only logged, so the listener gets no call from this path.
                log.errorMessage(error);
            }
        });

        // 0 here means the download has begun and its result comes later through the listener.
        return  0;
    }

}
