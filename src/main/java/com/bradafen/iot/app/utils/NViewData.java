/*
 * Central app data object: load() builds the file paths, logging, RSA key strings, app and user
 * configuration, OTDR parameters and decision conditions in a fixed order, then creates the
 * WebSocket client. The session id and expiry live in nAppConfig and are written back to disk on
 * each change. Device-model photo paths are built under the cache directory, and missing photos
 * are downloaded from the configured root URL. View data is routed through getView using
 * NViewDefine codes. Most methods use nPath, nAppConfig or localConfig, so load must succeed
 * before they are called.
 */
package com.bradafen.iot.app.utils;

import android.app.Activity;
import android.util.Base64;

import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.R;
import com.bradafen.iot.app.config.NAppConfig;
import com.bradafen.iot.app.config.NLocalConfig;
import com.bradafen.iot.app.extend.NNdkJni;
import com.bradafen.iot.app.otdr.NParameter;
import com.bradafen.iot.app.viewModel.NDataService;
import com.bradafen.iot.otdrlibrary.view.NBaseViewData;
import com.bradafen.iot.otdrlibrary.view.NBaseViewParameter;
import com.bradafen.iot.otdrlibrary.view.NOTWorkType;
import com.bradafen.iot.otdrlibrary.view.pdf.NPDFDocument;
import com.norlevan.android.utils.HttpDownFileUtils;
import com.norlevan.android.utils.NBasePath;
import com.norlevan.android.utils.NLogback;
import com.norlevan.android.utils.OnFileDownListener;
import com.norlevan.android.utils.ot.DataSor;
import com.norlevan.android.utils.ot.NDecisionCondition;
import com.norlevan.android.utils.ot.NDecisionConditionConfig;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import nl.dorravio.protocol.android.v10.DeviceInformation;
import nl.dorravio.protocol.android.v10.DeviceModel;
import nl.dorravio.protocol.android.v10.DeviceModelPhoto;
import nl.dorravio.protocol.android.v10.OtdrParameterConfig;
import nl.dorravio.protocol.android.v10.UserInformationResponseBodyV10;
import nl.dorravio.protocol.mqtt.NMqttClient;
import nl.beldelix.DateTime;
import nl.beldelix.RSAUtils;
import nl.beldelix.StringUtil;
import nl.beldelix.Tools;

import org.eclipse.paho.client.mqttv3.MqttException;

public class NViewData extends NBaseViewData implements NDataService.NDataServiceListener {
    /**
     * Base names passed to nPath.getFileName with DirectoryType.Config; def_app_config backs
     * nAppConfig, and the last two back the OTDR parameter file and the decision-condition file.
     */
    final  String   def_config="fiberIotData";
    final  String   def_app_config="fiberIotAppData";
    final  String   def_parameter_configuration="user_parameter_configuration";
    final  String   def_decision_condition_configuration="user_decision_condition_configuration";

    /**
     * Set to true only after load finishes every step; check reads it to decide whether a reload
     * can be skipped.
     */
    private boolean initFlag;
    protected NLocalConfig localConfig;
    protected NAppConfig nAppConfig;
    protected NPath nPath;
    protected NUpdate nUpdate;

    /**
     * These four strings are fetched from NNdkJni with indices 0 to 3; privateKey feeds
     * decodeString, and serverPublicKey and clientPrivateKey go to every NDataService built by
     * createDataService.
     */
    private String  publicKey;
    private String  privateKey;
    private String  serverPublicKey;
    private String  clientPrivateKey;
    private UserInformationResponseBodyV10 userInfo;
    private List<DeviceInformation> userDeviceList;
    private Map<String,DeviceModel> userDeviceModelList;
    protected  HttpDownFileUtils httpDownFileUtils;
    protected  NWebSocketClient webSocketClient;

