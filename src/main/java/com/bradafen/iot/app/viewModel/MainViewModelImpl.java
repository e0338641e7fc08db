/*
 * Drives the main screen's three pages plus the login, verification-code and app-update actions,
 * and reports results through the base class listeners. Page loads and submissions each run on
 * their own NAsynchronous; both call back into asynchronousAction, which tells them apart by id.
 * While a load runs, changeFragment only records the requested page as pending, and the loader
 * checks that index before and after each page and switches to it. Submit entry points store a
 * method id and an argument array before starting, and onSubmitMethod reads them back. Loaders
 * fill the view data caches and clear a page's reload flag after a clean load.
 */
package com.bradafen.iot.app.viewModel;

import android.os.Handler;

import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.R;
import com.bradafen.iot.app.utils.NUpdate;
import com.norlevan.android.utils.NAsynchronous;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nl.dorravio.protocol.android.BaseResponse;
import nl.dorravio.protocol.android.v10.DeviceInformation;
import nl.dorravio.protocol.android.v10.DeviceModel;
import nl.dorravio.protocol.android.v10.SessionRequestBodyV10;
import nl.dorravio.protocol.android.v10.SessionResponseBodyV10;
import nl.dorravio.protocol.android.v10.UserInformationResponseBodyV10;
import nl.dorravio.protocol.android.v10.VerificationCodeRequestBodyV10;

public class MainViewModelImpl extends NBaseViewModeImpl implements MainViewModel,NAsynchronous.NMethod
{
    /**
     * Both tasks pass this object as their NMethod, so asynchronousAction tells them apart by
     * comparing ids.
     */
    private NAsynchronous loadDataMethod = new NAsynchronous(this, null);
    private NAsynchronous submitMethod = new NAsynchronous(this, null);
    /**
     * Page being loaded, where 0, 1 and 2 select loadToolPageData, loadDevicePageData and
     * loadMyPageData; it stays -1 until the first changeFragment call.
     */
    private int curFragmentPageIndex = -1;
    /**
     * Page requested while a load was running, where -1 means none is pending;
     * checkNewFragmentPageIndex consumes it and resets it to -1.
     */
    private int curNewFragmentPageIndex = -1;
    /**
     * Each submit entry point writes this just before submitMethod starts, and onSubmitMethod
     * reads it to pick the request; the isRun guard keeps a second submit from overwriting it
     * mid-request.
     */
    private NDataService.MethodId methodId;
    /**
     * Set only through registerObject; while it is null, every update method returns 1 without
     * acting.
     */
    private NUpdate nUpdate;

    public MainViewModelImpl()
    {
        super();
        // One reload flag for each page index 0 to 2; the base class ignores indices at or beyond
        // this length.
        reloadFlag = new boolean[3];
    }

    @Override
    public void asynchronousAction(Object obj,Handler handler)
    {
        // Only NAsynchronous instances are expected here. The id comparison routes loadDataMethod
        // to the page loader and submitMethod to the request dispatcher, and any other id does
        // nothing.
        NAsynchronous nAsynchronous = (NAsynchronous) obj;

        if(nAsynchronous.getId().equals(loadDataMethod.getId())) {
            onLoadFragmentData();
        }else if(nAsynchronous.getId().equals(submitMethod.getId())){
            onSubmitMethod();
        }
    }

    @Override
    public void registerObject(RegisterObjectDefine registerObjectDefine,Object obj)
    {
        // The base call keeps every registered object in its map; an NUpdate is also kept in a
        // typed field for the update methods.
        super.registerObject(registerObjectDefine,obj);

        if(registerObjectDefine == RegisterObjectDefine.NUpdate){
            nUpdate = (NUpdate) obj;
        }
    }


    /**
     * 切换加载的页
     * @param pageIndex PageDefine
     * @return int
     */
    @Override
    public int changeFragment(int pageIndex)
    {
        // Return 10 means a load is already running. The page is queued as pending and replaces
        // any earlier pending page, so only the last request loads after the current one. Example:
        // changeFragment(1) starts loading page 1; changeFragment(0) and then changeFragment(2)
        // during that load leave 2 pending, and page 0 is never loaded.
        if(loadDataMethod.isRun()){
            curNewFragmentPageIndex = pageIndex;
            return 10;
        }else{
            curFragmentPageIndex = pageIndex;
            // Cleared so the loader does not jump away from the page it has just started.
            curNewFragmentPageIndex = -1;
            loadDataMethod.start();
            return 0;
        }
    }

