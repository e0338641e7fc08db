package com.bradafen.iot.otdrlibrary.view.controls;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.bradafen.iot.otdrlibrary.view.NBaseApplication;
import com.norlevan.android.utils.controls.NBaseFragment;
import com.norlevan.android.utils.controls.NToast;

public abstract class NFragment extends NBaseFragment implements Handler.Callback {
    /**
     * Constructed with the fragment, so it binds to the Looper of the thread creating the fragment
     * and dispatches messages to handleMessage.
     */
    protected Handler handler = new Handler(this);
    protected NToast toast;
    protected NFragmentExtendHandler extendHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // toast is null until onCreate has run.
        toast = new NToast(getContext());
    }

    @Override
    public void onClick(View v) {
        // Unlike NActivity, this does not call super.onClick; it only plays the sound.
        NBaseApplication.getInstance().playSound();
    }

    public void setExtendHandler(NFragmentExtendHandler extendHandler) {
        this.extendHandler = extendHandler;
    }

    public NFragmentExtendHandler getNFragmentExtendHandler() {
        return extendHandler;
    }

    /**
     * Untyped varargs; the meaning of the arguments is agreed between caller and implementer.
     */
    public interface NFragmentExtendHandler {
        void show(Object... objects);

        void updateUI(Object... objects);
    }
}
