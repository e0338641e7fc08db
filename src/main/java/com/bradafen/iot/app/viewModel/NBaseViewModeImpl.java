/*
 * Base for view models, holding the three listener slots, a registry of objects keyed by
 * RegisterObjectDefine value, and per-page reload flags. The protected forwarders pass events to
 * the listeners and drop them when no listener is set. The flag array is left null here;
 * subclasses size it, and until they do, every flag method does nothing or reports false.
 */
package com.bradafen.iot.app.viewModel;

import com.norlevan.android.utils.NLogback;

import java.util.HashMap;
import java.util.Map;

public abstract class NBaseViewModeImpl implements NBaseViewMode
{
    /**
     * The logger is named after this base class, including when subclasses use it.
     */
    protected NLogback log = new NLogback(NBaseViewModeImpl.class);
    protected OnChangeFragmentDataListener onChangeFragmentDataListener = null;
    protected OnRequestDataListener onRequestDataListener;
    protected OnDownloadFileListener onDownloadFileListener;
    protected Map<Integer,Object> registerObject = new HashMap<>();
    protected boolean[] reloadFlag;                 //这个标示是为了让其他页面重新加载页面维持的标示，就是用户在没登陆的情况下操作了一些页面，然后当用户登陆后再PageIndex进入哪个页面都得需要重新加载

    @Override
    public void setOnChangeFragmentDataListener(OnChangeFragmentDataListener onChangeFragmentDataListener)
    {
        this.onChangeFragmentDataListener = onChangeFragmentDataListener;
    }

    @Override
    public void setOnRequestDataListener(OnRequestDataListener onRequestDataListener)
    {
        this.onRequestDataListener = onRequestDataListener;
    }

    @Override
    public void setOnDownloadFileListener(OnDownloadFileListener onDownloadFileListener)
    {
        this.onDownloadFileListener = onDownloadFileListener;
    }

    @Override
    public void registerObject(RegisterObjectDefine registerObjectDefine,Object obj)
    {
        // A second registration under the same key replaces the first.
        if(this.registerObject.containsKey(registerObjectDefine.value())){
            this.registerObject.remove(registerObjectDefine.value());
        }

        this.registerObject.put(registerObjectDefine.value(),obj);
    }

    @Override
    public void reloadFlag(int pindex)
    {
        // pindex -1 sets every flag. Any other index must be 0 up to length minus one: indices at
        // or beyond the length are ignored, and other negatives throw
        // ArrayIndexOutOfBoundsException.
        if(this.reloadFlag==null) return;
        if(pindex >= this.reloadFlag.length) return;

        if(pindex == -1){
            for(int i=0; i < this.reloadFlag.length; i++){
                this.reloadFlag[i] = true;
            }
        }else this.reloadFlag[pindex] = true;
    }

    @Override
    public void clearReloadFlag(int pindex)
    {
        if(this.reloadFlag==null) return;
        if(pindex >= this.reloadFlag.length) return;
        // Same index rule as reloadFlag, with -1 clearing every page.
        if(pindex == -1){
            for(int i=0; i < this.reloadFlag.length; i++){
                this.reloadFlag[i] = false;
            }
        }else this.reloadFlag[pindex] = false;
    }

    @Override
    public boolean isReload(int pindex)
    {
        // Unlike the two setters, this treats -1 as an ordinary index, and it indexes out of
        // bounds.
        if(this.reloadFlag==null) return false;
        if(pindex >= this.reloadFlag.length) return false;
        return this.reloadFlag[pindex];
    }

    /**
     * cls only fixes T, and the cast is unchecked, so a wrong type surfaces as a
     * ClassCastException where the caller uses the result; an unregistered key gives null.
     */
    protected <T> T getRegisterObject(RegisterObjectDefine registerObjectDefine,Class<T> cls)
    {
        if(registerObject.containsKey(registerObjectDefine.value())){
            return (T)registerObject.get(registerObjectDefine.value());
        }

        return null;
    }

    protected  void OnChangeFragmentData(int pageIndex, int viewid,int status, Object data, boolean isBackground)
    {

        // Without a listener the update is dropped silently; the other two forwarders behave the
        // same way.
        if(onChangeFragmentDataListener==null) return;

        onChangeFragmentDataListener.OnChangeFragmentData(pageIndex,viewid,status,data,isBackground);
    }

    protected  void OnRequestData(int method, Object data, int code, String message)
    {
        if(onRequestDataListener==null) return;
        onRequestDataListener.OnRequestData(method,data,code,message);
    }

    protected void OnDownloadFileFinish(int method, Object data, Object customTag)
    {
        if(onDownloadFileListener==null) return;
        onDownloadFileListener.OnDownloadFileFinish(method,data,customTag);
    }

}
