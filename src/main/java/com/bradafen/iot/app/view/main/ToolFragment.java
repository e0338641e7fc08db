/*
 * Hosts a tool tab bar whose single tab, index 0, shows a ToolOTDRFragment in the layoutToolTab
 * container. When the view is created, initUI drops any ToolOTDRFragment the fragment manager
 * already holds, resets the selection to none (-1) and selects tab 0. setChoiceItem resets the
 * tab's look and hides the current child, then highlights the chosen tab and adds or shows its
 * fragment in one transaction. The view model is only handed on to the child, so setViewModel must
 * be called before onCreateView for the child to receive it.
 */
package com.bradafen.iot.app.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bradafen.iot.app.R;
import com.bradafen.iot.app.viewModel.MainViewModel;
import com.bradafen.iot.app.viewModel.OnChangeFragmentDataListener;
import com.bradafen.iot.app.viewModel.OnRequestDataListener;
import com.bradafen.iot.otdrlibrary.view.controls.NFragment;

import java.util.List;

public class ToolFragment extends NFragment implements OnChangeFragmentDataListener, OnRequestDataListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private View mainView;

    //controls
    private LinearLayout layoutToolOtdr;
    private TextView textViewButtonOTDR;

    //view model
    private MainViewModel viewModel;

    //fragments
    private ToolOTDRFragment toolOTDRFragment;

    /**
     * Index of the selected tab. -1 means none, which lets setChoiceItem run for tab 0.
     */
    private int curPageIndex;
    private FragmentManager fManager;

    public ToolFragment() {
        // Required empty public constructor
    }

    public static ToolFragment newInstance(String param1, String param2) {
        ToolFragment fragment = new ToolFragment();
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_main_tool, container, false);

        layoutToolOtdr = mainView.findViewById(R.id.layoutToolOtdr);
        textViewButtonOTDR = mainView.findViewById(R.id.textViewButtonOTDR);

        // Set before initUI, which uses it for every transaction.
        fManager = getFragmentManager();

        initUI();
        return mainView;
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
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

    private void initUI() {
        // Fragments the manager kept, for example after the host is recreated, would sit beside
        // the new child. Removing every ToolOTDRFragment first leaves only the one that
        // setChoiceItem adds.
        List<Fragment> fragments = fManager.getFragments();
        if (null != fragments && fragments.size() > 0) {
            FragmentTransaction fragmentTransaction = fManager.beginTransaction();
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i) instanceof ToolOTDRFragment) {
                    fragmentTransaction.remove(fragments.get(i));
                }
            }
            fragmentTransaction.commit();
        }

        curPageIndex = -1;
        // Clearing the reference makes setChoiceItem create a fresh child instead of showing a
        // removed one.
        toolOTDRFragment = null;
        setChoiceItem(0);
    }

    public void setViewModel(MainViewModel viewModel) {
        this.viewModel = viewModel;
    }

    private void setChoiceItem(int index) {

        // Selecting the tab that is already active does nothing, so repeated selection does not
        // rebuild the transaction.
        if (curPageIndex == index) {
            return;
        }

        FragmentTransaction fTransaction = fManager.beginTransaction();
        // The tab is reset to the unselected look and the child is hidden before the chosen tab is
        // styled and shown.
        clearChoice();
        hideFragments(fTransaction);

        int colorSelect = ContextCompat.getColor(getContext(), R.color.colorGreen);
        int colorNormal = ContextCompat.getColor(getContext(), R.color.colorLightBlack);
        switch (index) {
            case 0:
                layoutToolOtdr.setBackground(getResources().getDrawable(R.drawable.ic_toolbar_frame_left_select));
                textViewButtonOTDR.setTextColor(colorSelect);
                // The child is created on first selection and given the view model; later
                // selections only show it.
                if (toolOTDRFragment == null) {
                    toolOTDRFragment = new ToolOTDRFragment();
                    toolOTDRFragment.setViewModel(viewModel);
                    fTransaction.add(R.id.layoutToolTab, toolOTDRFragment);
                } else {
                    fTransaction.show(toolOTDRFragment);
                }
                break;
        }
        fTransaction.commit();
        // Recorded after commit. An index without a case still becomes current, leaving the tab
        // unselected and the child hidden.
        curPageIndex = index;
    }

    private void hideFragments(FragmentTransaction fTransaction) {
        // Hides the child only if it exists; before the first selection there is nothing to hide.
        if (toolOTDRFragment != null) {
            fTransaction.hide(toolOTDRFragment);
        }
    }

    private void clearChoice() {
        int colorNormal = ContextCompat.getColor(getContext(), R.color.colorWhite);
        int colorSelect = ContextCompat.getColor(getContext(), R.color.colorToolbar);

        // The unselected look is the plain frame with white text.
        layoutToolOtdr.setBackground(getResources().getDrawable(R.drawable.ic_toolbar_frame_left));
        textViewButtonOTDR.setTextColor(colorNormal);
    }
}
