/*
 * Shows a start button over a background whose opacity pulses, and opens AutoOtActivity in browser
 * mode when the button is tapped. The pulse is an AnimatorSet built in initUI that restarts itself
 * from its end listener, so it loops until onDestroy removes that listener and cancels it. Taps
 * reach onClick through the listener set in onCreateView. Each tap disables the button for a short
 * time to hold off repeated launches.
 */
package com.bradafen.iot.app.view.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bradafen.iot.app.NApplication;
import com.bradafen.iot.app.R;
import com.bradafen.iot.app.utils.NViewDefine;
import com.bradafen.iot.app.view.otdr.AutoOtActivity;
import com.bradafen.iot.app.viewModel.MainViewModel;
import com.bradafen.iot.app.viewModel.OnChangeFragmentDataListener;
import com.bradafen.iot.app.viewModel.OnRequestDataListener;
import com.bradafen.iot.otdrlibrary.view.controls.NFragment;
import com.bradafen.iot.otdrlibrary.view.fragments.NOTMode;

public class ToolOTDRFragment extends NFragment implements OnChangeFragmentDataListener, OnRequestDataListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private View mainView;

    //controls
    private FrameLayout layoutButtonStart;
    private RelativeLayout layoutButtonStartBackground;

    //view model
    private MainViewModel viewModel;

    /**
     * Kept in a field so the end listener can restart it and onDestroy can stop it.
     */
    AnimatorSet mAnimationSet;

    public ToolOTDRFragment() {
        // Required empty public constructor
    }

    public static ToolOTDRFragment newInstance(String param1, String param2) {
        ToolOTDRFragment fragment = new ToolOTDRFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * mAnimationSet is created in initUI, so it is null if onCreateView never ran.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAnimationSet == null) {
            return;
        }
        // the end listener would restart the loop on cancel
        mAnimationSet.removeAllListeners();
        mAnimationSet.cancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_main_tool_otdr, container, false);

        layoutButtonStartBackground = mainView.findViewById(R.id.layoutButtonStartBackground);
        layoutButtonStart = mainView.findViewById(R.id.layoutButtonStart);
        // Taps arrive at onClick, which first passes the view to the NFragment handler.
        layoutButtonStart.setOnClickListener(this);

        initUI();
        return mainView;
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.layoutButtonStart) {
            onStartView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void OnChangeFragmentData(int requestType, int action, int code, Object data, boolean finished) {

    }

    @Override
    public void OnRequestData(int action, Object resultData, int resultCode, String resultMessage) {

    }

    public void setViewModel(MainViewModel viewModel) {
        this.viewModel = viewModel;
    }

    private void onStartView() {
        // The button stays disabled while the activity launches and is re-enabled 3000 ms later
        // through the handler, so taps within those 3 seconds cannot open a second AutoOtActivity.
        layoutButtonStart.setEnabled(false);
        // Cleared first, so the launched screen finds the DeviceCloudDrive view slot empty.
        NApplication.getInstance().getViewData().getView(NViewDefine.DeviceCloudDrive.value()).clear();
        Intent intent = new Intent(this.getContext(), AutoOtActivity.class);
        Bundle bundle = new Bundle();
        // The mode extra carries the int value of NOTMode.Browser under the key "mode".
        bundle.putInt("mode", NOTMode.Browser.value());
        intent.putExtras(bundle);
        startActivity(intent);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                layoutButtonStart.setEnabled(true);
            }
        }, 3000);
    }

    private void initUI() {

        //开启闪烁动画
        //Animator
        ObjectAnimator animator1 = null;
        ObjectAnimator animator2 = null;

        // One cycle fades the background from 0.8 to 0.1 alpha over 2000 ms, then back from 0.1 to
        // 0.8 over another 2000 ms, 4000 ms in all.
        animator1 = ObjectAnimator.ofFloat(layoutButtonStartBackground, "alpha", 0.8f, 0.1f);
        animator1.setDuration(2000);
        animator2 = ObjectAnimator.ofFloat(layoutButtonStartBackground, "alpha", 0.1f, 0.8f);
        animator2.setDuration(2000);

        mAnimationSet = new AnimatorSet();
        // play(animator2).after(animator1) starts the fade back in only after the fade out ends.
        mAnimationSet.play(animator2).after(animator1);
        mAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Restarting on end makes the 4-second cycle repeat without limit.
                mAnimationSet.start();
            }
        });

        // Started here, so the loop runs as soon as the view is created.
        mAnimationSet.start();
    }
}