    /**
     * Reached because createDataService registers this object as the service listener; any failure
     * while clearing is logged and not rethrown.
     */
    @Override
    public void onServerSessionExpire() {
        try {
            clearSession();
        }catch (Exception ex){
            log.error(ex);
        }
    }
    /**
     * Returns 0 on success, or a code that names the failing step: 100 app config, 101 user
     * config, 102 parameters, 103 decision conditions; initFlag is reset first so a failed run
     * leaves it false and the next check reloads.
     */
    public int load(Activity activity){
        initFlag=false;
        nPath=new NPath(activity);
        NLogback.configureLogbackDirectly("firber.iot.app", NPath.def_root_dir);//初始化日志
        httpDownFileUtils=new HttpDownFileUtils(activity.getApplicationContext());
        // RSAUtils uses this object's base64Encode/base64Decode overrides, so this must happen
        // before any key or decrypt call goes through RSAUtils.
        RSAUtils.setBase64ExtendsMethod(this);
        RSAUtils.initAndroid("RSA/ECB/PKCS1Padding");
        NNdkJni     jni=new NNdkJni();
        publicKey=jni.NGetAuthorizeKey(activity.getApplicationContext(),0);
        privateKey=jni.NGetAuthorizeKey(activity.getApplicationContext(),1);
        serverPublicKey=jni.NGetAuthorizeKey(activity.getApplicationContext(),2);
        clientPrivateKey=jni.NGetAuthorizeKey(activity.getApplicationContext(),3);

        //读取APP配置文件
        int     ret=loadAppConfig(nPath);
        if(ret!=0){
            log.errorMessage("load->call loadAppConfig fail,%d",ret);
            return  100;
        }

        //用户配置文件
        ret=loadUserConfig(activity);
        if(ret!=0){
            log.errorMessage("load->call loadUserConfig fail,%d",ret);
            return  101;
        }

        //读取OTDR内部解析默认参数
        ret=loadParameter(activity,"1001");
        if(ret!=0){
            log.errorMessage("load->call loadParameter fail,%d",ret);
            return  102;
        }
        ret=readDecisionConditionConfig("1001");
        if(ret!=0){
            log.errorMessage("load->call readDecisionConditionConfig fail,%d",ret);
            return  103;
        }

        // Needs localConfig for its URL, so it must come after loadUserConfig.
        webSocketClient=new NWebSocketClient(localConfig.getWebSocketServerUrl(),"ws");

        initFlag=true;
        return 0;
    }
    //途中异常或用户登录后第一次进入进行重新加载
    public int check(Activity activity){
        // Skips reloading and returns 400 only when a previous load succeeded and nPath.check()
        // returns 10; every other case returns the full load result.
        if(initFlag && nPath.check() == 10) {
            return  400;
        }
        return load(activity);
    }

    /**
     * A missing file is not an error: nAppConfig stays a fresh instance and 0 is returned; a
     * nonzero load result goes back to load, which maps it to 100.
     */
    private int loadAppConfig(NPath path){
        String      fileName=path.getFileName(def_app_config, NBasePath.DirectoryType.Config);
        File        file=new File(fileName);
        nAppConfig=new NAppConfig();
        if(file.exists()){
            int     ret=nAppConfig.load(fileName);
            if(ret!=0){
                log.debug("loadAppConfig->ret=%d,sessionId=%s,expireTime=%d",ret,nAppConfig.getSessionId(),nAppConfig.getSessionExpireTime());
            }
            return  ret;
        }
        return  0;
    }
    /**
     * Returns 1 before load has created nAppConfig; the no-argument saveAppConfig below writes
     * through localConfig instead.
     */
    public int  saveAppConfig(NPath path){
        if(nAppConfig==null)
            return  1;
        String      fileName=path.getFileName(def_app_config, NBasePath.DirectoryType.Config);
        return  nAppConfig.save(fileName);
    }
    private int loadUserConfig(Activity activity){
        localConfig=new NLocalConfig(activity);
        return  localConfig.load();
    }
    public  int saveUserConfig(){
        if(localConfig==null){
            return 1;
        }
        return localConfig.saveUserConfig();
    }