    @Override
    public int checkUpdate(boolean isNotice)
    {
        // 1 means no NUpdate has been registered; the same check guards updateApp, cancelUpdateApp
        // and installApp.
        if(nUpdate==null) {
            return 1;
        }

        nUpdate.checkAppVersion(isNotice);
        return 0;
    }

    @Override
    public int updateApp()
    {
        if(nUpdate==null) {
            return 1;
        }

        // Exceptions from updateApp are logged and reported as 10, while the other update methods
        // let theirs propagate.
        try{
            nUpdate.updateApp();
        }catch (Exception e) {
            log.error(e);
            return 10;
        }
        return 0;
    }

    @Override
    public int cancelUpdateApp()
    {
        if(nUpdate==null) {
            return 1;
        }

        nUpdate.updateLastUpdate();
        return 0;
    }

    @Override
    public int installApp()
    {
        if(nUpdate==null) {
            return 1;
        }

        nUpdate.installApk();
        return 0;
    }

    /**
     * 通过用户名登陆
     * @param name String
     * @param pwd String
     * @return int
     */
    @Override
    public int loginByUserName(String name, String pwd)
    {
        // Returns 1 without queuing if a submission is running. The tag array order (name,
        // password, login mode) is what onSubmitMethod indexes for createSession.
        if(submitMethod.isRun()) return 1;
        // methodId and the tag must be set before start, because onSubmitMethod reads both when
        // the task runs.
        methodId = NDataService.MethodId.createSession;
        submitMethod.setTag(new Object[]{name,pwd, SessionRequestBodyV10.LoginMode.userName});
        submitMethod.start();
        return 0;
    }

    /**
     * 通过手机号登陆
     * @param phone  phone
     * @param verificationCode  verificationCode
     * @return int
     */
    @Override
    public int loginByPhone(String phone, String verificationCode)
    {
        // Same slot layout as loginByUserName, with the phone in place of the name and the
        // verification code in place of the password.
        if(submitMethod.isRun()) return 1;
        methodId = NDataService.MethodId.createSession;
        submitMethod.setTag(new Object[]{phone,verificationCode, SessionRequestBodyV10.LoginMode.phoneVerification});
        submitMethod.start();
        return 0;
    }

    @Override
    public int sendVerificationCode(String phone, VerificationCodeRequestBodyV10.SceneDefine sceneDefine)
    {
        if(submitMethod.isRun()) return 1;
        methodId = NDataService.MethodId.verificationCode;
        // Two-slot tag, phone then scene, matching the verificationCode case in onSubmitMethod.
        submitMethod.setTag( new Object[]{phone,sceneDefine});
        submitMethod.start();
        return 0;
    }

    /**
     * 用户登出
     */
    @Override
    public int userLogout()
    {
        NApplication.getInstance().getViewData().clearSession();
        return 0;
    }

    /**
     * 获取用户信息
     * @return int
     */
    @Override
    public int getUserInformation()
    {

        // Returns 1 for an expired session and 2 with no network. It returns 0 both when user info
        // is already cached and when a background fetch has only been started; fetched data
        // reaches the UI through OnChangeFragmentData inside loadUserInformation, not through this
        // return value. Exceptions are logged and also give 0.
        try {

            //检查用户登录是否过期
            if(NApplication.getInstance().getViewData().isSessionExpireTime()){
                return 1;
            }
            //网络不可用
            if(!NApplication.getInstance().isNetworkAvailable()){
                return 2;
            }

            if(NApplication.getInstance().getViewData().getUserInfo()!=null){
                return 0;
            }

            // A separate one-off task, so this fetch can run alongside loadDataMethod and
            // submitMethod; it does not clear page 2's reload flag.
            NAsynchronous asynchronous = new NAsynchronous( new NAsynchronous.NMethod()
            {
                @Override
                public void asynchronousAction(Object o, Handler handler)
                {
                    try {
                        // 通知加载页面更改
                        NDataService nDataService = NApplication.getInstance().getViewData().createDataService();
                        // Uses the session id read when the task runs, not the one present when
                        // getUserInformation was called.
                        loadUserInformation(nDataService,NApplication.getInstance().getViewData().getSessionId());
                    }catch (Exception e) {
                        log.error(e);
                    }
                }

            }, null);
            asynchronous.start();
        }catch (Exception e) {
            log.error(e);
        }
        return 0;
    }


