/*
 * Lets a view request a device's storage information, its file list or one of its files, each run
 * through a single NAsynchronous job whose callback dispatches on the stored methodId and reports
 * the result through OnRequestData. Each of the three request methods returns 1 and does nothing
 * while the job is running; otherwise it records methodId, stores its arguments as the job's tag
 * array and starts the job. Downloaded files are kept under the enterprise's download directory,
 * in a folder per device model code followed by the file's own path segments, and an existing
 * local copy is returned without contacting the service. Every built path is checked through
 * canonical paths to stay inside the model folder.
 */
package com.bradafen.iot.app.viewModel;

import android.os.Handler;

import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.utils.NPath;
import com.norlevan.android.utils.NAsynchronous;
import com.norlevan.android.utils.NBasePath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import nl.dorravio.protocol.android.BaseResponse;
import nl.dorravio.protocol.android.v10.DeviceInformation;
import nl.dorravio.protocol.android.v10.DeviceModel;
import nl.dorravio.protocol.android.v10.DeviceStorageInformationResponseBodyV10;
import nl.dorravio.protocol.android.v10.FileInformation;
import nl.beldelix.StringUtil;

public class DeviceCloudDriveModelImpl extends NBaseViewModeImpl implements DeviceCloudDriveModel,NAsynchronous.NMethod {
    /**
     * Single job shared by all requests; its tag carries the arguments of whichever request last
     * started it.
     */
    protected NAsynchronous submitMethod = new NAsynchronous(this, null);
    /**
     * Read by onSubmitMethod to choose the handler; only overwritten when the job is not running.
     */
    protected NDataService.MethodId methodId;//提交的方法id
    /**
     * Set only through registerObject; deviceFileExists reads it, while onGetDeviceFile takes its
     * NPath from the application's view data instead.
     */
    protected NPath nPath;
    /**
     * Local path of the most recent download attempt, or null when the path could not be built.
     */
    protected String currentDownloadFileName;
    @Override
    public void asynchronousAction(Object o, Handler handler) {
        // Callbacks from other NAsynchronous objects are ignored; only this class's own job
        // triggers a dispatch.
        if (((NAsynchronous)o).getId().equals(submitMethod.getId()))
            onSubmitMethod();
    }
    @Override
    public void registerObject(RegisterObjectDefine r, Object o) {
        // The base registration runs first; only an NPath object is kept here.
        super.registerObject(r,o);
        switch(r){
            case NPath:
                this.nPath=(NPath)o;
                break;
        }
    }
    @Override
    public int getDeviceStorageInformation(String deviceId,String enterpriseId) {
        // Returns 1 when busy and 0 once the request has been started.
        if (submitMethod.isRun())
            return 1;
        methodId= NDataService.MethodId.getDeviceStorageInformation;
        // onGetDeviceStorageInformation reads deviceId at index 0 and enterpriseId at index 1.
        submitMethod.setTag(new Object[]{deviceId,enterpriseId});
        submitMethod.start();
        return 0;
    }
    @Override
    public int getDeviceFileList(String deviceId,String enterpriseId,String path) {
        if (submitMethod.isRun())
            return 1;
        methodId= NDataService.MethodId.getDeviceFileList;
        // Index 2 holds the remote path passed on to getDeviceFileListExt.
        submitMethod.setTag(new Object[]{deviceId,enterpriseId,path});
        submitMethod.start();
        return 0;
    }
    @Override
    public int downloadDeviceFile(final DeviceInformation deviceInformation,final DeviceModel deviceModel,final FileInformation fileInformation,Boolean openFileFlag) {
        if (submitMethod.isRun())
            return 1;
        methodId= NDataService.MethodId.getDeviceFile;
        // onGetDeviceFile casts these four entries back by position, so the order must match.
        submitMethod.setTag(new Object[]{deviceInformation,deviceModel,fileInformation,openFileFlag});
        submitMethod.start();
        return 0;
    }
    @Override
    public boolean deviceFileExists(final DeviceInformation deviceInformation,final DeviceModel deviceModel,final FileInformation fileInformation){
        // Building the path also creates the download, model and intermediate folders as a side
        // effect, and needs nPath to have been registered first.
        String outputStr=getLocalDeviceStoragePath(nPath,deviceModel,deviceInformation,fileInformation);
        // Null means the path left the model folder or the full name could not be split.
        if(outputStr==null)
            return false;
        return (new File(outputStr)).exists();
    }