    /**
     * Reverses load's order, reading decision conditions first (failure 100) and then parameters
     * (failure 101).
     */
    public  int readDeviceConfig(Activity activity,String deviceTypeId){
        int     ret=readDecisionConditionConfig(deviceTypeId);
        if(ret!=0){
            log.debug("readDeviceConfig->call readDecisionConditionConfig fail,%d",ret);
            return  100;
        }
        ret=loadParameter(activity,deviceTypeId);
        if(ret!=0){
            log.debug("readDeviceConfig->call loadParameter fail,%d",ret);
            return  101;
        }
        return  0;
    }
    /**
     * Builds a new config for moduleId, deletes a stored file that fails to load, and then always
     * calls loadDefault; when loadDefault returns 100, the config is saved back to the file. Only
     * a null or empty id gives a nonzero result (1).
     */
    private  int readDecisionConditionConfig(String moduleId){
        if(StringUtil.isNullOrEmpty(moduleId)){
            return 1;
        }
        decisionConditionConfig=new NDecisionConditionConfig(moduleId);
        String      fileName=nPath.getFileName(def_decision_condition_configuration, NBasePath.DirectoryType.Config);
        File        file=new File(fileName);
        if(file.exists()){
            int     ret=decisionConditionConfig.load(fileName);
            if(ret!=0) {
                file.delete();
            }
        }
        int     ret=decisionConditionConfig.loadDefault();
        if(ret==100){
            decisionConditionConfig.save(fileName);
        }
        return  0;
    }
    public  int saveDecisionConditionConfig(){
        String      fileName=nPath.getFileName(def_decision_condition_configuration, NBasePath.DirectoryType.Config);
        File        file=new File(fileName);
        // The old file is deleted before writing, so save always starts from a fresh file.
        if(file.exists()){
            file.delete();
        }
        return  decisionConditionConfig.save(fileName);
    }
    /**
     * When the file is missing, reset defaults are written first so load always has a file to
     * read. The load result is only logged, so the method returns 0. moduleId is applied after
     * load, so the caller's id replaces whatever load set.
     */
    public  int loadParameter(Activity activity,String moduleId){
        String      fileName=nPath.getFileName(def_parameter_configuration, NBasePath.DirectoryType.Config);
        File        file=new File(fileName);
        otParameter=new NParameter();
        if(!file.exists()){
            otParameter.reset();
            int     ret=otParameter.save(fileName);
            log.debug("loadParameter->save default,ret=%d",ret);
        }
        int ret=otParameter.load(fileName,
                activity.getResources().getStringArray(R.array.sor_head_length_unit_array),
                activity.getResources().getStringArray(R.array.sor_test_mode_array));
        log.debug("loadParameter->load,ret=%d",ret);
        otParameter.setModuleId(moduleId);
        return  0;
    }
    public  int saveParameter(){
        String      fileName=nPath.getFileName(def_parameter_configuration, NBasePath.DirectoryType.Config);
        return   otParameter.save(fileName);
    }
    /**
     * Writes through localConfig, not nAppConfig; returns 1 when the user config has not been
     * loaded.
     */
    public  int  saveAppConfig(){
        if(localConfig==null){
            return 1;
        }
        return localConfig.saveAppConfig();
    }

    @Override
    public byte[] base64Encode(byte[] value) {
        return Base64.encode(value, Base64.DEFAULT);
    }
    @Override
    public byte[] base64Decode(byte[] value) {
        return Base64.decode(value, Base64.DEFAULT);
    }

    //辅助功能函数
    public int setMqttOption(NMqttClient client, String userName, String userPwd, SSLSocketFactory sslSocketFactory) throws MqttException{
        return  client.setOption(userName,userPwd,5,10,sslSocketFactory);
    }

    public NLocalConfig getLocalConfig() {
        return localConfig;
    }

    public NAppConfig getnAppConfig() {
        return nAppConfig;
    }

    public String getSessionId() {
        return nAppConfig.getSessionId();
    }
    public void clearSession()  {
        // An empty id with expiry 0 is persisted at once through saveAppConfig(nPath), so a
        // restart also sees no session.
        updateSession("",0);
        userInfo=null;

    }
    public void updateSession(String sessionId,long sessionExpireTime){
        nAppConfig.setSessionId(sessionId);
        nAppConfig.setSessionExpireTime(sessionExpireTime);
        saveAppConfig(nPath);
    }

    /**
     * An empty id counts as expired without writing anything. Otherwise the stored expiry
     * (milliseconds since epoch) is compared with now plus 5 s. For example, with now at 1,000,000
     * and expiry 1,004,000, 1,004,000 <= 1,005,000, so the session is cleared and true is
     * returned.
     */
    public boolean isSessionExpireTime(){
        if(StringUtil.isNullOrEmpty(nAppConfig.getSessionId())){
            return true;
        }
        Date    now= DateTime.UTCNow();
        long    timeOut=now.getTime()+5000;//extend 5 second
        if(nAppConfig.getSessionExpireTime()<=timeOut){
            clearSession();
            return true;
        }
        return false;
    }

    /**
     * Base64-decodes the string's bytes, then RSA-decrypts them with privateKey; null or empty
     * input and any decrypt exception all give "".
     */
    public String decodeString(String value){
        if(value==null||value.length()==0)
            return "";
        byte[]      valueDencoding=base64Decode(value.getBytes());
        try {
            byte[]      buffer = RSAUtils.decryptByPrivateKey(valueDencoding, privateKey);
            return new String(buffer);
        }catch (Exception ex){
            log.error(ex);
            return "";
        }
    }

