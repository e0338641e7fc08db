/*
 * Keeps a WebSocket session to a server through which the app controls a remote device and runs
 * commands on it, such as a test built from an NParameter. connect opens the socket, and the
 * connect callback registers this object for every socket event, sends a WebSocketLogin message
 * and starts a timed wait. Each incoming text frame is parsed as a one-key JSON object whose key
 * selects the handler, and the handlers move the login, remote-control and command flags forward
 * and report each step to the single listener. Three NAsynchronous workers share these fields: one
 * counts down the pending reply timeout, one pings while the socket is open, and one reconnects
 * after a close while remote control was held.
 */
package com.bradafen.iot.app.utils;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bradafen.iot.app.otdr.NParameter;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import com.norlevan.android.utils.NAsynchronous;
import com.norlevan.android.utils.NLogback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import nl.dorravio.protocol.JsonDataUtils;
import nl.dorravio.protocol.android.v10.UserInformationResponseBodyV10;
import nl.dorravio.protocol.mqtt.Authorization;
import nl.dorravio.protocol.mqtt.Notification;
import nl.dorravio.protocol.mqtt.NotificationResponse;
import nl.dorravio.protocol.mqtt.Response;
import nl.dorravio.protocol.websocket.WebSocketDeviceCommand;
import nl.dorravio.protocol.websocket.WebSocketLogin;
import nl.beldelix.StringUtil;