    private void onSubmitMethod(){
        // The service and session id are fetched on each run rather than stored.
        NDataService dataService=NApplication.getInstance().getViewData().createDataService();
        String sessionId=NApplication.getInstance().getViewData().getSessionId();
        // An unset methodId matches no branch and nothing is reported.
        if(methodId== NDataService.MethodId.getDeviceStorageInformation)
            onGetDeviceStorageInformation(sessionId,dataService);
        else if(methodId== NDataService.MethodId.getDeviceFileList)
            onGetDeviceFileList(sessionId,dataService);
        else if(methodId== NDataService.MethodId.getDeviceFile)
            onGetDeviceFile(sessionId,dataService);
    }

    private void onGetDeviceStorageInformation(String sessionId,NDataService dataService){
        try {
            Object[] tagObjArr = (Object[])submitMethod.getTag();
            // A null argument throws here on toString and ends in the catch below with code 1.
            BaseResponse response=dataService.getDeviceStorageInformation(sessionId,tagObjArr[0].toString(),tagObjArr[1].toString());
            if(response==null){
                log.errorMessage("getDeviceStorageInformation->response is null");
                OnRequestData(NDataService.MethodId.getDeviceStorageInformation.value(),null,1,"android app error");
                return;
            }
            // A non-zero service code is passed back with the service's own message and no data.
            if(response.getCode()!=0){
                log.errorMessage("getDeviceStorageInformation->call getDeviceStorageInformation fail,%d",response.getCode());
                OnRequestData(NDataService.MethodId.getDeviceStorageInformation.value(),null,response.getCode(),response.getMessage());
                return;
            }
            // The response payload is converted to the storage body type; a null result is
            // reported as a local error.
            DeviceStorageInformationResponseBodyV10 bodyV10=dataService.getObject(response,DeviceStorageInformationResponseBodyV10.class);
            if(bodyV10==null){
                log.errorMessage("getDeviceStorageInformation->responseBodyV10 is null");
                OnRequestData(NDataService.MethodId.getDeviceStorageInformation.value(),null,1,"android app error");
                return;
            }
            OnRequestData(NDataService.MethodId.getDeviceStorageInformation.value(),bodyV10,response.getCode(),response.getMessage());
        }catch(Exception e){
            log.error(e);
            OnRequestData(NDataService.MethodId.getDeviceStorageInformation.value(),null,1,"android app error");
        }
    }
    private void onGetDeviceFileList(String sessionId,NDataService dataService){
        try {
            Object[] tagObjArr = (Object[])submitMethod.getTag();
            List<FileInformation> fileInformationList= dataService.getDeviceFileListExt(sessionId,tagObjArr[0].toString(),
                    tagObjArr[1].toString(),tagObjArr[2].toString());
            if(fileInformationList==null){
                log.errorMessage("onGetDeviceFileList->fileInformationList is null");
                OnRequestData(NDataService.MethodId.getDeviceFileList.value(),null,1,"android app error");
                return;
            }
            log.debug("onGetDeviceFileList->list size=%d",fileInformationList.size());
            // Success is reported with code 0 and an empty message.
            OnRequestData(NDataService.MethodId.getDeviceFileList.value(),fileInformationList,0,"");
        }catch(Exception e){
            log.error(e);
            OnRequestData(NDataService.MethodId.getDeviceFileList.value(),null,1,"android app error");
        }
    }
    private void onGetDeviceFile(String sessionId,NDataService dataService){
        // This initial value is what the catch reports if failure comes before the flag is read.
        int whatvalue=NDataService.MethodId.getDeviceFile.value();
        File file;
        BaseResponse response;
        try {
            //deviceInformation,deviceModel,fileInformation,openFileFlag
            Object[] tagObjArr = (Object[])submitMethod.getTag();
            DeviceInformation deviceInformation=(DeviceInformation) tagObjArr[0];
            DeviceModel deviceModel= (DeviceModel) tagObjArr[1];
            FileInformation fileInformation=(FileInformation)tagObjArr[2];
            // A null flag throws when unboxed in the next test, so it is reported under
            // getDeviceFile's id.
            Boolean openFileFlag=(Boolean) tagObjArr[3];
            NPath nPath=NApplication.getInstance().getViewData().getnPath();
            // Requests with the open flag are reported under getDeviceFileAndOpen's id, others
            // under getDeviceFile's.
            if(openFileFlag)
                whatvalue=NDataService.MethodId.getDeviceFileAndOpen.value();
            else
                whatvalue=NDataService.MethodId.getDeviceFile.value();
            currentDownloadFileName= getLocalDeviceStoragePath(nPath,deviceModel,deviceInformation,fileInformation);
            if(currentDownloadFileName==null){
                OnRequestData(whatvalue,null,1,"android app error");
                return;
            }
            file=new File(currentDownloadFileName);
            // An existing local copy is returned at once, so the service is asked for a file only
            // while no file exists at its local path.
            if(file.exists()){
                OnRequestData(whatvalue,file,0,"");
                return;
            }
            // The request uses the device and enterprise ids from deviceInformation and the file's
            // id, not its path.
            response=dataService.getDeviceFile(sessionId,deviceInformation.getId(),
                    deviceInformation.getEnterpriseId(),fileInformation.getId());
            if(response==null){
                log.errorMessage("onGetDeviceFile->response is null");
                OnRequestData(whatvalue,null,1,"android app error");
                return;
            }
            if(response.getCode()!=0){
                log.errorMessage("onGetDeviceFile->call getDeviceFile fail,%d",response.getCode());
                OnRequestData(whatvalue,null,response.getCode(),response.getMessage());
                return;
            }
        }catch(Exception e){
            log.error(e);
            OnRequestData(whatvalue,null,1,"android app error");
            return;
        }
        //asynchronous data,save to file
        FileOutputStream outputStream = null;
        // Stays false unless the write completes, telling the finally block to remove a partial
        // file.
        boolean written = false;
        try {
            // Opening the stream creates or truncates the file at the path built above.
            outputStream = new FileOutputStream(file);
            outputStream.write(response.getData());
            written = true;
            OnRequestData(whatvalue,file,0,"");
        }catch(Exception e){
            log.error(e);
            OnRequestData(whatvalue,null,1,"android app error");
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    log.error(e);
                }
            }
            // The stream is closed before deleting, and a file left by a failed write is removed
            // so the next request does not return it as an existing copy.
            if (!written && file.exists() && !file.delete())
                log.errorMessage("onGetDeviceFile->delete incomplete file fail");
        }
    }

    /**
     * Builds download directory, then model code, then the segments of the file's full name,
     * creating each folder on the way, and returns null if any part would land outside the model
     * folder. For example, with download directory R, code M1 and full name logs/a/x.bin,
     * R/M1/logs and R/M1/logs/a are created as folders and R/M1/logs/a/x.bin is returned.
     */
    private String getLocalDeviceStoragePath(NPath nPath,DeviceModel deviceModel,DeviceInformation deviceInformation,FileInformation fileInformation){
        String str=nPath.getFileName(deviceInformation.getEnterpriseId(), NBasePath.DirectoryType.Download);
        File rootPath= new File(str);
        if(!rootPath.exists())
            rootPath.mkdir();
        str=str+String.format("%s%s",File.separator,deviceModel.getCode());
        File deviceModelPath=new File(str);
        // A model code holding separators or .. could point elsewhere, so it is checked before any
        // folder is made for it.
        if(!isInsideDirectory(rootPath,deviceModelPath)){
            log.errorMessage("getLocalDeviceStoragePath->device model path is outside the download directory");
            return null;
        }
        if(!deviceModelPath.exists())
            deviceModelPath.mkdir();
        // Segments are taken by splitting the remote full name on /.
        String[] pathArr = StringUtil.splitRemoveEmpty(fileInformation.getFullName(), "/");
        if(pathArr==null){
            log.errorMessage("getLocalDeviceStoragePath->pathArr is null");
            return null;
        }
        for(int i=0;i<pathArr.length;i++){
            // The last segment is the file name, so it is appended but not created as a folder.
            if(i==pathArr.length-1)
                str=str+String.format("%s%s",File.separator,pathArr[i]);
            else {
                str = str + String.format("%s%s", File.separator, pathArr[i]);
                File tempPath=new File(str);
                // Each folder is checked before mkdir, so no folder is created outside the model
                // folder.
                if(!isInsideDirectory(deviceModelPath,tempPath)){
                    log.errorMessage("getLocalDeviceStoragePath->path is outside the download directory");
                    return null;
                }
                if(!tempPath.exists())
                    tempPath.mkdir();
            }
        }
        // This also rejects a name with no segments: str then equals the model folder itself,
        // which does not count as inside it.
        if(!isInsideDirectory(deviceModelPath,new File(str))){
            log.errorMessage("getLocalDeviceStoragePath->file is outside the download directory");
            return null;
        }
        return str;
    }

    /**
     * Compares canonical paths, so .. and symbolic links are resolved first; the separator added
     * to the base keeps a sibling such as /d/M10 from passing as inside /d/M1. Returns false for
     * the base itself and on any IOException.
     */
    private boolean isInsideDirectory(File base,File target){
        try {
            String basePath=base.getCanonicalPath();
            String targetPath=target.getCanonicalPath();
            String prefix=basePath.endsWith(File.separator)?basePath:basePath+File.separator;
            return targetPath.startsWith(prefix);
        }catch(IOException e){
            log.error(e);
            return false;
        }
    }
}
