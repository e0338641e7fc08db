/*
 * Runs one callback on a new thread and passes it this instance and a Handler so the callback can
 * post work back. isRun blocks a second start while a run is in progress. It is cleared when the
 * callback ends or throws, which allows the instance to be started again. Each instance gets a
 * GUID id and an optional caller-set tag.
 */
package com.norlevan.android.utils;

import android.os.Handler;

import nl.beldelix.Guid;

public class NAsynchronous implements Runnable {
    public interface NMethod {
        /**
         * sender is the NAsynchronous instance itself, and post is the Handler given to its
         * constructor.
         */
        void asynchronousAction(Object sender, Handler post);
    }

    private NMethod method;
    private Handler handler;
    private boolean isRun;
    private String id;
    private Object tag;

    private NLogback log;

    public NAsynchronous(NMethod method, Handler handler) {
        this.method = method;
        this.handler = handler;

        this.id = Guid.newGuid();
        this.isRun = false;
        this.log = new NLogback(NAsynchronous.class);
        this.tag = null;
    }

    public String getId() {
        return id;
    }

    /**
     * 标签
     */
    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * 获取线程运行状态
     */
    public boolean isRun() { return isRun; }

    /**
     * 启动线程
     */
    public void start() {
        // A call made while a run is in progress is ignored, with no error.
        if (isRun) {
            return;
        }

        try {
            // The flag is set before the thread starts so that a second start made right away
            // returns early. If creating or starting the thread throws, the flag is cleared again.
            isRun = true;
            Thread thread = new Thread(this);
            thread.start();
        } catch (Exception ex) {
            log.error(ex);
            isRun = false;
        }
     }

    @Override
    public void run() {
        try {
            if (method != null) {
                method.asynchronousAction(this, handler);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            log.error(ex);
        } finally {
            // The finally block clears the flag even when the callback throws, so the instance can
            // be started again.
            isRun = false;
        }
    }
}