    /**
     * 切换新页
     */
    private void changeNewFragment()
    {
        // Promotes the pending page and clears it before loading, so a request arriving during
        // this load is queued afresh.
        curFragmentPageIndex = curNewFragmentPageIndex;
        curNewFragmentPageIndex = -1;

        // Loads recursively on the same task; each further switch adds one call frame until no
        // page is pending.
        onLoadFragmentData();
    }

    /**
     * 加载对应页的数据
     */
    private void onLoadFragmentData()
    {
        // A page queued before this load began takes priority, and the current page is skipped.
        if(checkNewFragmentPageIndex()) return;

        log.debug("onLoadFragmentData->curFragmentPageIndex=%d,reload=%b",curFragmentPageIndex,this.isReload(curFragmentPageIndex));

        int ret = 0;
        // An index outside 0 to 2 loads nothing and leaves ret at 0.
        switch (curFragmentPageIndex)
        {
            case 0:
                ret = loadToolPageData();
                break;
            case 1:
                ret = loadDevicePageData();
                break;
            case 2:
                ret = loadMyPageData();
                break;
        }

        // When this returns true, the page requested during the load has already been loaded by
        // the nested call.
        if(checkNewFragmentPageIndex()) return;

        // Reached only if no switch arrived during the load, so an interrupted page reloads on its
        // next visit. A failed load (nonzero ret) also keeps its reload flag.
        if(ret==0) this.clearReloadFlag(curFragmentPageIndex);
        log.debug("onLoadFragmentData->end,ret=%d",ret);
    }

    /**
     * 检查是否有新的页面加载
     */
    private boolean checkNewFragmentPageIndex()
    {
        // True means the pending page has been fully loaded by the nested call, so callers must
        // return without touching the old page's state.
        if(curNewFragmentPageIndex == -1){
            return false;
        }else{
            changeNewFragment();
            return true;
        }
    }

    private int loadToolPageData()
    {
        // Page 0 needs no remote data, so it sends status 0 with null data and view id 0.
        OnChangeFragmentData(0,0,0,null,true);
        return 0;
    }

    private int loadDevicePageData()
    {
        // Status sent to the UI is 2 for no network or a failed load, 100 for an expired session
        // and 0 for success. Nonzero returns (11, 12, 20, 21 and 99) keep the reload flag set and
        // reach the debug log.
        if(!NApplication.getInstance().isNetworkAvailable()){
            OnChangeFragmentData(1,0,2,null,true);
            return 11;
        }

        //检查用户登录是否过期
        if(NApplication.getInstance().getViewData().isSessionExpireTime()){
            OnChangeFragmentData(1,0,100,null,true);
            return 12;
        }

        // The session id and data service are taken once and reused for the list and every model
        // request.
        String sessionId = NApplication.getInstance().getViewData().getSessionId();

        NDataService nDataService = NApplication.getInstance().getViewData().createDataService();
        List<DeviceInformation> deviceInformations;
        // Lets each distinct model be requested once. containsKey checks the device's model id
        // while put uses the returned model's id, so this depends on the two matching. Example:
        // four devices over two model ids make two getDeviceModelExt calls.
        Map<String,DeviceModel> deviceModels = new HashMap<>();

        try {

            // Fetches only when nothing is cached or page 1 is flagged for reload; otherwise the
            // cached list is sent unchanged.
            if(NApplication.getInstance().getViewData().getUserDeviceList()==null || isReload(1)){
                //通过 GetDeviceList 获取设备列表
                deviceInformations = nDataService.getDeviceListExt(sessionId);
                if(deviceInformations==null){
                    log.errorMessage("loadDevicePageData->deviceList is null");
                    OnChangeFragmentData(1,0,2,null, true);
                    return 20;
                }

                int status=0;
                //通过 GetDeviceModel 获取设备型号
                for(DeviceInformation deviceInformation: deviceInformations)
                {

                    if (!deviceModels.containsKey(deviceInformation.getDeviceModelId())) {

                        DeviceModel deviceModel = nDataService.getDeviceModelExt(sessionId, deviceInformation.getDeviceModelId());
                        // One missing model ends the load before anything is cached, so the
                        // previous caches stay in place.
                        if (deviceModel == null) {
                            OnChangeFragmentData(1, 0, 2, null, true);
                            return 21;
                        }
                        deviceModels.put(deviceModel.getId(), deviceModel);

                        // A return of 100 from any photo download sets status, which causes one
                        // 200 ms pause after the loop rather than one pause per model.
                        if(NApplication.getInstance().getViewData().downloadDeviceModelPhoto(deviceModel,false)==100){
                            status = 100;
                        }

                    }
                }

                if(status==100){
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        log.error(e);
                    }
                }

                //数据存入缓存
                NApplication.getInstance().getViewData().setUserDeviceList(deviceInformations);
                NApplication.getInstance().getViewData().setUserDeviceModelList(deviceModels);

                // Called after both caches are stored and before the list is sent to the UI.
                NApplication.getInstance().getViewData().waitDownloadTask();
            }

            //更新UI
            OnChangeFragmentData(1,R.id.textViewDevices,0,NApplication.getInstance().getViewData().getUserDeviceList(),true);


        } catch (Exception e) {
            // Any exception reports status 2 and returns 99, which keeps the reload flag set.
            log.error(e);
            OnChangeFragmentData(1,0,2,null, true);
            return 99;
        }