public class NWebSocketClient implements AsyncHttpClient.WebSocketConnectCallback, WebSocket.StringCallback,
        WebSocket.PingCallback , WebSocket.PongCallback, DataCallback, CompletedCallback,NAsynchronous.NMethod {

    protected NLogback log;
    /**
     * Timeout in seconds for the login and remote-control replies.
     */
    final int def_connect_timeout=15;

    /**
     * Resets all state to a fresh, unconnected client, with a 40-second ping interval and a
     * 60-second reconnect interval. It also creates the three workers, each with this object as
     * its action, so they all come back through asynchronousAction.
     */
    private void init(){
        log=new NLogback(NWebSocketClient.class);
        webSocket=null;
        loginFlag =false;
        remoteControlFlag =false;
        execCommandFlag =false;
        listener=null;
        waitSeconds =0;
        executeSeconds =0;
        pingInterval =40;
        autoConnectInterval =60;
        networkEnableStatus =true;
        enableAutoConnect =false;
        requestWaitMethod=new NAsynchronous(this,null);
        pingMethod=new NAsynchronous(this,null);
        autoConnectMethod=new NAsynchronous(this,null);
    }

    /**
     * Chooses the loop to run by comparing the id of the worker passed in with the ids of the
     * three workers built in init. An id that matches none of them does nothing.
     */
    @Override
    public void asynchronousAction(Object o, Handler handler) {
        NAsynchronous nm=(NAsynchronous)o;
        if(nm.getId().equals(requestWaitMethod.getId()))
            onWaitRequest();
        else if(nm.getId().equals(pingMethod.getId()))
            onPingRequest();
        else if(nm.getId().equals(autoConnectMethod.getId()))
            onAutoConnectRequest();
    }

    /**
     * Kinds of pending reply that a timed wait can be waiting for; the number is stored as the
     * wait worker's tag.
     */
    public enum MethodDefine{
        none(0),
        connect(1),
        login(2),
        remoteControl(5),
        command(20);

        private  int value=0;

        private MethodDefine(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }

        /**
         * Maps a stored tag back to its constant; any number not listed, such as 3, gives none,
         * and onWaitRequest then reports no timeout for it.
         */
        public static MethodDefine valueOf(int value) {

            switch (value) {
                case 1:
                    return connect;
                case 2:
                    return login;
                case 5:
                    return remoteControl;
                case 20:
                    return command;
                case 0:
                default:
                    return none;
            }
        }
    }

    /**
     * Callback used to indicate ping was received.
     */
    @Override
    public void onPingReceived(String s) {
        log.debug("onPingReceived->s=%s",s==null?"null":s);
    }

    /**
     * Callback used to indicate pong was received.
     */
    @Override
    public void onPongReceived(String s) {
        log.debug("onPongReceived->s=%s",s==null?"null":s);
    }


    /**
     * Called when the socket closes, with or without an error. Automatic reconnection is armed
     * only if remote control had been granted, and the reconnect worker gets the current login,
     * which holds any session id received earlier.
     */
    @Override
    public void onCompleted(Exception e) {
        try{
            if(e!=null){
                log.errorMessage("onCompleted->ex is not null");
                log.error(e);
            }
            if(remoteControlFlag)
                enableAutoConnect=true;
            else
                enableAutoConnect=false;
            // The isRun check keeps a second reconnect loop from starting while one is already
            // counting down.
            if(enableAutoConnect){
                if(!autoConnectMethod.isRun()){
                    autoConnectMethod.setTag(webSocketLogin);
                    autoConnectMethod.start();
                }
            }

            log.errorMessage("onCompleted->clear webSocket");
        }catch(Exception e1){
            log.error(e1);
        }
    }

    /**
     * Called once the connection attempt ends; a failure is reported as connectFail with code 1
     * and nothing else happens.
     */
    @Override
    public void onCompleted(Exception ex, WebSocket webSocket) {
        if (ex != null) {
            log.error(ex);
            onWebSocketClientListener(EventDefine.connectFail,1, null);
            return;
        }
        // The socket must be stored before send is called, because send refuses to write when this
        // field is null or closed.
        this.webSocket=webSocket;
        try {
            webSocket.setStringCallback(this);
            webSocket.setDataCallback(this);
            webSocket.setClosedCallback(this);
            webSocket.setPingCallback(this);
            webSocket.setPongCallback(this);
            //send login data to server
            String json=getMap(WebSocketLogin.class.getSimpleName(),JsonDataUtils.toJson(webSocketLogin));
            send(json);
            //wait for the login response
            startWait(MethodDefine.login,def_connect_timeout);
            // The ping loop is started only after the login has gone out, and send has already
            // reset nextPingSeconds, so the first ping comes about pingInterval seconds later.
            pingMethod.start();
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * State flags: loginFlag is set once the server accepts the login, remoteControlFlag once the
     * device grants control, and execCommandFlag while a command runs. enableAutoConnect keeps the
     * reconnect loop running.
     */
    protected  boolean loginFlag,remoteControlFlag,execCommandFlag, enableAutoConnect;
    protected WebSocket webSocket;
    protected  NWebSocketClientListener listener;
    protected  UserInformationResponseBodyV10 userInfo;
    protected WebSocketLogin webSocketLogin;
    /**
     * All in seconds. waitSeconds is the countdown for the pending reply, and it is set to -1 when
     * the wait is stopped. executeSeconds is the time allowed for a started command, and the
     * next-values are the countdowns of the ping and reconnect loops.
     */
    protected  int waitSeconds,executeSeconds,pingInterval,autoConnectInterval,nextPingSeconds,nextAutoConnectSeconds;
    protected boolean networkEnableStatus;
    /**
     * Set when this client asked for the cancel, so that the server's cancel notice is not
     * reported as a failure.
     */
    protected boolean activeCancelCommand;
    protected NAsynchronous requestWaitMethod,pingMethod,autoConnectMethod;
    protected  String url,protocol;

    public NWebSocketClient(String url,String protocol) {
        this.url = url;
        this.protocol = protocol;
        init();
    }

    /**
     * Each frame is expected to be one JSON object with a single key naming the message type, for
     * example {"Response":{...}}. Keys are tested in a fixed order, and a frame with an unknown
     * key only has its keys logged.
     */
    @Override
    public void onStringAvailable(String s) {
        if(StringUtil.isNullOrEmpty(s))
            return;
        try{
            log.debug("onStringAvailable->%s",s);
            // A parse error is caught below and reported as an error event with code 1 and the
            // exception. A null map is reported with code 3.
            Map<String,Object> paramMap = JSON.parseObject(s, new HashMap<String, Object>().getClass());
            if(paramMap==null){
                log.errorMessage("onStringAvailable->err,map is null",s);
                onWebSocketClientListener(EventDefine.error,3,null);
                return;
            }
            if(paramMap.containsKey(Response.class.getSimpleName())){
                Object obj=paramMap.get(Response.class.getSimpleName());
                JSONObject jsonObject=(JSONObject)obj;
                Response response=JSONObject.parseObject(obj.toString(),Response.class);
                // A Response is acted on only before login. It ends the login wait and, on code 0,
                // logs in and at once asks the device for remote control.
                if(!loginFlag){
                    stopWait(false);
                    if(response.getCommandName().equals(WebSocketLogin.class.getSimpleName())){
                        if(response.getCode()==0){
                            loginFlag =true;
                            onWebSocketClientListener(EventDefine.loginSuccess,0,null);
                            requestRemoteControl();
                        }else
                            onWebSocketClientListener(EventDefine.loginFail,response.getCode(),null);
                    }
                }

            }
            else if(paramMap.containsKey(Authorization.class.getSimpleName())){
                Object obj=paramMap.get(Authorization.class.getSimpleName());
                JSONObject jsonObject=(JSONObject)obj;
                Authorization ath=JSONObject.parseObject(obj.toString(),Authorization.class);
                webSocketLogin.setSessionId(ath.getCode());
                // The ping interval is a third of the expiry time, so an expiresIn of 120 gives
                // pings about every 40 seconds. Values below 3 give 0, which makes the ping loop
                // fire on every pass.
                pingInterval=ath.getExpiresIn()/3;
                log.debug("onStringAvailable->Authorization,expiresIn=%d",ath.getExpiresIn());
                loginFlag =true;
                onWebSocketClientListener(EventDefine.loginSuccess,0,null);
                requestRemoteControl();
            }
            else if(paramMap.containsKey(NotificationResponse.class.getSimpleName())){
                Object obj=paramMap.get(NotificationResponse.class.getSimpleName());
                JSONObject jsonObject=(JSONObject)obj;
                NotificationResponse nr=JSONObject.parseObject(obj.toString(),NotificationResponse.class);
                // Type 11 answers the remote-control request; only code 1 grants it. Every other
                // code is reported as requestRemoteControlFail with code 2.
                if(nr.getType()==11){
                    //remote control request result
                    stopWait(false);
                    enableAutoConnect=false;
                    if(nr.getCode()==1){
                        remoteControlFlag =true;
                        onWebSocketClientListener(EventDefine.requestRemoteControlSuccess,0,null);
                    }else
                        onWebSocketClientListener(EventDefine.requestRemoteControlFail,2,null);
                }else if(nr.getType()==12){
                    //start command
                    stopWait(true);
                    if(nr.getCode()==1){
                        execCommandFlag =true;
                        startWait(MethodDefine.command,executeSeconds);
                        onWebSocketClientListener(EventDefine.execCommandProgress,0,null);
                    }
                    else
                        onWebSocketClientListener(EventDefine.execCommandFail,nr.getCode(),nr.getData());
                }else if(nr.getType()==14){
                    //execute command success
                    stopWait(true);
                    execCommandFlag =false;
                    if(nr.getCode()==1)
                        onWebSocketClientListener(EventDefine.execCommandSuccess,0,nr);
                    else
                        onWebSocketClientListener(EventDefine.execCommandFail,nr.getCode(),nr.getData());
                }else if(nr.getType()==13){
                    //cancel command
                    stopWait(true);
                    execCommandFlag =false;
                    log.debug("onStringAvailable->cancel command,activeCancelCommand=%b,code=%d",activeCancelCommand,nr.getCode());
                    if(nr.getCode()==1 && !activeCancelCommand){
                        onWebSocketClientListener(EventDefine.execCommandFail,2,null);
                    }
                }else if(nr.getType()==15){
                    //device exit
                    execCommandFlag =false;
                    onWebSocketClientListener(EventDefine.exitRemoteControl,nr.getCode(),null);
                    log.debug("onStringAvailable->device exit remote control");
                    // The device left, so the session is closed.
                    close();
                }
            }
            else if(paramMap.containsKey(Notification.class.getSimpleName())){
                Object obj=paramMap.get(Notification.class.getSimpleName());
                JSONObject jsonObject=(JSONObject)obj;
                Notification nt= JSONObject.parseObject(obj.toString(), Notification.class);
                // Type 500 answers the heartbeat sent by the ping loop and needs no action.
                if(nt.getType()==500){
                    //heartbeat
                    log.debug("onStringAvailable->heartbeat end");
                }
            }else if(paramMap.containsKey("Logout")){
                execCommandFlag =false;
                onWebSocketClientListener(EventDefine.exitRemoteControl,0,null);
                log.debug("onStringAvailable->logout device exit remote control");
                close();
            }else{
                Set<String> keys=paramMap.keySet();
                Iterator<String> it=keys.iterator();
                while(it.hasNext()){
                    String key=it.next();
                    log.debug("onStringAvailable->key=%s",key);
                }
            }

        }catch(Exception e){
            log.error(e);
            onWebSocketClientListener(EventDefine.error,1,e);
        }
    }

    @Override
    public void onDataAvailable(DataEmitter dataEmitter, ByteBufferList byteBufferList) {
        log.debug("onDataAvailable->end");
    }

    /**
     * Every event passes through here; with no listener set, events are dropped.
     */
    protected  void onWebSocketClientListener(EventDefine event,int code,Object data){
        if(listener==null)
            return;
        listener.onWebSocketEvent(this,event,code,data);
    }

    /**
     * Wraps a JSON body under a type key. For example, the title WebSocketLogin and the body
     * {"a":1} give {"WebSocketLogin":{"a":1}}, the same shape onStringAvailable expects from the
     * server.
     */
    public String getMap(String title, String json){
        return String.format("{\"%s\":%s}",title,json);
    }

    /**
     * Events passed to the listener, together with a code and optional data. For failures, the
     * code 115 means the reply timed out.
     */
    public enum EventDefine{
        connectFail(1),
        connectSuccess(2),
        error(5),
        loginFail(20),
        loginSuccess(21),
        requestRemoteControlFail(22),
        requestRemoteControlSuccess(23),
        execCommandFail(30),
        execCommandProgress(31),
        execCommandSuccess(32),
        exitRemoteControl(33),
        receiveData(50);

        private  int value=0;

        private EventDefine(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
    }

    /**
     * Sends a type 0 device command asking for control. When user information is set, it carries
     * the user id, the phone and the name, falling back to the nickname when the name is empty. It
     * then waits up to def_connect_timeout seconds for the type 11 answer.
     */
    private void requestRemoteControl(){
        try{
            WebSocketDeviceCommand command=new WebSocketDeviceCommand();
            command.setType(0);
            if(userInfo!=null){
                Map<String,String> userMap=new HashMap<String, String>();
                userMap.put("user_id",userInfo.getUserId());
                userMap.put("phone",userInfo.getPhone());
                userMap.put("name",StringUtil.isNullOrEmpty(userInfo.getName())?userInfo.getNickName():userInfo.getName());
                command.setData(userMap);
            }
            String json=getMap(WebSocketDeviceCommand.class.getSimpleName(),JsonDataUtils.toJson(command));
            log.debug("requestRemoteControl->json=%s",json);
            send(json);
            startWait(MethodDefine.remoteControl,def_connect_timeout);
        }catch(Exception e){
            log.error(e);
        }finally {
            log.debug("requestRemoteControl->end");
        }
    }

    /**
     * A wait of 0 seconds is replaced by 60, so startWait(command, 0) still times out after about
     * a minute.
     */
    protected void startWait(MethodDefine methodDefine,int waitSeconds){
        log.debug("startWait->methodDefine=%d,waitSeconds=%d",methodDefine.value(),waitSeconds);
        if(waitSeconds==0)
            this.waitSeconds =60;
        else
            this.waitSeconds =waitSeconds;

        // The tag records which reply is awaited, so that onWaitRequest can choose the failure
        // event on timeout.
        requestWaitMethod.setTag(methodDefine.value());
        requestWaitMethod.start();
    }

    /**
     * Ends the pending wait by setting the countdown to -1, which onWaitRequest treats as stopped
     * rather than timed out. With operation true, the caller then polls up to 100 times at 10 ms
     * for the wait worker to finish.
     */
    protected void stopWait(boolean operation){
        synchronized (this){
            waitSeconds =-1;
        }
        if(operation)
        {
            //wait up to about one second for the wait thread to finish
            try{
                int count=100;
                while(requestWaitMethod.isRun()){
                    count--;
                    if(count<=0)
                        break;
                    Thread.sleep(10);
                }
            }catch(InterruptedException e){
                log.error(e);
            }
        }
    }

    private void onWaitRequest(){
        try{
            log.debug("onWaitRequest->begin,waitSeconds=%d",waitSeconds);
            Object tag= requestWaitMethod.getTag();
            if(tag!=null){
                MethodDefine md=MethodDefine.valueOf(((Integer)tag).intValue());
                // Each outer pass takes one second off the counter and then sleeps up to ten 100
                // ms steps. A start value of 15 therefore lasts about 15 seconds, and a stopWait
                // call ends it within 100 ms.
                while(waitSeconds >0){
                    synchronized (this){
                        if(waitSeconds >0)
                            waitSeconds--;
                    }
                    for(int i=0;i<10;i++){
                        if(waitSeconds <=0)
                            break;
                        Thread.sleep(100);
                    }
                    log.debug("onWaitRequest->wait,methodDefine=%d,waitSeconds=%d",md.value(), waitSeconds);
                }
                //-1 means the wait was stopped, anything else is a timeout
                if(waitSeconds!=-1){
                    log.debug("onWaitRequest->timeout,methodDefine=%d,waitSeconds=%d",md.value(), waitSeconds);

                    // A timeout on a command also clears execCommandFlag, so that cancelCommand
                    // afterwards returns 100.
                    switch (md){
                        case login:
                            onWebSocketClientListener(EventDefine.loginFail,115,null);
                            break;
                        case remoteControl:
                            onWebSocketClientListener(EventDefine.requestRemoteControlFail,115,null);
                            break;
                        case command:
                            execCommandFlag =false;
                            onWebSocketClientListener(EventDefine.execCommandFail,115,null);
                            break;
                        case none:
                        default:
                            break;
                    }
                }
            }
        }catch(Exception ex){
            log.error(ex);
        }finally {
            log.debug("onWaitRequest->end");
        }

    }

    /**
     * Runs for as long as the socket is open. The countdown drops by one about every second, and
     * when it reaches zero the loop sends a WebSocket ping and a type 99 heartbeat. Since send
     * resets the countdown, any outgoing message pushes the next ping back.
     */
    private void onPingRequest(){
        try{
            log.debug("onPingRequest->begin");
            while(isConnected()){
                nextPingSeconds--;
                if(nextPingSeconds<=0){
                    log.debug("onPingRequest->ping server");
                    webSocket.ping("ping");
                    // The heartbeat goes through sendCommand, which skips it with code 99 while a
                    // reply wait is running.
                    sendHeartbeat();
                    nextPingSeconds = pingInterval;
                }

                for(int i=0;i<100;i++){
                    if(!isConnected())
                        break;
                    try{
                        Thread.sleep(10);
                    }catch(InterruptedException e){
                        log.error(e);
                    }
                }
            }

            log.debug("onPingRequest->end");
        }catch(Exception e){
            log.error(e);
        }
    }

    /**
     * Reconnects about every autoConnectInterval seconds until enableAutoConnect is cleared by a
     * close or a remote-control answer. The inner sleep also breaks as soon as the countdown is at
     * or below zero, so setting it to 0 from outside triggers a reconnect within about a second.
     */
    private void onAutoConnectRequest(){
        try{
            log.debug("onAutoConnectRequest->begin");
            nextAutoConnectSeconds = autoConnectInterval;
            while(enableAutoConnect){
                nextAutoConnectSeconds--;
                if(nextAutoConnectSeconds <=0){
                    int ret=-1;
                    try{
                        ret=reConnect();
                        log.debug("onAutoConnectRequest->connect,ret=%d",ret);
                    }catch(Exception e){
                        log.error(e);
                    }
                    nextAutoConnectSeconds = autoConnectInterval;
                }
                for(int i=0;i<100;i++){
                    if(!enableAutoConnect || nextAutoConnectSeconds <=0)
                        break;
                    try{
                        Thread.sleep(10);
                    }catch(InterruptedException e){
                        log.error(e);
                    }
                }

            }

            log.debug("onAutoConnectRequest->end");
        }catch(Exception e){
            log.error(e);
        }
    }

    /**
     * Returns 1 when the socket is missing or closed, or when the message is null or empty, and in
     * those cases also drops the socket reference. It returns 0 after a successful write and 99 if
     * the write throws.
     */
    protected int send(String s){
        if(webSocket==null||StringUtil.isNullOrEmpty(s)||!webSocket.isOpen()){
            webSocket=null;
            log.errorMessage("send->disconnected");
            return 1;
        }

        try{
            nextPingSeconds = pingInterval;
            webSocket.send(s);
            return 0;
        }catch(Exception e){
            log.error(e);
        }
        return 99;
    }

    /**
     * Opens a new socket with the stored login and returns at once; the result arrives in the
     * connect callback. It returns 1 when there is no login or when it lacks an enterprise or
     * device id.
     */
    public int reConnect(){
        if(webSocketLogin==null || StringUtil.isNullOrEmpty(webSocketLogin.getEnterprise_id()) || StringUtil.isNullOrEmpty(webSocketLogin.getDevice_id()))
            return 1;
        loginFlag =false;
        remoteControlFlag =false;
        webSocket=null;
        AsyncHttpClient.getDefaultInstance().websocket(url, protocol, this);
        return 0;
    }

    /**
     * Stores the login, closes any earlier session and starts connecting. The remote-control wait
     * begins here, so a connection that never completes times out as requestRemoteControlFail
     * after about 15 seconds.
     */
    public int connect(WebSocketLogin wl){
        if(wl==null || StringUtil.isNullOrEmpty(wl.getEnterprise_id()) || StringUtil.isNullOrEmpty(wl.getDevice_id()))
            return 1;
        webSocketLogin=wl;
        close();

        AsyncHttpClient.getDefaultInstance().websocket(url, protocol, this);

        startWait(MethodDefine.remoteControl,def_connect_timeout);

        return 0;
    }

    /**
     * Returns 1 when there is no socket. If the device had granted control, it first sends a type
     * 15 command without a wait, and then pauses 10 ms before closing the socket.
     */
    public int close(){
        if(webSocket==null)
            return 1;

        if(remoteControlFlag){
            try{
                WebSocketDeviceCommand command=new WebSocketDeviceCommand();
                command.setType(15);
                sendCommand(command,-1);
                Thread.sleep(10);
            }catch(Exception e){
                log.error(e);
            }
        }

        if(webSocket!=null && webSocket.isOpen()){
            webSocket.close();
            webSocket=null;
        }
        loginFlag =false;
        remoteControlFlag =false;
        // Clearing enableAutoConnect ends any reconnect loop, so a close made here does not
        // trigger a reconnect.
        enableAutoConnect=false;
        log.debug("close->end");

        return 0;
    }

    public boolean isConnected(){
        return webSocket != null && webSocket.isOpen();
    }

    public void setWebSocketClientListener(NWebSocketClientListener l){
        listener=l;
    }

    /**
     *
     * @param cmd        command object
     * @param processTime  seconds to wait for the command; negative starts no wait.
     * @return
     */
    protected int sendCommand(WebSocketDeviceCommand cmd,int processTime){
        int rt=1;
        do{
            if(cmd ==null)
                break;
            if(requestWaitMethod.isRun()){
                rt=99;
                break;
            }
            String json=getMap(WebSocketDeviceCommand.class.getSimpleName(),JsonDataUtils.toJson(cmd));
            rt=send(json);
            if(rt!=0){
                rt=10;
                break;
            }
            if(processTime>=0)
                startWait(MethodDefine.command,processTime);
            rt=0;
        }while(false);
        return rt;
    }

    /**
     * Sends a type 99 command with no data or key and starts no wait.
     */
    protected int sendHeartbeat(){
        WebSocketDeviceCommand cmd=new WebSocketDeviceCommand();
        cmd.setType(99);
        cmd.setData(null);
        cmd.setKey(null);

        return sendCommand(cmd,-1);
    }

    /**
     * Stores processTime in executeSeconds for the wait that starts when the type 12 notice
     * arrives. The type argument is passed on as the wait for that first notice, and 0 becomes 60
     * seconds in startWait.
     */
    public int sendCommand(Map<String,String> map, String key, int type, int processTime){
        int rt=1;
        do{
            if(map==null)
                break;

            executeSeconds=processTime;

            WebSocketDeviceCommand command=new WebSocketDeviceCommand();
            command.setType(1);
            command.setData(map);
            command.setKey(key);

            rt=sendCommand(command,type);
        }while(false);
        return rt;
    }

    /**
     * Returns 100 when no command is running. Otherwise it marks the cancel as this client's own
     * and sends a type 2 command without a wait.
     */
    public int cancelCommand(){
        int rt=1;
        do{
            if(!execCommandFlag) {
                rt=100;
                break;
            }
            activeCancelCommand=true;
            WebSocketDeviceCommand cmd=new WebSocketDeviceCommand();
            cmd.setType(2);
            rt=sendCommand(cmd,-1);
        }while(false);
        return rt;
    }

    /**
     * Sends a type 3 command without a wait.
     */
    public int deleteCommand(){
        int rt=1;
        do{
            WebSocketDeviceCommand command=new WebSocketDeviceCommand();
            command.setType(3);
            rt=sendCommand(command,-1);
        }while(false);
        return rt;
    }

    /**
     * Allows 120 seconds by default. In test mode 2 the time is testTime plus half of it plus 15,
     * so a testTime of 30 gives 30 + 15 + 15 = 60. The flag for a client-side cancel is cleared
     * before sending.
     */
    public int startOTDR(NParameter parameter){
        int rt=1;
        do{
            int processTime=120;
            int mode=parameter.getTestMode();
            if(mode==2)
                processTime=parameter.getTestTime()+parameter.getTestTime()/2+15;
            activeCancelCommand=false;
            rt=sendCommand(parameter.toMap(),"",0,processTime);
        }while(false);
        return rt;
    }

    /**
     * stop otdr
     * @return
     */
    public int stopOTDR(){
        int rt=1;
        do{
            // The running wait is stopped first, because sendCommand refuses to send while the
            // wait worker is still running.
            stopWait(true);
            rt=cancelCommand();
        }while(false);
        return rt;
    }

    public void setUserInfo(UserInformationResponseBodyV10 userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Turning the network back on sets the reconnect countdown to 0, so a running reconnect loop
     * tries again within about a second.
     */
    public void setNetworkEnableStatus(boolean enable){
        networkEnableStatus =enable;
        if(networkEnableStatus)
            nextAutoConnectSeconds =0;
    }

    public interface NWebSocketClientListener {
        void onWebSocketEvent(NWebSocketClient nWebSocketClient,EventDefine event,int errorCode,Object obj);
    }
}