    /**
     * Each call creates a separate service; registering this object as listener is what routes
     * session-expiry callbacks to onServerSessionExpire.
     */
    public  NDataService    createDataService(){
        NDataService    result=new NDataService(localConfig, serverPublicKey,clientPrivateKey);
        result.setDataServiceListener(this);
        return  result;
    }
    public UserInformationResponseBodyV10 getUserInfo() {
        return userInfo;
    }
    public void setUserInfo(UserInformationResponseBodyV10 userInfo) {
        this.userInfo = userInfo;
    }
    public List<DeviceInformation> getUserDeviceList() {
        return userDeviceList;
    }
    public void setUserDeviceList(List<DeviceInformation> userDeviceList) {
        this.userDeviceList = userDeviceList;
    }
    public Map<String, DeviceModel> getUserDeviceModelList() {
        return userDeviceModelList;
    }
    public void setUserDeviceModelList(Map<String, DeviceModel> userDeviceModelList) {
        this.userDeviceModelList = userDeviceModelList;
    }

    public NPath getnPath() {
        return nPath;
    }

    public NUpdate getnUpdate() {
        return nUpdate;
    }
    /**
     * Returns 1 when user config is not loaded; otherwise replaces any previous nUpdate.
     */
    public  int createNUpdate(Activity activity, NUpdate.NUpdateAction action){
        if(localConfig==null)
            return 1;
        String      updateUrl=localConfig.getUpdateUrl();
        nUpdate= new NUpdate(activity, updateUrl,action);
        return  0;
    }

    public HttpDownFileUtils getHttpDownFileUtils() {
        return httpDownFileUtils;
    }
    public NWebSocketClient getWebSocketClient() {
        return webSocketClient;
    }

    /********************** user device module information *******************************************/
    public String getDeviceModelPhotoPath(DeviceModel deviceModel){
        String      result=nPath.getFileName(deviceModel.getEnterpriseId(), NBasePath.DirectoryType.Cache);
        Tools.createDir(result);
        result=String.format("%s%s%s",result,File.separator,"device_model");
        Tools.createDir(result);
        result=String.format("%s%s%s",result,File.separator,deviceModel.getCode());
        Tools.createDir(result);
        result=String.format("%s%s%s",result,File.separator,"photo");
        Tools.createDir(result);
        return result;
    }
    public String getDeviceModelPhotoPath(DeviceModel deviceModel,DeviceModelPhoto photo){
        String      result=getDeviceModelPhotoPath(deviceModel);
        String      name=getUrlNodeName(photo.getUrl());
        // A photo URL with no '/' has no file name, so no path is returned.
        if(name==null)
            return  null;
        result=String.format("%s%s%s",result,File.separator,name);
        return  result;
    }
    public String getDeviceModelDefaultPhotoPath(DeviceModel deviceModel){
        List<DeviceModelPhoto>      modelPhotoList=deviceModel.getPhotoList();
        if(modelPhotoList==null)
            return  null;
        // The first non-null photo whose type is 0 is treated as the default; null comes back when
        // the list is missing or no photo has that type.
        for(DeviceModelPhoto photo:modelPhotoList){
            if(photo==null)
                continue;
            if(photo.getType()==0){
                return getDeviceModelPhotoPath(deviceModel,photo);
            }
        }
        return null;
    }
    /**
     * Takes the text after the last '/': "img/a.png" gives "a.png", "img/" gives "", and a string
     * with no slash gives null.
     */
    private  String getUrlNodeName(String url){
        int     lat= url.lastIndexOf('/');
        String  name=null;
        if(lat!=-1){
            name = url.substring(lat+1);
        }
        return name;
    }
    /**
     * Returns 1 when the model has no photo list, 100 if a download was started for at least one
     * missing file, and 0 when nothing needed fetching. With all false, only type-0 photos are
     * considered, and the loop stops after the first download is started.
     */
    public int downloadDeviceModelPhoto(DeviceModel deviceModel,boolean all){
        String          root=getDeviceModelPhotoPath(deviceModel);
        List<DeviceModelPhoto>      modelPhotoList=deviceModel.getPhotoList();
        if(modelPhotoList==null)
            return  1;
        String  url;
        int     ret=0;
        String  fullName;
        File    f;
        String  rootUrl=getLocalConfig().getRootUrl();
        for(DeviceModelPhoto photo:modelPhotoList){
            // rootUrl and the photo URL are joined with no separator: rootUrl "R" and url
            // "/img/a.png" give "R/img/a.png", stored as a.png in the model's photo directory.
            url=String.format("%s%s",rootUrl, photo.getUrl());
            fullName=getUrlNodeName(photo.getUrl());
            fullName=String.format("%s%s%s",root,File.separator,fullName);
            f=new File(fullName);
            if(!f.exists()){
                if(all||photo.getType()==0){
                    ret=100;
                    httpDownFileUtils.downFileFromServiceToLocalDir(url,fullName,true, new OnFileDownListener() {
                        @Override
                        public void OnError(Object o, String s) {
                            log.errorMessage(s);
                        }
                        @Override
                        public void onFileDownStatus(Object context, int status, Object url, int pro, long downLength, long total) {

                        }
                    });
                    if(!all){
                        break;
                    }
                }
            }
        }
        return  ret;
    }