        return 0;
    }

    private int loadMyPageData()
    {
        int ret;

        // The network and session checks mirror loadDevicePageData, with returns 11 and 12, but
        // address the nickname view.
        if(!NApplication.getInstance().isNetworkAvailable()){
            OnChangeFragmentData(2,R.id.textViewUserNickname,2,null, true);
            return 11;
        }

        //检查用户登录是否过期
        if(NApplication.getInstance().getViewData().isSessionExpireTime()){
            OnChangeFragmentData(2,R.id.textViewUserNickname,100,null, true);
            return 12;
        }

        String sessionId = NApplication.getInstance().getViewData().getSessionId();

        NDataService nDataService = NApplication.getInstance().getViewData().createDataService();


        try {
            // loadUserInformation sends the nickname data itself; this method then adds a
            // page-level status update with view id 0.
            ret = loadUserInformation(nDataService,sessionId);

            // Any nonzero result from loadUserInformation (1, 2 or 99) is shown as status 2. The
            // method returns that result.
            if(ret!=0){
                OnChangeFragmentData(2,0,2,null, true);
                log.errorMessage("loadMyPageData->call loadUserInformation fail,%d",ret);
                return ret;
            }

            // Server codes other than 0 still make loadUserInformation return 0, so this success
            // status is also sent after a code 99 refusal.
            OnChangeFragmentData(2,0,0,null, true);

        } catch (Exception e) {
            OnChangeFragmentData(2,R.id.textViewUserNickname,2,null, true);
            log.error(e);
            return 99;
        }

        return 0;
    }

    private int loadUserInformation(NDataService nDataService,String sessionId)
    {
        boolean usecache = true;

        try {
            // Fresh data is requested when nothing is cached or page 2 is flagged; otherwise the
            // cached info is shown.
            if(NApplication.getInstance().getViewData().getUserInfo()==null || isReload(2)){
                usecache = false;
            }

            UserInformationResponseBodyV10 informationResponseBodyV10;
            if(!usecache){
                BaseResponse response = nDataService.getUserInformation(sessionId);
                if(response==null) {
                    log.errorMessage("loadMyPageData->response is null");
                    // Return codes are 1 for no response, 2 for an unreadable body, 99 for an
                    // exception and 0 otherwise.
                    return 1;
                }

                // Codes other than 0 and 99 take neither branch, update no view and still return
                // 0.
                if(response.getCode()==0){
                    informationResponseBodyV10 = nDataService.getObject(response, UserInformationResponseBodyV10.class);
                    if(informationResponseBodyV10==null){
                        log.errorMessage("loadMyPageData->UserInformationResponseBodyV10 is null");
                        return 2;
                    }

                    //呆存账号信息
                    NApplication.getInstance().getViewData().setUserInfo(informationResponseBodyV10);
                    //更新UI
                    OnChangeFragmentData(2,R.id.textViewUserNickname,0, informationResponseBodyV10,false);

                }else if(response.getCode()==99){
                    // Code 99 drops the session and addresses the login layout view instead of the
                    // nickname.
                    log.errorMessage("loadMyPageData->server refuse");
                    NApplication.getInstance().getViewData().clearSession();
                    OnChangeFragmentData(2,R.id.layoutLogin,0,null,false);
                }
            }else{
                // The cached path sends the stored info without making any request.
                OnChangeFragmentData(2,R.id.textViewUserNickname,0, NApplication.getInstance().getViewData().getUserInfo(),false);
            }

            return 0;
        } catch (Exception e) {
            log.error(e);
        }

        // Reached only when the try block threw.
        return 99;
    }

    /**
     * 提交请求
     */
    private void onSubmitMethod()
    {
        // The tag's slot layout depends on methodId, as set by the entry point that started this
        // task.
        Object[] objects = (Object[])submitMethod.getTag();
        switch (methodId){
            case createSession:
                onLogin(objects[0].toString(),objects[1].toString(), (SessionRequestBodyV10.LoginMode) objects[2]);
                break;

            case verificationCode:
                onVerificationCode(objects[0].toString(),(VerificationCodeRequestBodyV10.SceneDefine)objects[1]);
                break;

            default:
                // Reached for any method id not handled above.
                log.errorMessage("onSubmitMethod->error methodId,%d",methodId.value());
                break;
        }
    }

    /**
     * 登陆
     */
    private  void onLogin(String username,String pwd,SessionRequestBodyV10.LoginMode loginMode)
    {
        NDataService nDataService = NApplication.getInstance().getViewData().createDataService();
        try {
            BaseResponse response = nDataService.createSession(username,pwd,loginMode);
            if(response==null){
                log.errorMessage("onLogin->response is null");
                // A missing response or body is reported as code 1 with a fixed message and no
                // data.
                OnRequestData(NDataService.MethodId.createSession.value(),null,1,"android app error");
                return;
            }

            if(response.getCode()==0){
                SessionResponseBodyV10 sessionResponseBodyV10 = nDataService.getObject(response,SessionResponseBodyV10.class);
                if(sessionResponseBodyV10==null){
                    log.errorMessage("onLogin->sessionResponseBodyV10 is null");
                    OnRequestData(NDataService.MethodId.createSession.value(),null,1,"android app error");
                    return;
                }
                // A new session marks every page for reload before the listener hears of the
                // login, so each page's next load fetches fresh data.
                this.reloadFlag(-1);
                OnRequestData(NDataService.MethodId.createSession.value(),sessionResponseBodyV10,response.getCode(),response.getMessage());
            }else{
                // Server errors pass the server's own code and message through with no data.
                OnRequestData(NDataService.MethodId.createSession.value(),null,response.getCode(),response.getMessage());
            }
        }catch (Exception e) {
            log.error(e);
            OnRequestData(NDataService.MethodId.createSession.value(),null,1,"android app error");
        }
    }

    private void onVerificationCode(String phone, VerificationCodeRequestBodyV10.SceneDefine sceneDefine)
    {
        NDataService nDataService = NApplication.getInstance().getViewData().createDataService();
        try {
            BaseResponse response =  nDataService.getVerificationCode(phone,sceneDefine);
            if(response==null){
                log.errorMessage("onVerificationCode->response is null");
                OnRequestData(NDataService.MethodId.verificationCode.value(),sceneDefine,1,"android app error");
                return;
            }

            // sceneDefine is returned as data in every outcome, and the server's code and message
            // go through unchanged.
            OnRequestData(NDataService.MethodId.verificationCode.value(),sceneDefine,response.getCode(),response.getMessage());
        }catch (Exception e) {
            log.error(e);
            OnRequestData(NDataService.MethodId.verificationCode.value(),sceneDefine,1,"android app error");
        }
    }
}