    /**
     * Polls the application's shared downloader once a second for at most 30 rounds, so it waits
     * about 30 s at most, and leaves early once the pending count is 0; an interrupt is logged.
     */
    public void waitDownloadTask(){
        HttpDownFileUtils   httpDownFileUtils= NApplication.getInstance().getViewData().getHttpDownFileUtils();
        int ct=30;
        try {
            while (ct>0&&httpDownFileUtils.getDownloadFileCount() != 0) {
                log.debug("waitDownloadTask->download count=%d",httpDownFileUtils.getDownloadFileCount());
                ct--;
                Thread.sleep(1000);
            }
            log.debug("waitDownloadTask->end");
        }catch (Exception ex){
            log.error(ex);
        }
    }
    /********************* end user device module information *****************************************/

    /**** OTDR action and data module information ******/

    //创建新的解析参数、判定条件
    public int createOTDRParameter(DeviceModel deviceModel, DeviceInformation deviceInformation,OtdrParameterConfig parameterConfig){
        // Returns 1 when any argument is null. Otherwise a new NParameter is built from the
        // resource arrays and parameterConfig, and decision conditions are reloaded for the same
        // module id; that reload's result is not checked.
        if(deviceInformation==null||deviceModel==null||parameterConfig==null){
            return 1;
        }
        String[]  cTestMode=NApplication.getInstance().getApplicationContext().getResources().getStringArray(R.array.sor_cur_test_mode_array);
        String    sOrLengthUnit[]= NApplication.getInstance().getApplicationContext().getResources().getStringArray(R.array.sor_head_length_unit_array);
        otParameter=new NParameter();
        ((NParameter)otParameter).load(cTestMode,sOrLengthUnit,deviceInformation.getModuleId(),parameterConfig);
        readDecisionConditionConfig(deviceInformation.getModuleId());
        return 0;
    }
    public NParameter getParameter(){
        // The cast holds because loadParameter and createOTDRParameter assign an NParameter to
        // otParameter.
        return (NParameter)otParameter;
    }
    public NDecisionCondition getCondition(int index){
        return decisionConditionConfig.get(index);
    }
    public List<NDecisionCondition> getConditionList(){
        return decisionConditionConfig.getList();
    }

    /**** OTDR action and data module information ******/

    public void play(){


    }

    /**
     * These three setters switch the view under the AutoOt code to the Open, Test or None work
     * type.
     */
    public void setAutoOtOpenFile(){
        getView(NViewDefine.AutoOt.value()).setType(NOTWorkType.Open);
    }
    public void setAutoOtStartTest(){
        getView(NViewDefine.AutoOt.value()).setType(NOTWorkType.Test);
    }
    public void setAutoOtCancelTest(){
        getView(NViewDefine.AutoOt.value()).setType(NOTWorkType.None);
    }

    public void setSorAttributeData(DataSor dataSor){
        getView(NViewDefine.SorAttribute.value()).setData(dataSor);
    }
    public DataSor getSorAttributeData(){
        NBaseViewParameter      item=getView(NViewDefine.SorAttribute.value());
        // Null means nothing has been stored yet; otherwise the data is cast on the assumption
        // that setSorAttributeData put a DataSor there.
        if(item.getData()==null){
            return null;
        }
        return (DataSor)item.getData();
    }

    public void setPDFDocument(NPDFDocument value){
        getView(NViewDefine.PDFExport.value()).setData(value);
    }

}
